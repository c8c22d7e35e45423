/*
 * Sends the uppercased "isi" text to a paired Bluetooth printer over an RFCOMM serial connection.
 * The scan button enables Bluetooth if needed (request 2), then opens DeviceListActivity (request
 * 1). The chosen address returns to onActivityResult, which runs run() on a new thread to open the
 * socket. run() reports success through the main-thread handler. The print button later writes to
 * that same socket on its own thread, and the socket is closed on back and on destroy.
 */
package com.jalravo.v2_print;

import com.jalravo.nfc.mandiri.Emoney_mandiri;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.jalravo.R;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Set;
import java.util.UUID;

public class Main extends AppCompatActivity implements Runnable {
    BluetoothAdapter bluetoothAdapter;
    BluetoothDevice remoteDevice;
    String printContent;
    private ProgressDialog connectDialog;
    private BluetoothSocket socket;
    // Serial Port Profile UUID
    private UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Created with the activity on the main thread, so its messages are handled there, letting the
     * background connect dismiss the dialog and show a toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            connectDialog.dismiss();
            Toast.makeText(Main.this, "Device Connected", Toast.LENGTH_LONG).show();
        }
    };
    Button scanButton;
    Button printButton;
    Button disconnectButton;

    // Returns the lowest byte of the value, logging every byte in hex
    public static byte intToByte(int val) {
        // ByteBuffer writes big-endian, so the low byte is at index 3. For example, 162 gives 00
        // 00 00 A2 and returns (byte) 0xA2, which is -94.
        byte[] data = ByteBuffer.allocate(4).putInt(val).array();
        for (int j = 0; j < data.length; j++) {
            System.out.println("Selva  [" + j + "] = " + "0x" + Emoney_mandiri.byteToHex(data[j]));
        }
        return data[3];
    }

    private void listPairedDevices() {
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                Log.v("TAG", "PairedDevices: " + device.getName() + "  " + device.getAddress());
            }
        }
    }

    private void closeSocket(BluetoothSocket socket) {
        try {
            socket.close();
            Log.d("TAG", "SocketClosed");
        } catch (IOException e) {
            Log.d("TAG", "CouldNotCloseSocket");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // The address comes from the "DeviceAddress" extra set by DeviceListActivity.
                    String address = data.getExtras().getString("DeviceAddress");
                    Log.v("TAG", "Coming incoming address " + address);
                    remoteDevice = bluetoothAdapter.getRemoteDevice(address);
                    // The dialog is indeterminate and not cancellable. The handler dismisses it on
                    // a connection, run() when the connection fails.
                    connectDialog = ProgressDialog.show(this, "Connecting...", remoteDevice.getName() + " : " + remoteDevice.getAddress(), true, false);
                    // Connecting blocks, so it runs on a separate thread executing this activity's
                    // run().
                    Thread bluetoothThread = new Thread(this);
                    bluetoothThread.start();
                    return;
                }
                return;
            case 2:
                // Request 2 is the system prompt to enable Bluetooth. On approval, the flow
                // continues to the device list as if Bluetooth had already been on.
                if (resultCode == RESULT_OK) {
                    listPairedDevices();
                    Intent scanIntent = new Intent(this, DeviceListActivity.class);
                    startActivityForResult(scanIntent, 1);
                    return;
                }
                Toast.makeText(this, "Message", Toast.LENGTH_LONG).show();
                return;
            default:
                return;
        }
    }

    @Override
    public void onBackPressed() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The "isi" extra is required, and it is stored uppercased for printing.
        printContent = getIntent().getExtras().getString("isi").toUpperCase();

        setContentView(R.layout.main_print);

        scanButton = (Button) findViewById(R.id.Scan);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter == null) {
                    Toast.makeText(Main.this, "Terjadi Kesalahan, pastikan Bluetooth anda dalam keadaan aktif.", Toast.LENGTH_LONG).show();
                } else if (!bluetoothAdapter.isEnabled()) {
                    Intent enableIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                    startActivityForResult(enableIntent, 2);
                } else {
                    listPairedDevices();
                    Intent scanIntent = new Intent(Main.this, DeviceListActivity.class);
                    startActivityForResult(scanIntent, 1);
                }
            }
        });

        printButton = (Button) findViewById(R.id.mPrint);
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Uses the socket opened by run(). Before any connection it is null,
                            // and the resulting exception is swallowed, so nothing is printed.
                            OutputStream os = socket.getOutputStream();
                            os.write(("" + printContent).getBytes());
                            // Each value passes through intToByte and then
                            // OutputStream.write(int), which sends only the low eight bits.
                            os.write(intToByte(29));
                            os.write(intToByte(104));
                            os.write(intToByte(162));
                            os.write(intToByte(29));
                            os.write(intToByte(119));
                            os.write(intToByte(2));
                        } catch (Exception e) {
                        }
                    }
                }.start();
            }
        });

        disconnectButton = (Button) findViewById(R.id.dis);
        disconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bluetoothAdapter != null) {
                    // This turns off the device's Bluetooth adapter; the socket itself is closed
                    // only in onBackPressed and onDestroy.
                    bluetoothAdapter.disable();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void run() {
        try {
            socket = remoteDevice.createRfcommSocketToServiceRecord(sppUuid);
            bluetoothAdapter.cancelDiscovery();
            socket.connect();
            // The message content is not read; any message makes the handler dismiss the dialog
            // and report the connection.
            handler.sendEmptyMessage(0);
        } catch (IOException eConnectException) {
            Log.d("TAG", "CouldNotConnectToSocket", eConnectException);
            // On failure the dialog closes with no message and the socket is closed, so the field
            // stays non-null but cannot print.
            connectDialog.dismiss();
            closeSocket(socket);
        }
    }
}
