package com.jalravo.printBluetooth;

import android.os.Handler;
import android.os.Message;

public class BluetoothMessageHandler extends Handler {

    private MessageCallbacks listener;

    public BluetoothMessageHandler(MessageCallbacks listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 6:
                    listener.onDisconnected();
                    break;
                case 5:
                    listener.onPrintFinished();
                    break;
                case 1:
                    switch (msg.arg1) {
                        case 2:
                            listener.onPrintStart();
                            break;
                        case 0:
                        case 1:
                            break;
                        case 3:
                            listener.onFailed();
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

        void onFailed();
    }
}
