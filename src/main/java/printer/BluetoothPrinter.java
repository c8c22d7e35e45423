/*
 * Keeps one socket and output stream, guarded by this object's lock. connectToDevice first drops
 * any old link. A background thread then opens an RFCOMM socket and, if its attempt is still
 * current, stores it and reports connected. connectAttempt works as a generation counter: every
 * disconnect raises it, so a thread that finishes after a newer connect or a disconnect closes its
 * socket and reports nothing. write sends only while connected, and a write failure becomes a
 * disconnect plus a link-lost message.
 */
package printer;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * One RFCOMM link to a Bluetooth receipt printer. Connecting runs on its own thread; the state is
 * reported to the handler as the receipt screen's BluetoothMessageHandler reads it:
 * what 1 (state change) with arg1 2 (connecting) or 3 (connected), what 5 (link lost),
 * what 6 (unable to connect).
 */
@SuppressLint("MissingPermission")
public class BluetoothPrinter {

    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_CONNECTION_LOST = 5;
    public static final int MESSAGE_UNABLE_CONNECT = 6;

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    /**
     * The standard Serial Port Profile UUID, which the printer's RFCOMM service is opened on.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Context context;
    private final Handler handler;
    private final BluetoothAdapter adapter;
    private BluetoothSocket socket;
    private OutputStream outputStream;
    /**
     * Read and written only under the lock.
     */
    private int state = STATE_NONE;
    /**
     * Generation number. Every disconnect adds one, and a connect thread acts only while the value
     * it captured still matches.
     */
    private int connectAttempt;

    public BluetoothPrinter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isSupported() {
        return adapter != null;
    }

    public boolean isEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    public BluetoothDevice getDevice(String address) {
        // Call only when isSupported() is true, because adapter is used here without a null check.
        return adapter.getRemoteDevice(address);
    }

    public synchronized void connectToDevice(BluetoothDevice device) {
        // disconnect raises connectAttempt, so the value captured next belongs to this call. For
        // example, an older thread holding 0 sees 1 and gives up.
        disconnect();
        final int attempt = connectAttempt;
        setState(STATE_CONNECTING);
        new Thread(() -> {
            BluetoothSocket s = null;
            try {
                // Active device discovery slows an RFCOMM connect, so it is cancelled first.
                adapter.cancelDiscovery();
                s = device.createRfcommSocketToServiceRecord(SPP_UUID);
                // Blocks until the link is up or fails. The lock is not held here, so disconnect
                // and write are not held up meanwhile.
                s.connect();
                synchronized (BluetoothPrinter.this) {
                    // A newer connect or a disconnect happened during connect(), so this socket is
                    // closed and no state is reported.
                    if (attempt != connectAttempt) {
                        try {
                            s.close();
                        } catch (IOException ignored) {
                        }
                        return;
                    }
                    socket = s;
                    outputStream = s.getOutputStream();
                    setState(STATE_CONNECTED);
                }
            } catch (Exception e) {
                try {
                    if (s != null) s.close();
                } catch (IOException ignored) {
                }
                synchronized (BluetoothPrinter.this) {
                    // A failure of an outdated attempt is dropped, so the screen never sees a
                    // stale unable-to-connect message.
                    if (attempt != connectAttempt) return;
                    setState(STATE_NONE);
                }
                handler.obtainMessage(MESSAGE_UNABLE_CONNECT).sendToTarget();
            }
        }).start();
    }

    public synchronized void disconnect() {
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
        socket = null;
        outputStream = null;
        // Sets the field directly instead of calling setState, so disconnect itself sends no
        // state-change message.
        state = STATE_NONE;
        connectAttempt++;
    }

    public void sendCommand(byte[] command) {
        write(command);
    }

    /** Prints the text in the given charset ("" = the platform default). */
    public void printText(String text, String charset) {
        try {
            // A null or empty charset uses the platform default. An unknown name throws
            // UnsupportedEncodingException, an IOException, which prints the text with the default
            // instead.
            write(charset == null || charset.isEmpty() ? text.getBytes() : text.getBytes(charset));
        } catch (IOException e) {
            write(text.getBytes());
        }
    }

    private void write(byte[] data) {
        OutputStream out;
        synchronized (this) {
            // Data sent before a connect completes or after the link drops is discarded without
            // notice.
            if (state != STATE_CONNECTED) return;
            out = outputStream;
        }
        try {
            // Written outside the lock so a slow printer does not block connect or disconnect. If
            // a disconnect closes the stream meanwhile, this write can fail into the branch below.
            out.write(data);
            out.flush();
        } catch (IOException e) {
            disconnect();
            handler.obtainMessage(MESSAGE_CONNECTION_LOST).sendToTarget();
        }
    }

    private synchronized void setState(int newState) {
        state = newState;
        // arg1 carries the new state, and arg2 is unused (-1).
        handler.obtainMessage(MESSAGE_STATE_CHANGE, newState, -1).sendToTarget();
    }
}
