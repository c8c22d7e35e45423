/*
 * Prints a JSON array of text lines, passed as the "isi" extra, on the bonded Bluetooth printer
 * whose address UserSessionHelper saved. onCreate requests permissions, and when Bluetooth is on
 * and an address exists it runs connectPrinter 500 ms later. connectPrinter checks the printer is
 * bonded and starts a PrintThread. That thread opens an RFCOMM socket, using a different socket
 * kind per retry, writes through printTicketData, then closes and finishes. The fields running,
 * retryCount, socketReady and connected are shared by the UI thread and that thread. running=false
 * is what lets back and up close the screen.
 */
package com.jalravo.printBluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import androidx.appcompat.app.AppCompatActivity;
import app.resources2.LayoutIds;
import app.resources2.ResourceIds;

import com.jalravo.utils.UserSessionHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;

public class StartPrintImage extends AppCompatActivity {
    BluetoothAdapter bluetoothAdapter;
    boolean finishOnClose = false;
    LinearLayout contentLayout;

    BluetoothDevice printerDevice;
    TextView messageText;
    /**
     * Stays true while a print may still be under way. Back and up only close the screen once it
     * is false.
     */
    boolean running = true;

    PrintThread printThread;
    /**
     * Counts connection attempts and picks the socket kind: 0 is secure SPP, 1 is insecure SPP,
     * and 2 and above is a reflective channel-1 RFCOMM socket.
     */
    int retryCount = 0;

    String jsonData;
    boolean socketReady = false;
    boolean connected = false;
    TextView statusText;

    /**
     * The only entry the print thread uses. It forwards straight to printTicketData, so output
     * format changes belong there.
     */
    private boolean printSocket(BluetoothSocket socket) {
        return printTicketData(socket);
    }

    /**
     * Writes the JSON elements one by one and returns true only when every element was read and
     * written. If jsonData fails to parse, it returns false before any byte is sent. An empty
     * array returns true having sent nothing. Lines holding a token, voucher or booking code are
     * written in another print mode. The code is later written again with its label when the next
     * dashed separator line arrives.
     */
    private boolean printTicketData(BluetoothSocket socket) {
        JSONArray data;
        try {
            data = new JSONArray(jsonData);
        } catch (Exception e) {
            return false;
        }

        // enableEdit marks that a code line was seen and its reprint is still due. lText and nData
        // carry the label and code across later iterations.
        boolean enableEdit = false;
        // reg1 is the command with last byte 0. It is sent before every ordinary line and is the
        // base the other mode is OR-ed onto.
        byte[] reg1 = new byte[]{27, 33, 0};
        String lText = "";
        String nData = null;

        for (int i = 0; i < data.length(); i++) {
            String cData;
            try {
                cData = data.getString(i);
            } catch (Exception e) {
                return false;
            }

            try {
                OutputStream os = socket.getOutputStream();
                // Matching uses the upper-cased line, so "Stroom/Token:" counts. The booking
                // marker needs the space before its colon.
                if (cData.toUpperCase().contains("STROOM/TOKEN:")
                        || cData.toUpperCase().contains("NO VOUCHER:")
                        || cData.toUpperCase().contains("KD BOOKING :")) {
                    if (cData.toUpperCase().contains("STROOM/TOKEN:")) {
                        lText = "      TOKEN\n";
                    } else if (cData.toUpperCase().contains("KD BOOKING :")) {
                        lText = "  KODE BOOKING\n";
                    } else if (cData.toUpperCase().contains("NO VOUCHER:")) {
                        lText = "   NO VOUCHER\n";
                    }

                    try {
                        // Keeps only the text between the first and second colon, with every space
                        // removed: "Stroom/Token: 1234 5678" gives "12345678". A line with nothing
                        // after its colon throws here, and nData keeps what it held before: the
                        // previous code, or null.
                        nData = cData.split(":")[1];
                        if (nData != null) {
                            nData = nData.replace(" ", "").trim();
                        }
                    } catch (Exception exception) {
                    }

                    new StringBuilder().append(nData).append("*");

                    byte[] format = new byte[]{27, 33, 0};
                    // reg1[2] is 0, so the last byte becomes just 0x08.
                    format[2] = (byte) (reg1[2] | 0x08);
                    os.write(format);
                    // No newline is appended, so line breaks must already be inside the element
                    // text. getBytes uses the platform default charset.
                    os.write(cData.getBytes(), 0, cData.getBytes().length);

                    enableEdit = true;
                } else {
                    // Only a line containing 16 dashes, seen while a code is pending, triggers the
                    // label-and-code write. That write comes before the separator line itself.
                    if (enableEdit && nData != null) {
                        if (!cData.contains("----------------")) {
                            new StringBuilder().append(cData).append("*");
                        } else {
                            // The separator line: print the saved label and code in the formatted style first
                            try {
                                byte[] format = new byte[]{27, 33, 0};
                                format[2] = (byte) (reg1[2] | 0x08);
                                format[2] = (byte) (reg1[2] | 0x10);
                                format[2] = (byte) (reg1[2] | 0x20);
                                os.write(new byte[]{});
                                os.write("".getBytes(), 0, "".getBytes().length);
                                os.write(format);
                                os.write(lText.getBytes(), 0, lText.getBytes().length);
                                os.write(format);
                                os.write(nData.trim().getBytes(), 0, nData.trim().getBytes().length);
                            } catch (Exception e) {
                            }
                            // Cleared so the code is written once, at the first separator after
                            // its line.
                            enableEdit = false;
                        }
                    }
                    // Each non-code line, the separator included, follows reg1, so it returns to
                    // the mode with last byte 0.
                    os.write(reg1);
                    os.write(cData.getBytes(), 0, cData.getBytes().length);
                }
            } catch (Exception e) {
                // A write failure ends the job at this element with false; earlier elements were
                // already sent.
                try {
                    String msg = e.getMessage();
                    return false;
                } catch (Exception e2) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Request code 1. The call returns at once and the answer arrives later, so onCreate carries
     * on without it.
     */
    private void requestBluetoothPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Meminta izin untuk Android 12 ke atas
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN}, 1);

        } else {
            // Meminta izin untuk versi Android di bawah 12
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN}, 1);

        }
    }

    /**
     * Runs on the main thread. With Bluetooth off, it either requests the connect permission (code
     * 2) and keeps the screen, or asks to enable Bluetooth and closes. With Bluetooth on, it
     * starts PrintThread only when the saved address is bonded; otherwise it shows the not-found
     * message.
     */
    private void connectPrinter() {
        String printerAddress = new UserSessionHelper(this).getPrinterAddress();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, 2);
            } else {
                startActivityForResult(enableBT, 2);
                finish();
            }
        } else {
            printerDevice = bluetoothAdapter.getRemoteDevice(printerAddress);
            if (isPrinterPaired()) {
                printThread = new PrintThread();
                printThread.start();
            } else {
                running = false;
                statusText.setVisibility(View.GONE);
                messageText.setText("Printer bluetooth tidak ditemukan, hubungkan printer bluetooth dengan hp anda dipengaturan bluetooth");
                messageText.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * On Android 12 and above without BLUETOOTH_CONNECT, it requests the permission and returns
     * false, so connectPrinter shows not-found even for a bonded printer. Otherwise it compares
     * the saved address to each bonded address with exact, case-sensitive equals.
     */
    public boolean isPrinterPaired() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, 2);
            return false;
        }

        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        UserSessionHelper sessionHelper = new UserSessionHelper(getApplicationContext());
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                if (device.getAddress().equals(sessionHelper.getPrinterAddress())) {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While running is true, every menu item, up included, is consumed and ignored.
        if (!running) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The superclass handling runs on every back press. Disconnect and finish happen only once
        // running is false.
        super.onBackPressed();
        if (!running) {
            try {
                if (printThread != null) {
                    printThread.disconnect();
                }
            } catch (Exception e) {

            }
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.activity_start_print);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setTitle("Print");

        UserSessionHelper session = new UserSessionHelper(getApplicationContext());
        String macAddress = session.getPrinterAddress();

        messageText = findViewById(ResourceIds.message_text);
        contentLayout = findViewById(ResourceIds.content_layout);
        statusText = findViewById(ResourceIds.status_text);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        requestBluetoothPermissions();

        // Only this path stores jsonData and schedules connectPrinter. It returns early so the
        // finish() at the end is skipped.
        if (bluetoothAdapter.isEnabled()) {
            if (macAddress != null) {
                statusText.setText("Connecting Printer");
                jsonData = getIntent().getStringExtra("isi");

                // Handler() binds to this thread's looper, so connectPrinter runs on the main
                // thread after 500 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connectPrinter();
                    }
                }, 500);
                return;
            } else {
                // Jika belum ada alamat printer yang tersimpan
                Intent serverIntent = new Intent(getApplicationContext(), DeviceListActivity.class);
                // After starting the device list, execution reaches finish() below, so no print is
                // attempted here.
                startActivityForResult(serverIntent, 1);

            }
        } else {
            Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_DENIED
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, 2);
                // Returns without finishing, so the screen stays while the permission request
                // shows. Nothing is scheduled.
                return;
            } else {
                startActivityForResult(enableBT, 2);
            }
        }

        finish();
    }

    /**
     * Connects and prints off the main thread. connectWithRetry posts its view changes through
     * runOnUiThread.
     */
    public class PrintThread extends Thread {
        BluetoothSocket socket;
        UUID sppUuid;

        public PrintThread() {
            // The well-known Serial Port Profile service UUID, used by the secure and insecure
            // socket kinds.
            this.sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        }

        /**
         * Closes the current socket if any, then interrupts this thread. Called from the main
         * thread during the 1 s or 5 s sleeps, it ends the sleep with an InterruptedException.
         */
        void disconnect() {
            try {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                    }
                }

                if (finishOnClose) {
                    running = false;
                    finish();
                }
            } catch (Exception e) {
                try {
                    running = false;
                    statusText.setVisibility(View.GONE);
                    messageText.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                } catch (Exception exception) {
                    running = false;
                    statusText.setVisibility(View.GONE);
                    messageText.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                }
            }
            interrupt();
        }

        /**
         * Makes one attempt and recurses with retryCount raised on failure. Attempts therefore run
         * at counts 0 through 4, at most five nested calls. The previous socket is closed first
         * because each attempt builds a new one.
         */
        void connectWithRetry() {
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception e) {
                }
            }
            try {
                // Counts 2 and above use createRfcommSocket on channel 1, reached by reflection
                // because it is not public API. Counts 1 and above wait 1 s first.
                if (retryCount > 1) {
                    Thread.sleep(1000);
                    socket = (BluetoothSocket) printerDevice.getClass().getMethod("createRfcommSocket", int.class).invoke(printerDevice, 1);
                } else if (retryCount == 1) {
                    Thread.sleep(1000);
                    if (ContextCompat.checkSelfPermission(StartPrintImage.this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        ActivityCompat.requestPermissions(StartPrintImage.this, new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, 2);
                        // Ends the thread with no further attempt and no message shown.
                        return;
                    } else {
                        socket = printerDevice.createInsecureRfcommSocketToServiceRecord(sppUuid);
                    }
                } else if (retryCount == 0) {
                    socket = printerDevice.createRfcommSocketToServiceRecord(sppUuid);
                }
                socketReady = true;
            } catch (IOException e) {
                socketReady = false;
                // At count 3 or more a creation failure already shows the error views. At count 3
                // the else branch below still retries once more.
                if (retryCount >= 3) {
                    running = false;
                    runOnUiThread(() -> {
                        statusText.setVisibility(View.GONE);
                        messageText.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);
                    });
                }
            } catch (Exception ignored) {

            }

            if (socketReady && socket != null) {
                try {
                    socket.connect();
                    connected = true;
                    socketReady = true;
                    // A failed print is not retried; only the error text is shown.
                    if (printSocket(socket)) {
                        // The socket stays open 5 s after the last write, then disconnect closes
                        // it and the activity finishes.
                        Thread.sleep(5000);
                        disconnect();
                        finish();
                    } else {
                        running = false;
                        runOnUiThread(() -> {
                            messageText.setText("Terjadi kesalahan, silakan coba beberapa saat lagi");
                            statusText.setVisibility(View.GONE);
                            messageText.setVisibility(View.VISIBLE);
                            contentLayout.setVisibility(View.GONE);
                        });
                    }
                } catch (Exception e) {
                    // A socket that fails to connect goes on to the next kind, as one that can't be made does.
                    if (!connected && retryCount <= 3) {
                        retryCount++;
                        connectWithRetry();
                        return;
                    }
                    disconnect();
                    running = false;
                    runOnUiThread(() -> {
                        statusText.setVisibility(View.GONE);
                        messageText.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);
                    });
                }
            } else {
                try {
                    // Reached when no socket was built. Counts up to 3 wait 1 s and retry, and
                    // count 4 gives up.
                    if (retryCount <= 3) {
                        retryCount++;
                        Thread.sleep(1000);
                        connectWithRetry();
                    } else {
                        disconnect();
                        running = false;
                        runOnUiThread(() -> {
                            statusText.setVisibility(View.GONE);
                            messageText.setVisibility(View.VISIBLE);
                            contentLayout.setVisibility(View.GONE);
                        });
                    }
                } catch (Exception e) {
                    disconnect();
                }
            }
        }

        @Override
        public void run() {
            // Thread.run does nothing here, as no Runnable was passed in; all work is in
            // connectWithRetry.
            super.run();
            connectWithRetry();
        }

    }
}
