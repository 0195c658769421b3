/*
 * Two-outcome callback: onSuccess carries a string argument, onFailure carries nothing.
 */
package com.mellevik.org.interfaces;

public interface DialogCallback {
    void onSuccess(String from);
    void onFailure();
}
