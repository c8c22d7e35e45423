/*
 * Sends the text in the isi extra to a saved Bluetooth printer over an RFCOMM serial socket.
 * onCreate takes one of three paths. If Bluetooth is off it launches the enable request and
 * finishes. With no saved printer it opens DeviceListActivity. With a printer and a network
 * connection it calls connectPrinter, which connects on a background thread; printReceipt then
 * writes the text and size commands on another thread, waits about six seconds and finishes. The
 * socket field is shared by these threads and by onDestroy, which closes it.
 */
package com.jalravo.printBluetooth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jalravo.utils.NetworkChecker;
import com.jalravo.utils.UserSessionHelper;
import com.jalravo.nfc.mandiri.Emoney_mandiri;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import app.resources2.ResourceIds;
import resources.ResourceLayouts;

public class StartPrint extends androidx.appcompat.app.AppCompatActivity {

    BluetoothAdapter bluetoothAdapter;
    BluetoothDevice remoteDevice;

    /**
     * Set by connect, written by the print thread and closed by closeSocket.
     */
    private BluetoothSocket socket;
    String printData;

    TextView statusText;
    TextView errorText;
    LinearLayout progressLayout;

    @SuppressLint({"MissingPermission"})
    private void checkBondedDevices() {
        // On API 31+ without BLUETOOTH_CONNECT a request with code 2 is made and the bonded
        // devices are not read.
        if (ContextCompat.checkSelfPermission(StartPrint.this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ActivityCompat.requestPermissions(StartPrint.this, new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, 2);
            return;
        }

        Set bondedDevices = bluetoothAdapter.getBondedDevices();
        if (bondedDevices.size() > 0) {
            for (Iterator iterator = bondedDevices.iterator(); iterator.hasNext(); ) {
                BluetoothDevice bluetoothdevice = (BluetoothDevice) iterator.next();
            }
        }
    }

    @SuppressLint({"MissingPermission"})
    private void printReceipt() {
        Thread printThread = new Thread() {
            public void run() {
                try {
                    OutputStream os = socket.getOutputStream();
                    String receipt = "";
                    // Concatenating with an empty string turns a missing isi extra into the text
                    // null.
                    receipt = "" + printData;
                    os.write(receipt.getBytes());
                    // Printer specific commands

                    // Setting height
                    int gs = 29;
                    // The height command goes out as the bytes 0x1D 0x68 0xA2 and the width
                    // command below as 0x1D 0x77 0x02, both after the receipt text.
                    os.write(toCommandByte(gs));
                    int h = 104;
                    os.write(toCommandByte(h));
                    int n = 162;
                    os.write(toCommandByte(n));

                    // Setting Width
                    int gs_width = 29;
                    os.write(toCommandByte(gs_width));
                    int w = 119;
                    os.write(toCommandByte(w));
                    int n_width = 2;
                    os.write(toCommandByte(n_width));

                } catch (Exception e) {
                }

                // Write errors are swallowed, so the six one-second waits and finish() run whether
                // or not printing worked; finish leads to onDestroy, which closes the socket.
                int i = 0;
                for (int x = 0; x <= 5; x++) {

                    i = i + 1;
                    try {
                        // Wait one second per iteration
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }

                finish();
            }
        };
        printThread.start();
    }

    /**
     * Takes the low byte of n. ByteBuffer writes the int big-endian, so 162 gives 00 00 00 A2, and
     * val[3] is 0xA2, the byte -94. OutputStream.write keeps the low eight bits, so 0xA2 is what
     * is sent. Each of the four bytes is also printed to standard output.
     */
    public static byte toCommandByte(int n)
    {
        byte[] val = ByteBuffer.allocate(4).putInt(n).array();
        for(int i = 0; i<val.length; i++)
        {
            System.out.println("Rina " + " [" + i + "] = " + "0x"
                    + Emoney_mandiri.byteToHex(val[i]));
        }
        return val[3];
    }

    private void connectPrinter() {
        // The progress layout stays visible until connect fails or the activity ends.
        progressLayout.setVisibility(View.VISIBLE);

        UserSessionHelper sessionHelper = new UserSessionHelper(getApplicationContext());


        String printerAddress = sessionHelper.getPrinterAddress();



        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getRemoteDevice throws IllegalArgumentException for an address that is not a valid MAC
        // string, and nothing here catches it.
        this.remoteDevice = this.bluetoothAdapter.getRemoteDevice(printerAddress);

        BluetoothConnectThread bluetoothConnectThread = new BluetoothConnectThread();
        // The blocking socket.connect runs on a thread of its own, off the UI thread; printReceipt
        // then prints on another.
        new Thread(() -> bluetoothConnectThread.connect(remoteDevice)).start();

    }

    public void onBackPressed() {
        // Back reports RESULT_CANCELED to the caller before closing.
        setResult(RESULT_CANCELED);
        finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FEATURE_NO_TITLE must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceLayouts.activity_start_print);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Print");
        NetworkChecker networkChecker = new NetworkChecker(this);

        UserSessionHelper sessionHelper = new UserSessionHelper(getApplicationContext());

        String printerAddress = sessionHelper.getPrinterAddress();

        this.statusText =  findViewById(ResourceIds.status_text);
        this.errorText = findViewById(ResourceIds.error_text);
        this.progressLayout = findViewById(ResourceIds.progress_layout);


        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!this.bluetoothAdapter.isEnabled()) {
            // The action string is BluetoothAdapter.ACTION_REQUEST_ENABLE; finish() runs right
            // after it is launched, so this activity is gone before the user answers.
            Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");



            // On API 31+ without BLUETOOTH_CONNECT a permission request with code 2 replaces the
            // enable request, and the activity stays open.
            if (ContextCompat.checkSelfPermission(StartPrint.this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                ActivityCompat.requestPermissions(StartPrint.this, new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, 2);
                return;
            }
            startActivityForResult(intent, 2);
            finish();
        } else if (printerAddress == null) {
            this.checkBondedDevices();
            // Request code 1 marks the launch of the device picker.
            Intent listIntent = new Intent(getApplicationContext(),DeviceListActivity.class);
            startActivityForResult(listIntent, 1);
        } else {
            boolean isNetConnect = networkChecker.isConnected();

            if (isNetConnect) {
                statusText.setText("Mengambil Data");

                // printData has to be set before connectPrinter, because the print thread reads it
                // once connected.
                this.printData = getIntent().getStringExtra("isi");
                connectPrinter();
            } else {
                // Without a connection the progress is hidden, the error text replaces it and no
                // print is attempted.
                this.progressLayout.setVisibility(View.GONE);
                this.errorText.setText("Periksa Koneksi Internet Anda");
            }

        }
    }

    @SuppressLint({"NewApi"})
    protected void onDestroy() {
        super.onDestroy();
        // A fresh instance is enough, because closeSocket acts on the activity's socket field and
        // not on state of its own.
        BluetoothConnectThread connectThread = new BluetoothConnectThread();
        connectThread.closeSocket();
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        onBackPressed();
        return true;
    }

    /**
     * Its methods are called directly rather than through start(), so it only holds the connect
     * and close logic; run() is not overridden.
     */
    public class BluetoothConnectThread extends Thread {
        /**
         * The well-known Serial Port Profile UUID.
         */
        private UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");


        /**
         * Returns true when there is no socket or it closed. On IOException it shows the error
         * text, hides the progress and returns false. The field keeps its reference after closing.
         */
        public boolean closeSocket() {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ioexception) {
                    errorText.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    return false;
                }
            }
            return true;
        }

        @SuppressLint({"MissingPermission"})
        public boolean connect(BluetoothDevice device) {
            // Any earlier socket is closed first, so only one connection is held.
            if (socket != null) {
                closeSocket();
            }
            try {

                if (ContextCompat.checkSelfPermission(StartPrint.this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    ActivityCompat.requestPermissions(StartPrint.this, new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, 2);
                    return false;
                }
                // An IOException here skips the inner block and goes straight to the outer catch.
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                try {
                    // connect() blocks until the link is made or fails. On success the print
                    // thread starts and this method returns true at once.
                    socket.connect();
                    printReceipt();
                    return true;
                } catch (IOException ioexception) {
                    // A printer that is off or out of reach: the error shows below.
                    socket.close();
                    throw ioexception;
                }
            } catch (IOException ioexception1) {
                // View changes are posted to the UI thread because connect runs on a background
                // thread.
                runOnUiThread(() -> {
                    errorText.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                });
                return false;
            }
        }
    }

}
