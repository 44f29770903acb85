package com.galnerex.mrouter.callback;

/**
 * Opens the pay page that an app may hand in through BuildConfigs when it has no pay route.
 */
public interface PayActivityCallback {
    void payActivityCallback();
}
