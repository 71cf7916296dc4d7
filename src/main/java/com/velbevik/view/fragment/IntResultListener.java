/*
 * Callback that receives one int value through onResult.
 */
package com.velbevik.view.fragment;

public interface IntResultListener {
    void onResult(int intValue);
}
