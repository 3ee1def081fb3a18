/*
 * Receives a RequestTask's response text on the main thread; empty on failure.
 */
package com.jalnerix.saleapp.net;

public interface ResultCallback {
    void onResult(String result);
}
