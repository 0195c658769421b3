/*
 * Single no-argument callback used to request a refresh of some content.
 */
package com.mellevik.org.interfaces;

public interface RefreshListener {

    void onRefresh();
}
