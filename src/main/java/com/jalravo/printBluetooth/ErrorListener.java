/*
 * Callback contract for reporting an error as a text message.
 */
package com.jalravo.printBluetooth;

public interface ErrorListener {
    void onError(String message);
}
