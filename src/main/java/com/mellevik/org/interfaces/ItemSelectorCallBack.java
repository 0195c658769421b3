/*
 * Single-method callback that receives the string of an item reported as selected.
 */
package com.mellevik.org.interfaces;

public interface ItemSelectorCallBack {
     void isItemSelected(String item);
}
