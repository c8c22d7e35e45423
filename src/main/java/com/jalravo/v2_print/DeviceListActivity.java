package com.jalravo.v2_print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalravo.R;
import com.jalravo.utils.SessionManager;

import java.util.Set;

public class DeviceListActivity extends AppCompatActivity {
    private BluetoothAdapter bluetoothAdapter;
    private ArrayAdapter<String> deviceAdapter;
    /**
     * Rows are built in onCreate as name + "\n" + address. A Bluetooth MAC such as "00:11:22:33:44:55"
     * is 17 characters, so the address is always at the end.
     */
    private AdapterView.OnItemClickListener deviceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            bluetoothAdapter.cancelDiscovery();
            String info = ((TextView) view).getText().toString();
            // The MAC address is the last 17 characters of the row text
            String address = info.substring(info.length() - 17);
            // The address is persisted in the session and also returned to the caller.
            new SessionManager(getApplicationContext()).createAddressPrinter(address);
            Bundle bundle = new Bundle();
            bundle.putString("DeviceAddress", address);
            Intent resultIntent = new Intent();
            resultIntent.putExtras(bundle);
            // RESULT_OK is the value Main checks for request code 1 before connecting.
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.device_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("List Device");
        // The default result makes backing out return without an address, which Main ignores.
        setResult(RESULT_CANCELED);

        deviceAdapter = new ArrayAdapter<>(this, R.layout.device_name);
        ListView pairedList = (ListView) findViewById(R.id.paired_devices);
        pairedList.setAdapter(deviceAdapter);
        pairedList.setOnItemClickListener(deviceClickListener);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Main starts this screen only after confirming the adapter is non-null and enabled.
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                deviceAdapter.add(device.getName() + "\n" + device.getAddress());
            }
        } else {
            ((TextView) findViewById(R.id.a)).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }
}
