/*
 * Lists the Bluetooth devices already paired with the phone so the user can pick one as the
 * printer. onCreate binds the views and the adapter, checks that an adapter exists and requests
 * permissions. Listing happens only in onRequestPermissionsResult, or in handleEnableResult after
 * the user is asked to turn Bluetooth on. Both rebuild the companion deviceList and refresh the
 * adapter. selectDevice hands the chosen address and name to SessionManager and returns the
 * address to the caller with RESULT_OK.
 */
package com.jalravo.printBluetooth

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalravo.R
import com.jalravo.utils.SessionManager
import app.permission.PermissionRationaleDialog

class DeviceActivity : AppCompatActivity() {


    /**
     * Written only just before it is copied into tvStatus in the empty state.
     */
    private var statusMessage: String? = null
    /**
     * Registered as a field initializer because ActivityResult launchers must be registered before
     * the activity is STARTED; registering from a later callback would throw.
     */
    private val enableBluetoothLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        handleEnableResult(result)
    }
    /**
     * Built in onCreate so the permission result handler can show or dismiss it without creating
     * it.
     */
    private var permissionSheet: PermissionRationaleDialog? = null
    /**
     * Code 1 is shared with the BLUETOOTH_CONNECT-only requests that pass a literal 1, so all of
     * these results arrive in the same when branch.
     */
    private var permissionRequestCode = 1

    /**
     * Runs after the system enable dialog, and only RESULT_OK refreshes the list. When no device
     * is bonded it only shows the empty state and does not launch the enable request again, so the
     * two handlers cannot loop.
     */
    private fun handleEnableResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            // The safe call gives null when there is no adapter; the !! below is reached only
            // after the adapter is confirmed non-null.
            val pairedDevices = mBluetoothAdapter?.bondedDevices

            if (mBluetoothAdapter != null) {

                if (pairedDevices!!.size > 0) {

                    recyclerView!!.visibility = View.VISIBLE
                    layoutEmpty!!.visibility = View.GONE
                    // Clearing first stops repeated results from duplicating rows: two bonded
                    // devices always give exactly two entries.
                    deviceList.clear()
                    for (pairedDevice in pairedDevices) {
                        val item = ModelListDevices()
                        // The device address becomes id_device, the value selectDevice later
                        // stores and returns.
                        item.id_device = pairedDevice.address
                        item.name_device = pairedDevice.name
                        deviceList.add(item)
                    }
                    // A full-data refresh, because the whole list was rebuilt.
                    mAdapter!!.notifyDataSetChanged()
                } else {

                    recyclerView!!.visibility = View.GONE
                    statusMessage = "Pastikan koneksi printer bluetooth anda sudah terhubung."
                    layoutEmpty!!.visibility = View.VISIBLE
                    tvStatus!!.text = statusMessage
                    tvDeskripsi!!.text = "Upsss... :( \n Tidak ada printer terhubung"



                }
            }

        }



    }

    /**
     * BLUETOOTH_CONNECT and BLUETOOTH_SCAN exist only from Android 12 (S); older versions get the
     * legacy pair. The result handler looks up BLUETOOTH_CONNECT by name.
     */
    private fun requestBluetoothPermissions() {
        // Permissions you want to request
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // All four go out under one request, so grantResults[0] in the result handler refers
            // to BLUETOOTH, not BLUETOOTH_CONNECT.
            val permissions = arrayOf(
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN // Add other required permissions
            )
            // Request multiple permissions
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode)
        } else {
            // Here too grantResults[0] is the BLUETOOTH entry, and BLUETOOTH_CONNECT is absent
            // from the request.
            val permissions = arrayOf(
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                // Add other required permissions
            )
            // Request multiple permissions
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode)
        }
    }

    /**
     * The outcome reaches handleEnableResult through enableBluetoothLauncher, not
     * onActivityResult.
     */
    private fun requestEnableBluetooth() {
        // Create an intent to enable Bluetooth
        val enableBluetoothIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        // Launch the intent for result using the activity result launcher
        enableBluetoothLauncher.launch(enableBluetoothIntent)
    }


    /**
     * Empty-state views, shown with tvStatus and tvDeskripsi when no bonded device is found.
     */
    private var layoutEmpty: RelativeLayout? = null
    private var tvStatus: TextView? = null
    private var tvDeskripsi: TextView? = null
    /**
     * Setup sits in a try block with an empty catch, so any exception ends setup at that step and
     * shows nothing, leaving later fields null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            setContentView(R.layout.activity_device)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            permissionSheet = PermissionRationaleDialog("Aplikasi ini membutuhkan izin", "Aplikasi membutuhkan izin akses Perangkat Sekitar (Nearby Devices) untuk menghubungkan ke printer bluetooth", this@DeviceActivity)
            recyclerView = findViewById<View>(R.id.rv) as RecyclerView
            tvDeskripsi = findViewById<View>(R.id.tv_deskripsi_empty) as TextView
            layoutEmpty = findViewById<View>(R.id.layout_empty) as RelativeLayout
            tvStatus = findViewById<View>(R.id.tv_status_empty) as TextView
            // The adapter receives the companion deviceList, which is later cleared, refilled and
            // announced with notifyDataSetChanged.
            mAdapter = DeviceListAdapter(this, deviceList)
            mLayoutManager = GridLayoutManager(this, 1)
            recyclerView?.layoutManager = mLayoutManager
            // The cache size is read from deviceList now. Because that list lives in the
            // companion, this is the count left by an earlier instance; on a first launch it is 0.
            recyclerView?.setItemViewCacheSize(deviceList.size)
            recyclerView?.adapter = mAdapter
            recyclerView?.setHasFixedSize(true)
            title = "List Devices"

            // BluetoothManager is available from API 18 (JELLY_BEAN_MR2); on older versions only
            // the getDefaultAdapter check below applies.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                val bluetoothManager = getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
                if (bluetoothManager.adapter == null) {
                    Toast.makeText(this, "Device tidak support bluetooth", Toast.LENGTH_LONG)
                        .show()
                    // Returning here skips the permission request, so mBluetoothAdapter stays null
                    // and the list is never filled.
                    return
                }
            }

            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            if (mBluetoothAdapter == null) {
                Toast.makeText(this, "Device tidak support bluetooth", Toast.LENGTH_LONG).show()
                return
            }


            // Requested on every creation; the listing itself waits for the permission callback.
            requestBluetoothPermissions()
        } catch (e: Exception) {


        }
    }


    /**
     * Discovery is cancelled only when there is an adapter and BLUETOOTH_SCAN is granted;
     * otherwise the method returns without touching Bluetooth.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mBluetoothAdapter != null) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.BLUETOOTH_SCAN
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
            mBluetoothAdapter?.cancelDiscovery()
        }
    }

    /**
     * Any menu item, including the up arrow enabled in onCreate, acts as back; returning true
     * marks it handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        onBackPressed()




        return true
    }

    private var mLayoutManager: GridLayoutManager? = null
    private var recyclerView: RecyclerView? = null
    private var mAdapter: DeviceListAdapter? = null
    /**
     * Set in onCreate from getDefaultAdapter; both result handlers depend on it.
     */
    private var mBluetoothAdapter: BluetoothAdapter? = null

    /**
     * Empty grantResults (an interrupted request) show the rationale sheet. When the first result
     * is granted, the sheet is dismissed and then shown again if BLUETOOTH_CONNECT was denied;
     * otherwise the bonded devices are listed. When the first result is denied, nothing happens.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            permissionRequestCode -> {


                if (grantResults.isNotEmpty() ) {


                    if(grantResults.size > 0){
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            if (permissionSheet != null) {


                                if (permissionSheet!!.isVisible == true){
                                    permissionSheet!!.dismiss()
                                }

                            }


                            // BLUETOOTH_CONNECT is looked up by name, since its index differs
                            // between requests; bonded devices cannot be read without it, so the
                            // rationale sheet is shown instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && grantResults.getOrNull(permissions.indexOf(Manifest.permission.BLUETOOTH_CONNECT)) == PackageManager.PERMISSION_DENIED) {

                                // Uses the same tag as the interrupted-request branch.
                                permissionSheet!!.show(supportFragmentManager, "bottomSheatGlobal")
                                // Permission not granted, handle accordingly
                            } else {


                                // Also reached when BLUETOOTH_CONNECT was not in this request:
                                // indexOf gives -1 and getOrNull(-1) gives null, not DENIED. The
                                // live check below then re-requests it under code 1 and returns,
                                // so the listing waits for that next result.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    // Permission not granted, handle accordingly
                                    if (ContextCompat.checkSelfPermission(
                                            this,
                                            Manifest.permission.BLUETOOTH_CONNECT
                                        ) == PackageManager.PERMISSION_DENIED
                                    ) {
                                        // Request the permission now
                                        ActivityCompat.requestPermissions(
                                            this,
                                            arrayOf(Manifest.permission.BLUETOOTH_CONNECT),
                                            1
                                        )
                                        return
                                    }

                                }

                                // permissions are requested only after mBluetoothAdapter is
                                // assigned in onCreate, so in the normal flow this !! finds it
                                // set.
                                val pairedDevices = mBluetoothAdapter!!.bondedDevices

                                // Unlike handleEnableResult, the empty case here also launches the
                                // enable request. With Bluetooth off, bondedDevices is empty; if
                                // the user turns Bluetooth on, handleEnableResult fills the list.
                                if (pairedDevices.size > 0) {

                                    recyclerView!!.visibility = View.VISIBLE
                                    layoutEmpty!!.visibility = View.GONE
                                    deviceList.clear()
                                    for (pairedDevice in pairedDevices) {
                                        val item = ModelListDevices()
                                        item.id_device = pairedDevice.address
                                        item.name_device = pairedDevice.name
                                        deviceList.add(item)
                                    }
                                    mAdapter!!.notifyDataSetChanged()
                                } else {

                                    recyclerView!!.visibility = View.GONE
                                    statusMessage = "Pastikan koneksi printer bluetooth anda sudah terhubung."
                                    layoutEmpty!!.visibility = View.VISIBLE
                                    tvStatus!!.text = statusMessage
                                    tvDeskripsi!!.text = "Upsss... :( \n Tidak ada printer terhubung"
                                    requestEnableBluetooth()

                                }

                            }


                            // Permission granted, proceed with Bluetooth operations
                        }
                    }


                }
                else{


                    // Shown only when not already visible, so repeated interrupted results do not
                    // show it twice.
                    if(permissionSheet != null) {
                        if (!permissionSheet!!.isVisible) {
                            permissionSheet!!.show(supportFragmentManager, "bottomSheatGlobal")
                        }
                    }


                }





            }
        }
    }




    /**
     * On S and above without BLUETOOTH_CONNECT, it only re-requests the permission and returns, so
     * the user must select again after granting. Otherwise it saves the device and finishes with a
     * result.
     */
    fun selectDevice(tp: ModelListDevices) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Permission not granted, handle accordingly
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.BLUETOOTH_CONNECT
                ) == PackageManager.PERMISSION_DENIED
            ) {
                // Request the permission now
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.BLUETOOTH_CONNECT),
                    1
                )
                return
            }

        }

        // The address and name go to SessionManager before the result is set.
        val sessionManager = SessionManager(this)
        sessionManager.createAddressPrinter(tp.id_device)
        sessionManager.createNameAddressPrinter(tp.name_device)


        // The address is returned twice, under DeviceAddress in the extras bundle and as the
        // device_address extra, so the caller can read either key.
        val b = Bundle()
        b.putString("DeviceAddress", tp.id_device)


        val result = Intent()
        result.putExtras(b)
        result.putExtra("device_address", tp.id_device)
        // setResult must come before finish so the caller receives RESULT_OK with these extras.
        setResult(RESULT_OK, result)
        finish()



    }

    /**
     * Kept in the companion, so one list is shared by every instance and outlives each one; a
     * previous visit's entries stay until the next refresh clears them.
     */
    companion object {
        private val deviceList = ArrayList<ModelListDevices>()
    }
}
