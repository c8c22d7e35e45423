/*
 * Callback contract for a print having started and its status text.
 */
package com.jalravo.printBluetooth;

public interface PrintResultListener  {
    void onResult(String status);
    void onStarted();
}
