/*
 * Turns printer status messages posted to this Handler into calls on one MessageCallbacks
 * listener. A failed connect becomes onDisconnected and a lost connection becomes onPrintFinished.
 * State changes become onPrintStart when connecting and onConnected once connected. Any exception
 * thrown by a callback is caught and dropped, so the handler keeps running.
 */
package com.jalravo.printBluetooth;

import android.os.Handler;
import android.os.Message;

import printer.BluetoothPrinter;

public class BluetoothMessageHandler extends Handler {

    private MessageCallbacks listener;

    public BluetoothMessageHandler(MessageCallbacks listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case BluetoothPrinter.MESSAGE_UNABLE_CONNECT:
                    listener.onDisconnected();
                    break;
                case BluetoothPrinter.MESSAGE_CONNECTION_LOST:
                    listener.onPrintFinished();
                    break;
                case BluetoothPrinter.MESSAGE_STATE_CHANGE:
                    // arg1 carries the new state. Case labels must be compile-time constants that
                    // differ from each other, so the BluetoothPrinter values used here must stay
                    // distinct constant fields.
                    switch (msg.arg1) {
                        case BluetoothPrinter.STATE_CONNECTING:
                            listener.onPrintStart();
                            break;
                        case BluetoothPrinter.STATE_NONE:
                        case 1:
                            break;
                        case BluetoothPrinter.STATE_CONNECTED:
                            listener.onConnected();
                            break;
                    }
                    break;
            }
        } catch (Exception e) {
            new StringBuilder().append(e).append("");
        }
    }

    public interface MessageCallbacks {
        void onPrintStart();

        void onPrintFinished();

        void onDisconnected();

        void onConnected();
    }
}
