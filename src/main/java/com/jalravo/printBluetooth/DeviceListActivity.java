/*
 * Lets the user pick a paired Bluetooth device and returns its address to the caller. onCreate
 * sets a cancelled result and asks for Bluetooth permissions. Bonded devices are listed only in
 * onRequestPermissionsResult, once the code 1 request comes back granted. Tapping a row saves the
 * address through SessionManager, puts it in the result intent, cancels discovery and closes the
 * screen. The Bluetooth adapter and the list adapter are fields shared by these callbacks.
 */
package com.jalravo.printBluetooth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jalravo.utils.SessionManager;

import java.util.Iterator;
import java.util.Set;

import app.resources2.ResourceIds;
import resources.ResourceLayouts;

public class DeviceListActivity extends androidx.appcompat.app.AppCompatActivity {

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Raw ArrayAdapter of strings in the form name, newline, address, filled in
     * onRequestPermissionsResult.
     */
    private ArrayAdapter deviceAdapter;

    private OnItemClickListener onItemClickListener = new OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Row text is the string built in onRequestPermissionsResult, so the address
                    // sits at its end: six hex pairs and five colons make 17 characters.
                    String info = ((TextView) view).getText().toString();
                    // The last 17 characters hold the device MAC address
                    String address = info.substring(info.length() - 17);

                    SessionManager sessionManager = new SessionManager(getApplicationContext());
                    sessionManager.createAddressPrinter(address);

                    // The address goes out under two keys, DeviceAddress inside the bundle and
                    // device_address as a direct extra, so a caller may read either.
                    Bundle b = new Bundle();
                    b.putString("DeviceAddress", address);

                    Intent result = new Intent();
                    result.putExtras(b);
                    result.putExtra("device_address", address);
                    setResult(RESULT_OK, result);


                    // On Android 12+ without BLUETOOTH_CONNECT, the result is already set, but the
                    // screen stays open and discovery is not cancelled.
                    if (ContextCompat.checkSelfPermission(DeviceListActivity.this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        ActivityCompat.requestPermissions(DeviceListActivity.this, new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, 2);
                        return;
                    }
                    // Discovery is cancelled before finish(); the caller receives the result set
                    // above.
                    bluetoothAdapter.cancelDiscovery();
                    finish();
                }

    };

    /**
     * Both branches use request code 1, which onRequestPermissionsResult takes as the cue to list
     * devices; on API 31+ the two legacy permissions are still asked for alongside CONNECT and
     * SCAN.
     */
    private void requestBluetoothPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_ADMIN,
                            Manifest.permission.BLUETOOTH_CONNECT,
                            Manifest.permission.BLUETOOTH_SCAN
                    },1);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_ADMIN
                    },1);
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(ResourceLayouts.activity_device_list);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("List Device");
        // RESULT_CANCELED stays in place unless a device is tapped.
        setResult(RESULT_CANCELED);
        deviceAdapter = new ArrayAdapter(this,ResourceLayouts.device_name_item);

        ListView pairedListView = (ListView) findViewById(ResourceIds.paired_devices_list);
        pairedListView.setAdapter(deviceAdapter);
        pairedListView.setOnItemClickListener(this.onItemClickListener);

        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();


        // Nothing is listed here; the list fills only when the result for this request reaches
        // onRequestPermissionsResult.
        requestBluetoothPermissions();

    }

    @SuppressLint({"NewApi", "MissingPermission"})
    protected void onDestroy() {
        super.onDestroy();
        if (this.bluetoothAdapter != null) {

            // On API 31+ without BLUETOOTH_CONNECT a request with code 2 is made and
            // cancelDiscovery is skipped; code 2 lands in the toast branch of
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(DeviceListActivity.this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                ActivityCompat.requestPermissions(DeviceListActivity.this, new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, 2);
                return;
            }
            this.bluetoothAdapter.cancelDiscovery();
        }
    }

    /**
     * Any menu item, including the Up arrow enabled in onCreate, acts as Back and is reported as
     * handled.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        onBackPressed();
        return true;
    }

    @SuppressLint({"MissingPermission"})
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 1 comes from requestBluetoothPermissions or the re-request below; any other code,
        // such as 2 from the click handler or onDestroy, only shows a long toast.
        if (requestCode == 1) {
            listDevices:
            {
                (new StringBuilder()).append(grantResults.length).append("!");
                // Only index 1 is checked, which is BLUETOOTH_ADMIN in both request arrays. If it
                // is denied, nothing is listed and no toast is shown.
                if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {



                    // On API 31+ index 1 may be a granted BLUETOOTH_ADMIN while CONNECT is still
                    // missing. The request is then repeated with code 1, whose array has
                    // BLUETOOTH_SCAN at index 1, so listing also needs SCAN granted and CONNECT
                    // checked again.
                    if (ContextCompat.checkSelfPermission(DeviceListActivity.this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        ActivityCompat.requestPermissions(DeviceListActivity.this, new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, 1);
                        break listDevices;
                    }


                    // Each bonded device becomes one two-line row; getName() can return null,
                    // which StringBuilder writes as the text null.
                    Set pairedDevices = bluetoothAdapter.getBondedDevices();
                    // With no bonded devices the empty-list text view is shown instead.
                    if (pairedDevices.size() > 0) {
                        for (Iterator deviceIterator = pairedDevices.iterator(); deviceIterator.hasNext();) {
                            BluetoothDevice pairedDevice = (BluetoothDevice) deviceIterator.next();
                            this.deviceAdapter.add((new StringBuilder()).append(pairedDevice.getName()).append("\n").append(pairedDevice.getAddress()).toString());

                        }

                    } else {
                        ((TextView) findViewById(ResourceIds.no_devices_text)).setVisibility(View.VISIBLE);
                    }
                    // Returning here skips the toast; after the labelled break the method also
                    // ends without one.
                    return;
                }
            }

        } else {
            Toast.makeText(this, "halaman ini membutuhkan akses permission bluetooth", Toast.LENGTH_LONG).show();
        }
    }


}
