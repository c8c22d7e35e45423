/*
 * Shows a transaction receipt preview and lets the user edit its rows, print it on a Bluetooth
 * thermal printer, share it, open a save sheet or export it to PDF. onCreate reads the transaction
 * extras and asks TransactionClient for the receipt; the reply arrives in onError, which takes the
 * receipt JSON from its data field and hands it to renderStruk, which builds rows inside
 * containerLayout. That JSON lives in jsonData, and jsonString takes a copy the first time a
 * print, share, save or edit needs it; both printStruk and renderStruk replace the total row with
 * the sum of the harga and admin rows. Printing goes through BluetoothPrinter, whose state comes
 * back through onConnected, onDisconnected, onPrintStart and onPrintFinished, and pendingConnect
 * lets a print tap that must connect first finish once onConnected fires. Sharing posts the
 * receipt JSON through ApiClient2 on an RxJava io thread and opens a chooser with the text the
 * server returns.
 */
package com.jalravo.printBluetooth

import android.app.ProgressDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.snackbar.Snackbar
import com.jalravo.R
import com.jalravo.utils.CurrencyFormatter
import com.jalravo.utils.SessionManager
import com.jalravo.utils.ShareHelper
import com.jalravo.utils.UserSessionHelper
import app.dialog.FinishDialog
import app.dialog.InfoDialog
import app.dialog.SaveSheet
import app.dialog.ShareSheet
import app.network.ApiClient2
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.permission.PermissionRationaleDialog
import printer.BluetoothPrinter
import app.printing.TransactionClient
import java.util.Locale
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import kotlin.math.min

/**
 * Receives its own callbacks: BluetoothMessageHandler is built with this activity, and
 * TransactionClient gets it as resultListener. The overrides near the end of the class react to
 * connection changes and to the receipt reply.
 */
class MainStruk : AppCompatActivity(), BluetoothMessageHandler.MessageCallbacks, ErrorListener, PrintResultListener {
    private val TAG = MainStruk::class.java.simpleName
    private var kodeTransaksi: String? = null
    private var tujuan: String? = null
    private var aksiButton: String? = null
    /**
     * Sharing is allowed only while this equals "on", compared ignoring case. onCreate replaces
     * the default with the "ctk" extra and puts "on" back when that extra is absent.
     */
    private var printStatus: String? = "on"
    private var transactionStatus: String? = null

    private var contentLayout: RelativeLayout? = null
    private var shareButton: RelativeLayout? = null
    private var savePdfButton: RelativeLayout? = null
    private var printButtonLayout: RelativeLayout? = null
    private var favoritLayout: RelativeLayout? = null
    private var printLayout: RelativeLayout? = null
    private var bluetoothPrinter: BluetoothPrinter? = null
    private var rootLayout: RelativeLayout? = null
    private var shimmerLayout: ShimmerFrameLayout? = null
    private var sessionManager: SessionManager? = null

    private var containerLayout: LinearLayout? = null

    private var permissionSheet: PermissionRationaleDialog? = null

    /**
     * Raised once for each row added by addRow and addBodyRow and never reset, so the edit-button
     * ids assigned from it keep growing across re-renders.
     */
    private var idCounter = 0
    private var actionCounter = 0
    /**
     * Receipt JSON used by printing, sharing, saving and PDF export. It starts null and is filled
     * from jsonData on first use; updateField replaces it with the edited JSON, after which it is
     * no longer refreshed from jsonData.
     */
    private var jsonString:String?=null
    private var isProsesUlang = true
    private var enableShare = true
    private var enablePrint = true
    private var enableSavePdf = true
    private var enableJadwal= true
    private var enableLihatBukti = true
    private var enableFavorit = true
    /**
     * Kept as a string: a missing extra becomes "true", and any value equal to "true" ignoring
     * case shows favoritLayout and lets onSaveClick open the save sheet.
     */
    private var isUrlReceipt: String? = "true"
    private var requestObject = JSONObject()
    private val dataMap = HashMap<String, String>()
    /**
     * Holds keteranganSettingHarga and keteranganSettingAdmin from the receipt JSON. It is
     * overwritten on each renderStruk and passed to every EditStrukDialog alongside dataMap.
     */
    private val settingMap = HashMap<String, String>()
    private var link: String? = null
    /**
     * Set true by onConnected and false by onPrintStart. When it is true, onPrintClick prints
     * straight away; otherwise it connects first.
     */
    private var isConnected: Boolean = false

    private var ivProsesIcon: ImageView? = null
    private var ivPrintIcon: ImageView? = null
    private var ivShareIcon: ImageView? = null
    private var ivCetakIcon: ImageView? = null
    private var ivSavePdfIcon: ImageView? = null
    private var ivLihatBuktiIcon: ImageView? = null
    private var ivBagikanIcon: ImageView? = null


    private var tvStatus: TextView? = null
    private var productCode: String? = null

    private var requestJson: String = ""
    private var progressDialog: ProgressDialog? = null
    private var resultListener: ErrorListener? = null
    /**
     * Extra key that carries the chosen printer address in the result Intent. Both deviceLauncher
     * and onActivityResult read it.
     */
    private val deviceAddressKey = "device_address"
    private var printerPrefs: UserSessionHelper? = null
    /**
     * Holds the data field of the receipt reply. renderStruk rewrites it with the computed total,
     * so later prints and saves see that sum.
     */
    private var jsonData: String? = null // for json file
    /**
     * Same value as the literal 1 tested by onRequestPermissionsResult and onActivityResult, so
     * Bluetooth permission answers from checkBluetoothPermissions reach that handler.
     */
    private val bluetoothRequestCode = 1
    private var keteranganSettingHarga: String? = null
    private var keteranganSettingAdmin: String? = null


    private var receiptPresenter: TransactionClient? = null
    private var disposables: CompositeDisposable? = null
    private var buttonName: String? = null // This holds the button name
    private var editableCounter = 0



    /**
     * Storage permission requests use this code. onRequestPermissionsResult only branches on 1, so
     * their answers trigger nothing in this class.
     */
    private val storageRequestCode = 1001

    /**
     * Registered as a property initializer so it exists before the activity is started, as the
     * Activity Result API requires. On RESULT_OK it only makes sure a BluetoothPrinter exists; it
     * neither connects nor prints, so the user taps again once Bluetooth is on.
     */
    private val enableBluetoothLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result  ->
            if (result.resultCode == RESULT_OK) {
                if (bluetoothPrinter == null) {
                    bluetoothPrinter = BluetoothPrinter(
                        this,
                        BluetoothMessageHandler(this)
                    )
                }
            }
        }

    /**
     * Receives the device picked in DeviceActivity and connects to it. Unlike onPrintClick it
     * leaves pendingConnect false, so a connection made here updates the status through
     * onConnected without printing.
     */
    private val deviceLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                // Bluetooth permissions are required on Android 12+
                val sdkInt = Build.VERSION.SDK_INT
                if (sdkInt >= Build.VERSION_CODES.S) {
                    // checkBluetoothPermissions also fires the permission request when it returns
                    // false. The picked device is then dropped and must be chosen again after
                    // granting.
                    if (!checkBluetoothPermissions()) {
                        return@registerForActivityResult
                    }
                }

                // Extract device address safely
                val intent = result.data
                // A result with no Intent or no extras gives a null address, which is passed on to
                // getDevice as is.
                val address = if (intent != null && intent.extras != null) {
                    intent.extras?.getString(deviceAddressKey)
                } else null

                // Pastikan bluetoothPrinter ada, lalu beri device ke printer
                val device = bluetoothPrinter?.getDevice(address)
                bluetoothPrinter?.connectToDevice(device)
            }
        }



    /**
     * checkBluetoothPermissions needs every one of these four granted, and it requests again any
     * that is not.
     */
    private val bluetoothPermissions = arrayOf(
        android.Manifest.permission.BLUETOOTH,
        android.Manifest.permission.BLUETOOTH_ADMIN,
        android.Manifest.permission.BLUETOOTH_CONNECT,
        android.Manifest.permission.BLUETOOTH_SCAN
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_rincian)
        // Must run right after setContentView, because the !! uses of favoritLayout, shareButton
        // and the other views below rely on the fields it fills.
        bindViews()

        printerPrefs = UserSessionHelper(this)
        bluetoothPrinter = BluetoothPrinter(this, BluetoothMessageHandler(this))

        if (supportActionBar != null)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Prepared here and shown by onRequestPermissionsResult when a Bluetooth permission is
        // denied.
        permissionSheet = PermissionRationaleDialog("Aplikasi ini membutuhkan izin",
            "Aplikasi membutuhkan izin akses Perangkat Sekitar (Nearby Devices) untuk menghubungkan ke printer bluetooth", this
        )

        title = "Pratinjau Struk"

        sessionManager = SessionManager(this)

        // kd and tjn feed printReceipt below, and kd_p goes into requestJson.
        kodeTransaksi = intent.getStringExtra("kd")
        productCode = intent.getStringExtra("kd_p")
        tujuan = intent.getStringExtra("tjn")
        printStatus = intent.getStringExtra("ctk")
        transactionStatus = intent.getStringExtra("sts")
        receiptPresenter = TransactionClient()
        disposables = CompositeDisposable()
        resultListener = this
        isUrlReceipt = intent.getStringExtra("isUrlReceipt")
        buttonName = intent.getStringExtra("buttonName")
        if (isUrlReceipt == null){
            isUrlReceipt = "true"
        }
        if (isUrlReceipt.equals("true", true)) {
            favoritLayout!!.visibility = View.VISIBLE
        } else {
            favoritLayout!!.visibility = View.GONE
        }


        aksiButton = intent.getStringExtra("aksiButton")
        if (printStatus == null) {
            printStatus = "on"
        }
        if (transactionStatus == null) {
            transactionStatus = "sukses"
        }

        // The seven keys are read in order with getBoolean. A missing or unreadable key throws, so
        // the flags after it keep their default true and none of the enable or icon changes below
        // run. A disabled action still gets its click listener; only its icon is made visible
        // here, and the click handler checks the flag itself.
        if (aksiButton != null) {
            try {
                val jsonObject = JSONObject(aksiButton)
                isProsesUlang = jsonObject.getBoolean("isProsesUlang")
                enableShare = jsonObject.getBoolean("isBagikan")
                enablePrint = jsonObject.getBoolean("isCetak")
                enableSavePdf = jsonObject.getBoolean("isSimpanPDF")
                enableJadwal = jsonObject.getBoolean("isSimpanTerjadwal")
                enableLihatBukti = jsonObject.getBoolean("isLihatBuktiBayar")
                enableFavorit = jsonObject.getBoolean("isSimpanFavorit")
                if (enableShare) {
                    shareButton!!.isEnabled = true
                } else {
                    ivShareIcon!!.visibility = View.VISIBLE
                }
                if (enablePrint) {
                    printLayout!!.isEnabled = true
                } else {
                    ivCetakIcon!!.visibility = View.VISIBLE
                }
                if (enableSavePdf) {
                    savePdfButton!!.isEnabled = true
                } else {
                    ivSavePdfIcon!!.visibility = View.VISIBLE
                }
                // enableLihatBukti governs favoritLayout, the save entry, and onSaveClick checks
                // the same flag.
                if (enableLihatBukti) {
                    favoritLayout!!.isEnabled = true
                } else {
                    ivLihatBuktiIcon!!.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                e.toString() + ""
            }
        }
        // resultListener is this activity; its onError is what parses and draws a receipt.
        if (receiptPresenter != null) {
            receiptPresenter!!.printReceipt(resultListener, tujuan, kodeTransaksi)
        }


        // printButtonLayout opens the device picker and printLayout prints the receipt; they are
        // separate controls with separate handlers.
        favoritLayout!!.setOnClickListener { v: View -> this.onSaveClick(v) }
        printButtonLayout!!.setOnClickListener { v: View -> onPrinterClick(v) }
        printLayout!!.setOnClickListener { v: View -> onPrintClick(v) }
        shareButton!!.setOnClickListener { v: View -> onShareClick(v) }
        savePdfButton!!.setOnClickListener { v: View -> onSavePdfClick(v) }
        // org.json's put with a null value removes the key, so a missing kd_p or tjn extra leaves
        // that field out of requestJson.
        try {
            requestObject.put("kode", productCode)
            requestObject.put("tujuan", tujuan)
            requestJson = requestObject.toString()
        }catch (_:Exception){

        }
    }


    /**
     * Does nothing unless isUrlReceipt is "true", and the disabled branch calls showNotAvailable,
     * whose body is empty. The storage permission request is asynchronous, and onResult opens the
     * save sheet right away without waiting for the answer.
     */
    private fun onSaveClick(view: View) {
        if (enableLihatBukti) {
            if (isUrlReceipt.equals("true", true)) {
                if (jsonString == null) {
                    jsonString = jsonData
                }
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    storageRequestCode
                )
                onResult("simpan")
            }
        } else {
            showNotAvailable(buttonName)
        }
    }




    /**
     * Opens the printer picker. It stops with a toast when the device has no Bluetooth adapter,
     * and on Android 12+ it stops when Bluetooth permissions are missing, requesting them. If
     * Bluetooth is on, DeviceActivity is launched through deviceLauncher; otherwise the user is
     * asked to turn Bluetooth on.
     */
    private fun onPrinterClick(view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            val bluetoothManager = getSystemService(
                BLUETOOTH_SERVICE
            ) as BluetoothManager
            if ((bluetoothManager).adapter == null) {
                Toast.makeText(this, "Device tidak support bluetooth", Toast.LENGTH_LONG).show()
                return
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!checkBluetoothPermissions()) {
                return
            }
        }
        if (bluetoothPrinter!!.isEnabled()) {
            this.deviceLauncher.launch(Intent(this, DeviceActivity::class.java))
        } else {
            requestEnableBluetooth()
        }

    }


    /**
     * Handles a print tap in one of four ways. If the printer is already connected, it prints at
     * once. If Bluetooth is on and an address is saved, it sets pendingConnect and connects so
     * onConnected prints. If Bluetooth is on with no saved address, it shows a toast and opens the
     * picker. If Bluetooth is off, it asks to enable it. The adapter and permission checks above
     * return early, as in onPrinterClick.
     */
    private fun onPrintClick(view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val bluetoothManager = getSystemService<BluetoothManager>(
                BluetoothManager::class.java
            )
            if ((bluetoothManager).adapter == null) {
                Toast.makeText(this, "Device tidak support bluetooth", Toast.LENGTH_LONG).show()
                return
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!checkBluetoothPermissions()) {
                return
            }
        }
        if (enablePrint) {
            // isSupported is checked before the connection state, so a device without Bluetooth
            // support never reaches the connect path.
            if (!bluetoothPrinter!!.isSupported()) {
                Snackbar.make(contentLayout!!, "perangkat tidak support bluetooth", Snackbar.LENGTH_LONG).show()
                return
            }
            if (isConnected) {
                printStruk()
            } else if (bluetoothPrinter!!.isEnabled()) {
                val address = printerPrefs!!.getPrinterAddress()
                if (address == null) {
                    Toast.makeText(this, "Printer belum diatur", Toast.LENGTH_LONG).show()
                    this.deviceLauncher.launch(Intent(this, DeviceActivity::class.java))
                } else {
                    if (bluetoothPrinter!!.isEnabled()) {
                        try {
                            // Set before connecting because the connection completes later in
                            // onConnected, which prints and clears the flag. If connectToDevice
                            // throws, showConnectionFailed clears the saved printer address and
                            // name.
                            pendingConnect = true
                            bluetoothPrinter!!.connectToDevice(bluetoothPrinter!!.getDevice(address))
                        } catch (e: Exception) {
                          showConnectionFailed()
                        }
                    }
                }
            } else {
                requestEnableBluetooth()
            }
        } else {
            showNotAvailable("Cetak")
        }
    }

    /**
     * Declared here but used as class state: it is true from a print tap that had to connect first
     * until onConnected consumes it.
     */
    private var pendingConnect: Boolean = false

    /**
     * Asks for storage permission on every tap, before any flag is checked. The share sheet
     * appears only when enableShare is true, printStatus is "on" and transactionStatus is
     * "sukses", both compared ignoring case. A missing "sts" extra was already defaulted to
     * "sukses" in onCreate.
     */
    private fun onShareClick(view: View) {
        ""+enableShare+"!"+printStatus+"!"+transactionStatus+"!"

        ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), storageRequestCode)


        if (enableShare) {
            if (printStatus.equals("on", true)) {
                if (transactionStatus.equals("sukses", true)) {
                    val shareSheet = ShareSheet(this)
                    shareSheet.show(supportFragmentManager, "bottomsheet")
                } else {
                    Toast.makeText(this, "Tidak dapat dibagikan", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(this, "Tidak dapat dibagikan", Toast.LENGTH_SHORT).show()
            }
        } else {

            showNotAvailable("Bagikan")
        }
    }


    /**
     * Hands the receipt JSON to PrintGoogle with the activity extra "detailhistory". It relies on
     * a receipt having loaded: when jsonString and jsonData are both null, the !! on jsonString
     * throws.
     */
    private fun onSavePdfClick(view: View) {
        if (enableSavePdf) {
            if(jsonString == null){
                jsonString = jsonData
            }
            val i = Intent(this, PrintGoogle::class.java)
            i.putExtra("jsonFile", jsonString!!)
            i.putExtra("activity", "detailhistory")
            startActivity(i)
        } else {

            showNotAvailable("Simpan PDF")


        }
    }


    /**
     * Streams the receipt to the connected printer in this order: centered bold title, subtitle,
     * one line per body row, action labels, footer and a paper feed. Each body row is padded to
     * its titleLength and joined with ": ", and lines longer than 32 characters go through
     * splitText. The total row prints the running sum of the harga and admin rows above it instead
     * of its own value, so it must come after them in body. A JSON or number error stops printing
     * partway with a toast, and whatever was already sent stays on the paper.
     */
    private fun printStruk() {
        if (jsonString == null) {
            jsonString = jsonData
        }
        try {
            val jsonObject = JSONObject(jsonString)

            // title, subTitle and footer are required; a missing one aborts before anything is
            // printed.
            val title = jsonObject.getString("title")
            val subTitle = jsonObject.getString("subTitle")
            val footer = jsonObject.getString("footer")

            showTitle(title, true)
            showTitle(subTitle, false)


            var calibreString: String
            var calibreLength: Int

            val jsonArrayBody = jsonObject.getJSONArray("body")
            val jsonArrayBodyCount = jsonArrayBody.length()

            var isHarga = false
            var isAdmin = false
            var isTotal = false

            var hargaAdmin = 0

            for (i in 0 until jsonArrayBodyCount) {
                isHarga = false
                isAdmin = false
                isTotal = false

                val data = jsonArrayBody.getJSONObject(i)
                val title1 = data.getString("title")
                var value = data.getString("value")
                calibreLength = data.getInt("titleLength")

                // A row with an empty title prints only its value, left-aligned and not bold.
                if (title1.equals("", true)) {
                    addTextRow(value, false)
                } else {
                    if (title1.equals("harga", true)) isHarga =
                        true else if (title1.equals("admin", true)) isAdmin = true
                    else if (title1.equals("total", true)) isTotal = true

                    // Every non-digit is removed before summing. For example, "Rp 10.000" becomes
                    // 10000 and "Rp 2.500" becomes 2500, so the total is 12500. A value with no
                    // digits leaves an empty string, and that or a value beyond Int range fails in
                    // toInt, which lands in the outer catch.
                    if (isHarga || isAdmin) {
                        value = Regex("[^0-9]").replace(value, "")
                        hargaAdmin += value.toInt()
                    }

                    if (isTotal) {
                        value = "$hargaAdmin"
                    }

                    // Only amounts are formatted and printed in bold
                    if (isHarga || isAdmin || isTotal) {
                        // When the formatter returns an empty string, the unformatted value is
                        // kept.
                        val formatted = CurrencyFormatter.formatAmountString(value)
                        if (!formatted.equals("", true))
                            value = formatted
                    }


                    // padRight only adds spaces, so a title longer than titleLength pushes the
                    // colon right. For example, title "tujuan" with titleLength 8 and value
                    // "08123" gives "tujuan  : 08123", 15 characters, printed as one normal-weight
                    // line.
                    calibreString = padRight(title1, calibreLength)
                    val teks = calibreString + ": " + value
                    if (teks.length <= 32)
                        addTextRow(teks, isHarga || isAdmin || isTotal)
                    else
                        splitText(calibreString + ": ", value, 32 - (calibreLength + 2) - 1)
                }
            }

            // A receipt without an action array goes straight to the footer, and the error is
            // swallowed here.
            try {
                val dataAction = jsonObject.getJSONArray("action")
                val dataActionCount = dataAction.length()

                for (i in 0 until dataActionCount) {
                    val dataActionS = dataAction.getString(i)
                    setActionVisibility(dataActionS)
                }
            } catch (e: java.lang.Exception) {
                "" + e + "!"
            }
            showTitle(footer, false)
            showActionFooter()

        } catch (e: java.lang.Exception) {
            Toast.makeText(this, "Gagal mencetak struk", Toast.LENGTH_LONG).show()
        }
    }



    /**
     * Rebuilds the on-screen receipt from jsonStr. It clears the container, the row counters and
     * dataMap, then adds the title, subtitle, body rows, action labels and footer in that order.
     * Besides drawing, it recomputes the total row from the harga and admin rows, writes it back
     * into the JSON and stores the result in jsonData. A missing field or a bad amount stops the
     * render partway and shows an error dialog, leaving the rows already added on screen.
     */
    private fun renderStruk(jsonStr: String) {
        editableCounter = 0
        actionCounter = 0
        containerLayout!!.removeAllViews()
        val inflater =
            this.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        try {
            dataMap.clear()
            val jsonObject = JSONObject(jsonStr)

            // All five top-level strings are read before any row is added, so a missing one shows
            // the error dialog over an empty container.
            val title = jsonObject.getString("title")
            val subTitle = jsonObject.getString("subTitle")
            val footer = jsonObject.getString("footer")
            keteranganSettingHarga = jsonObject.getString("keteranganSettingHarga")
            keteranganSettingAdmin = jsonObject.getString("keteranganSettingAdmin")

            settingMap["keteranganSettingHarga"] = keteranganSettingHarga!!
            settingMap["keteranganSettingAdmin"] = keteranganSettingAdmin!!

            dataMap["title"] = title
            dataMap["subTitle"] = subTitle
            dataMap["footer"] = footer

            this.addRow(title, inflater, "title", dataMap)
            this.addRow(subTitle, inflater, "sub_title", dataMap)


            var isHarga: Boolean
            var isAdmin: Boolean
            var isTotal: Boolean
            var hargaAdmin: Int
            hargaAdmin = 0
            val jsonArrayBody = jsonObject.getJSONArray("body")
            val jsonArrayBodyCount = jsonArrayBody.length()
            for (i in 0 until jsonArrayBodyCount) {
                isHarga = false
                isAdmin = false
                isTotal = false

                val data = jsonArrayBody.getJSONObject(i)
                val title1 = data.getString("title")
                var value = data.getString("value")

                if (title1.equals("harga", true)) isHarga =
                    true else if (title1.equals("admin", true)) isAdmin = true
                else if (title1.equals("total", true)) isTotal = true

                // Uses the same digit-only summing as printStruk: "Rp 15.000" and "Rp 2.500" give
                // a total row of "17500", which addBodyRow then formats for display.
                if (isHarga || isAdmin) {
                    value = Regex("[^0-9]").replace(value, "")
                    hargaAdmin += value.toInt()
                }
                if (isTotal) {
                    value = "$hargaAdmin"
                    // Writing the sum into the JSON object is what makes jsonData carry the
                    // recomputed total instead of the figure the server sent.
                    jsonObject.getJSONArray("body").getJSONObject(i).put("value", value)
                }

                // A body row without editable fails the render from this row on.
                val editable = data.getBoolean("editable")
                this.addBodyRow(title1, value, inflater, editable)
                // Keyed by row title, so a later row with a repeated title overwrites the earlier
                // one. This same map instance is handed to every EditStrukDialog and is cleared on
                // each re-render.
                dataMap[title1] = value
            }


            try {
                val dataAction = jsonObject.getJSONArray("action")
                val dataActionCount = dataAction.length()

                for (i in 0 until dataActionCount) {
                    val dataActionS = dataAction.getString(i)
                    this.addRow(dataActionS, inflater, "action", dataMap)
                }
            } catch (e: Exception) {
                "" + e + "!!!!!!"
            }
            // Stored only after the body and actions succeed, so a failed render leaves jsonData
            // as it was.
            jsonData = "" + jsonObject.toString()
            this.addRow(footer, inflater, "footer", dataMap)
        } catch (e: java.lang.Exception) {
            try {
                val dialog = InfoDialog(this, resources.getString(R.string.error_message), "Upss")
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.show()
            } catch (e1: Exception) { "" + e1 + "!" }
        }
    }

    /**
     * Launches the system enable-Bluetooth prompt through enableBluetoothLauncher. It does nothing
     * while bluetoothPrinter is null.
     */
    private fun requestEnableBluetooth() {
        if (bluetoothPrinter != null) {
            val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            enableBluetoothLauncher.launch(intent)
        }
    }



    /**
     * Calls ShareHelper.shareTextWithContext with fixed texts. Then, separately, it opens a
     * chooser carrying the server's share content as plain text.
     */
    private fun shareText(content: String) {
        ShareHelper.shareTextWithContext(
            "Klik Bagikan",
            "Bagikan Histori Transaksi",
            "Histori App",
            this
        )
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.setType("text/plain")
        shareIntent.putExtra(Intent.EXTRA_TEXT, content)
        startActivity(Intent.createChooser(shareIntent, "Sharing  Option"))

    }


    /**
     * Appends spaces up to n characters and never truncates. For example, ("admin", 8) gives
     * "admin   ", while a string already n characters or longer comes back unchanged.
     */
    private fun padRight(s: String, n: Int): String {
        val len = s.length
        var result = s
        if (len < n) {
            val builder = StringBuilder()
            val padding = n - len
            for (i in 0 until padding) {
                builder.append(" ")
            }
            result = s + builder.toString()
        }

        return result
    }

    /**
     * Adds exactly n spaces in front whenever s is shorter than 32 characters, whatever the
     * resulting length. splitText uses it to indent continuation chunks under the value column.
     */
    private fun padLeft(s: String, n: Int): String {
        if (s.length < 32) {
            val builder = StringBuilder()
            for (i in 0 until n) {
                builder.append(" ")
            }
            return builder.toString() + s
        }
        return s
    }

    /**
     * Runs the share request on the io scheduler and delivers the result on the main thread. The
     * observer is kept in disposables so onDestroy can cancel it.
     */
    private fun subscribeData() {
        val requestObservable = createRequestObservable()
        val callback = createCallback()
        disposables!!.add(requestObservable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribeWith(callback))
    }

    /**
     * Everything inside create runs on the io thread, including reading jsonString and the
     * synchronous ApiClient2.request call. An exception thrown here reaches the observer's
     * onError.
     */
    private fun createRequestObservable(): Observable<Any> {
        return Observable.create<Any> { emitter ->
            val requestMap: HashMap<String, String?> = HashMap()
            val userSessionHelper = UserSessionHelper(this)
            val acUpper = userSessionHelper.getAcUpper()

            requestMap["a"] = acUpper
            if(jsonString == null){
                jsonString = jsonData
            }
            requestMap["json"] = jsonString
            requestMap["aksi"] = "bagikan"
            val apiClient2 = ApiClient2()
            emitter.onNext(apiClient2.request(requestMap, this))
            if (!emitter.isDisposed) {
                emitter.onComplete()
            }
        }
    }


    /**
     * Handles the share reply. Only rc "00" together with rd "sukses" (ignoring case) shares the
     * data field. Any other reply shows rd in a dialog, and an unparseable reply shows the generic
     * error. dismissProgress closes the dialog opened by onStarted.
     */
    private fun createCallback(): DisposableObserver<Any> {
        return object : DisposableObserver<Any>() {
            override fun onNext(data: Any) {
                onSuccess(data as String)
            }

            fun onSuccess(data: String) {
                try {
                    val jsonObject = JSONObject(data)
                    val rc = jsonObject.getString("rc")
                    val rd = jsonObject.getString("rd")
                    if ((rc == "00") and rd.equals("sukses", true)) {
                        val shareContent = jsonObject.getString("data")

                        shareText(shareContent)

                    } else {
                        try {
                            val dialog = InfoDialog(this@MainStruk, rd, "Upss")
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                            dialog.show()

                            hideShimmer()
                        } catch (e: java.lang.Exception) {
                            e.toString() + "!"
                        }
                    }
                    dismissProgress()
                } catch (e: Exception) {
                    try {
                        val dialog = InfoDialog(
                            this@MainStruk,
                            resources.getString(R.string.error_message),
                            "Upss"
                        )
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        dialog.show()
                        dismissProgress()
                        hideShimmer()
                    } catch (e1: java.lang.Exception) {
                        e1.toString() + "!"
                    }
                }
            }

            /**
             * Request failures and exceptions from the observable land here. The progress dialog
             * is closed before the error dialog is shown.
             */
            override fun onError(e: Throwable) {
                "onError: " + e.message
                dismissProgress()
                try {
                    val dialog = InfoDialog(
                        this@MainStruk,
                        "Terjadi kesalahan 1205 - ",
                        "Upss"
                    )
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.show()
                    hideShimmer()
                } catch (e1: java.lang.Exception) {
                    "onError: " + e1.message
                }
            }

            override fun onComplete() {}
        }
    }

    /**
     * Prints text in chunks of chunkSize: the first line starts with the calibre prefix, and later
     * lines are indented by the prefix's length. For example, a 12-character prefix, chunkSize 19
     * and a 40-character value print lines of 31, 31 and 14 characters. It also returns the chunks
     * without their prefixes.
     */
    private fun splitText(
        calibre: String,
        text: String,
        chunkSize: Int
    ): List<String> {
        val chunks: MutableList<String> = ArrayList()
        val length = text.length
        for (offset in 0 until length step chunkSize) {
            val fixedText =
                if (offset == 0) calibre + text.substring(
                    offset,
                    min(length, offset + chunkSize)
                ) else this.padLeft(
                    text.substring(offset, min(length, offset + chunkSize)),
                    calibre.length
                )

            this.addTextRow(fixedText, false)
            chunks.add(text.substring(offset, min(length, offset + chunkSize)))
        }

        return chunks
    }





    /**
     * Adds one title-style row. valueType decides which views show: "title" and "action" put data
     * in the heading view, "title" and "footer" show the divider, "sub_title" keeps the layout
     * defaults, and any other non-null type hides the divider. A null type, which updateField uses
     * for actions, skips the when entirely. The label text is always set to data afterwards.
     */
    private fun addRow(
        data: String,
        inflater: LayoutInflater,
        valueType: String?,
        dataMap: HashMap<String, String>
    ) {
        idCounter++
        val mainView =
            inflater.inflate(R.layout.list_struk_title, null)

        val tvLabel =
            mainView.findViewById<TextView>(R.id.tv_title)
        val tvValue = mainView.findViewById<TextView>(R.id.tv_heading)
        val divider =
            mainView.findViewById<RelativeLayout>(R.id.rl_action)

        if(valueType != null) {
            when (valueType.lowercase(Locale.ROOT)) {
                "title" -> {
                    tvLabel.visibility = View.GONE
                    tvValue.visibility = View.VISIBLE
                    tvValue.text = data
                    divider.visibility = View.VISIBLE
                }

                "sub_title" -> {}
                "action" -> {
                    tvLabel.visibility = View.GONE
                    tvValue.visibility = View.VISIBLE
                    tvValue.text = data
                    tvValue.setPadding(0, 0, 0, 10)
                }

                "footer" -> {
                    divider.visibility = View.VISIBLE
                }

                else -> {
                    divider.visibility = View.INVISIBLE
                }
            }
        }

        tvLabel.text = data

        containerLayout!!.addView(mainView)

        // The divider opens EditStrukDialog for this row's valueType. With isCancelable false, back
        // or an outside touch does not dismiss it.
        divider.setOnClickListener(View.OnClickListener {
            val bottomSheet = EditStrukDialog(
                this,
                valueType,
                dataMap,
                settingMap,
                productCode
            )
            bottomSheet.isCancelable = false
            bottomSheet.show(supportFragmentManager, "ActionBottomDialog")
        })
    }

    /**
     * Prints an action label centered in large, bold, underlined, double-height and double-width
     * type. The commands go out before printText so they apply to the text. Afterwards it sends
     * BOLD_OFF, a line feed and FONT_SIZE_NORMAL.
     */
    private fun setActionVisibility(action: String) {
        bluetoothPrinter!!.sendCommand(PrinterCommands.ALIGN_CENTER)

        bluetoothPrinter!!.sendCommand(PrinterCommands.FONT_SIZE_LARGE)

        bluetoothPrinter!!.sendCommand(PrinterCommands.BOLD_ON)

        bluetoothPrinter!!.sendCommand(PrinterCommands.UNDERLINE_ON)

        bluetoothPrinter!!.sendCommand(PrinterCommands.DOUBLE_HEIGHT)
        bluetoothPrinter!!.sendCommand(PrinterCommands.DOUBLE_WIDTH)
        bluetoothPrinter!!.printText(action, "")

        bluetoothPrinter!!.sendCommand(PrinterCommands.BOLD_OFF)

        bluetoothPrinter!!.sendCommand(PrinterCommands.LINE_FEED)

        bluetoothPrinter!!.sendCommand(PrinterCommands.FONT_SIZE_NORMAL)
    }

    /**
     * Alignment and bold are sent before the text so they apply to it. Bold is turned off after
     * the line feed so the following rows print normally.
     */
    private fun showTitle(data: String, isBold: Boolean) {
        val cmd = PrinterCommands.ALIGN_CENTER
        bluetoothPrinter!!.sendCommand(cmd)
        if (isBold) {
            bluetoothPrinter!!.sendCommand(PrinterCommands.BOLD_ON)
        }
        bluetoothPrinter!!.printText(data, "")
        bluetoothPrinter!!.sendCommand(PrinterCommands.LINE_FEED)
        if (isBold) {
            bluetoothPrinter!!.sendCommand(PrinterCommands.BOLD_OFF)
        }
    }

    /**
     * Feeds paper after the footer; printStruk calls it last.
     */
    private fun showActionFooter() {
        bluetoothPrinter!!.sendCommand(PrinterCommands.FEED_PAPER)
    }

    /**
     * Builds one body row in one of four forms. harga and admin use the editable layout, with an
     * edit button shown when isEdit. total uses the footer section with a formatted amount. An
     * empty label shows only a separator line, and anything else is a plain label and value. The
     * row is appended to containerLayout.
     */
    private fun addBodyRow(label: String, value: String, inflater: LayoutInflater, isEdit: Boolean) {
        idCounter++
        val mainView: View
        if (label.equals("harga", true) || label.equals("admin", true)) {
            mainView = inflater.inflate(R.layout.list_struk_editable, null)

            val tvLabel = mainView.findViewById<TextView>(R.id.tv_title)
            var tvValue = mainView.findViewById<TextView>(R.id.tv_value)
            val btnEdit = mainView.findViewById<Button>(R.id.btn_edit)
            val border = mainView.findViewById<View>(R.id.line_top)
            val border3 = mainView.findViewById<View>(R.id.line_bottom)

            if (isEdit) {
                btnEdit.visibility = View.VISIBLE

            } else {
                btnEdit.visibility = View.GONE

            }
            if (editableCounter == 1) {
                border.visibility = View.VISIBLE
                editableCounter++
            }

            if (actionCounter == 1) {
                border3.visibility = View.VISIBLE
                actionCounter++
            }


            tvLabel.text = label
            // Falls back to the raw digits when the formatter returns an empty string.
            var newValue = CurrencyFormatter.formatAmountString(value)
            if (newValue.equals("", true)) newValue = value
            tvValue.text = newValue
            tvValue.visibility = View.VISIBLE
            // Gives each edit button a distinct id from the running idCounter.
            btnEdit.id = idCounter
            // The dialog gets this row's label as its field and the shared dataMap, so it sees the
            // values of the current render.
            btnEdit.setOnClickListener {


                val bottomSheet = EditStrukDialog(
                    this,
                    label,
                    dataMap,
                    settingMap,
                    productCode
                )


                bottomSheet.isCancelable = false
                bottomSheet.show(supportFragmentManager, "ActionBottomDialog")
            }

        } else {
            mainView = inflater.inflate(R.layout.list_struk, null)

            val llBody = mainView.findViewById<RelativeLayout>(R.id.rl_body)
            val llFooter = mainView.findViewById<RelativeLayout>(R.id.rl_total)
            val divider = mainView.findViewById<View>(R.id.line_separator)

            if (label.equals("total", true)) {
                llBody.visibility = View.GONE
                llFooter.visibility = View.VISIBLE


                val tvLabel = mainView.findViewById<TextView>(R.id.tv_total_title)
                val tvValue = mainView.findViewById<TextView>(R.id.tv_total_value)

                tvLabel.text = label

                tvValue.visibility = View.VISIBLE
                val newValue = CurrencyFormatter.formatAmountString(value)
                if (newValue.equals("", true))
                    tvValue.text = value
                else
                    tvValue.text = newValue
            } else if (label.equals("", true)) {
                divider.visibility = View.VISIBLE
            } else {
                val tvLabel = mainView.findViewById<TextView>(R.id.tv_title)
                val tvValue = mainView.findViewById<TextView>(R.id.tv_value)

                llBody.visibility = View.VISIBLE
                llFooter.visibility = View.GONE

                tvLabel.text = label

                tvValue.visibility = View.VISIBLE
                tvValue.text = value
            }
        }

        containerLayout!!.addView(mainView)
    }

    /**
     * Left-aligns, optionally bolds, prints and ends the line. Bold is off again before the line
     * feed.
     */
    private fun addTextRow(data: String, isTitle: Boolean) {
        val cmd = PrinterCommands.ALIGN_LEFT
        bluetoothPrinter!!.sendCommand(cmd)

        if (isTitle) {
            bluetoothPrinter!!.sendCommand(PrinterCommands.BOLD_ON)
        }

        bluetoothPrinter!!.printText(data, "")

        if (isTitle) {
            bluetoothPrinter!!.sendCommand(PrinterCommands.BOLD_OFF)
        }

        bluetoothPrinter!!.sendCommand(PrinterCommands.LINE_FEED)
    }

    /**
     * Checks all four bluetoothPermissions. If any are denied, it requests only those under code 1
     * and returns false, so every caller stops and the user must repeat the action after granting.
     * It returns true only when nothing is denied.
     */
    fun checkBluetoothPermissions(): Boolean {
        val deniedPermissions = ArrayList<String>()
        for (perm in bluetoothPermissions) {
            val denied = (ContextCompat.checkSelfPermission(
                this,
                perm
            ) != PackageManager.PERMISSION_GRANTED)
            if (denied) deniedPermissions.add(perm)
        }
        return if (deniedPermissions.isNotEmpty()) {
            ActivityCompat.requestPermissions(
                this,
                deniedPermissions.toTypedArray(),
                bluetoothRequestCode
            )
            false
        } else {
            true
        }
    }


    /**
     * Stops the loading shimmer and reveals the content that bindViews hid. It is called after the
     * receipt reply is handled and on share errors, and its exceptions are swallowed.
     */
    fun hideShimmer() {
        try {
            shimmerLayout!!.stopShimmer()
            shimmerLayout!!.visibility = View.GONE
            contentLayout!!.visibility = View.VISIBLE
        } catch (e: Exception) {
            "" + e + "!"
        }
    }

    /**
     * Applies one edit and redraws. A field of title, subTitle or footer (ignoring case) replaces
     * that top-level string, and a body row whose title matches field gets newValue. The total is
     * then recomputed from harga and admin and written back, so editing harga to "15000" with
     * admin "2500" gives a total of "17500". The edited JSON becomes jsonString and goes to
     * renderStruk, which clears and rebuilds the rows added here and refreshes jsonData.
     */
    fun updateField(field: String, newValue: String) {
        var value: String
        containerLayout!!.removeAllViews()
        dataMap.clear()

        editableCounter = 0
        actionCounter = 0
        val inflater =
            this.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        if(jsonString == null){
            jsonString = jsonData
        }

        var jsonObject: JSONObject? = null
        try {
            jsonObject = JSONObject(jsonString)
            // title is read before the edit is applied, so the title row drawn here is the old
            // one. The renderStruk call at the end draws the new one.
            val title = jsonObject.getString("title")

            if(field.equals("title", true) or field.equals("subTitle", true) or field.equals("footer", true)){
                jsonObject.put(field, newValue)
            }

            val subTitle = jsonObject.getString("subTitle")
            val footer = jsonObject.getString("footer")

            dataMap["title"] = title
            dataMap["subTitle"] = subTitle
            dataMap["footer"] = footer
            this.addRow(title, inflater, "title", dataMap)
            this.addRow(subTitle, inflater, "sub_title", dataMap)

            var isHarga: Boolean
            var isAdmin: Boolean
            var isTotal: Boolean
            var hargaAdmin: Int
            hargaAdmin = 0
            var editable: Boolean
            val jsonArrayBody = jsonObject.getJSONArray("body")
            val jsonArrayBodyCount = jsonArrayBody.length()

            for (i in 0 until jsonArrayBodyCount) {
                isHarga = false
                isAdmin = false
                isTotal = false

                val data = jsonArrayBody.getJSONObject(i)
                val title1 = data.getString("title")

                value = data.getString("value")

                // Matching ignores case and applies to every body row with that title, including
                // total, whose value the sum below overwrites anyway.
                if(title1.equals(field, true)){
                    jsonObject.getJSONArray("body").getJSONObject(i).put("value", newValue)
                    value = newValue
                }else{
                    value = data.getString("value")
                }

                editable = data.getBoolean("editable")
                if (title1.equals("harga", true)) {
                    isHarga = true
                } else if (title1.equals("admin", true)) {
                    isAdmin = true
                } else if (title1.equals("total", true)) {
                    isTotal = true

                }
                if (isHarga || isAdmin) {
                    value = Regex("[^0-9]").replace(
                        value,
                        ""
                    )
                    hargaAdmin += value.toInt()
                }

                if (isTotal) {
                    value = "$hargaAdmin"
                    jsonObject.getJSONArray("body").getJSONObject(i).put("value", value)
                }

                this.addBodyRow(title1, value, inflater, editable)

                dataMap[title1] = value
            }


            try {
                val dataAction = jsonObject.getJSONArray("action")
                val dataActionCount = dataAction.length()


                for (i in 0 until dataActionCount) {
                    val dataActionS = dataAction.getString(i)
                    this.addRow(dataActionS, inflater, null, dataMap)
                }
            } catch (e: Exception) {
                e.message!!
            }

            this.addRow(footer, inflater, "footer", dataMap)
        } catch (e: java.lang.Exception) {
            e.message!!
        }

        // If parsing failed, jsonObject is still null and jsonString becomes the text "null".
        // renderStruk cannot parse that, so it shows its error dialog.
        jsonString = ""+jsonObject
        renderStruk(jsonString!!)
    }

    /**
     * Disposing cancels a pending share request so its callback cannot touch the destroyed
     * activity, and the printer connection is closed too.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            disposables!!.dispose()
            bluetoothPrinter?.disconnect()
        } catch (e: Exception) {
            ("" + e)
        }
    }

    /**
     * Nulls the field after dismissing, so a second call does nothing.
     */
    private fun dismissProgress() {
        if (progressDialog != null) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
    }


    /**
     * Opens the save sheet with jsonData, the last rendered receipt including the recomputed
     * total, and the given action name; onSaveClick passes "simpan".
     */
    override fun onResult(aksi: String) {
        val saveSheet = SaveSheet(this, jsonData, aksi)
        saveSheet.show(supportFragmentManager, "bottomsheet")
    }










    /**
     * Every menu item, including the Up arrow enabled in onCreate, acts as back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Text that parses as JSON must be an object with string fields data and link: data is
     * rendered as the receipt and link is kept in the field. Any other text shows a non-cancelable
     * FinishDialog. The shimmer is hidden in every case, on the success path and in the catch
     * alike.
     */
    override fun onError(inputJson: String) {
        "$inputJson main"

        try {
            var hasJson = false
            // This probe only chooses between the two paths. A JSON array passes it but then fails
            // the JSONObject parse below and ends in the catch's FinishDialog.
            try { JSONObject(inputJson); hasJson = true } catch (_: JSONException) {
                try { JSONArray(inputJson); hasJson = true } catch (_: JSONException) {}
            }
            if (hasJson) {
                val outer = JSONObject(inputJson)
                jsonData = outer.getString("data")
                link = outer.getString("link")
                renderStruk(jsonData!!)
            } else {
                try {
                    val dialog = FinishDialog(this, resources.getString(R.string.error_message), "Upss")
                    dialog.setCancelable(false)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.show()
                } catch (e: Exception) { "" + e + "!" }
            }
            hideShimmer()
        } catch (e: Exception) {
            "" + e + "!"
            hideShimmer()

            val dialog = FinishDialog(this, resources.getString(R.string.error_message), "Upss")
            dialog.setCancelable(false)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.show()
        }

    }

    /**
     * Handles request code 1 through the older result callback. On RESULT_OK it warns when there
     * is no adapter. When Bluetooth is off, it asks to enable it under code 2, returning silently
     * if BLUETOOTH_CONNECT is not granted. Otherwise it connects to the address in the result
     * extras, and a null Intent or null extras throws.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, Data: Intent?) {
        super.onActivityResult(requestCode, resultCode, Data)
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                //Check if device has bluetooth
                when {
                    bluetoothAdapter == null -> {
                        //Device does not have bluetooth
                        Toast.makeText(
                            this,
                            "Device doesn't support bluetooth",
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                    !bluetoothAdapter.isEnabled -> {
                        //If bluetooth is not enabled turn on
                        val enableBluetooth = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                        if (ContextCompat.checkSelfPermission(
                                this,
                                android.Manifest.permission.BLUETOOTH_CONNECT
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            return
                        }
                        startActivityForResult(enableBluetooth, 2)
                    }
                    else -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            if (!checkBluetoothPermissions()) {
                                return
                            }
                        }
                        val address = Data!!.extras!!.getString(deviceAddressKey)
                        val bluetoothDevice = bluetoothPrinter!!.getDevice(address)
                        bluetoothPrinter!!.connectToDevice(bluetoothDevice)
                        "" + printerPrefs!!.getPrinterAddress() + "!"
                        "" + printerPrefs!!.getNameAddress() + "!"
                    }
                }
            }
        }
    }

    /**
     * Only code 1 is handled. A granted first result dismisses the rationale sheet, checks for an
     * adapter and makes sure a BluetoothPrinter exists. A denied or empty result shows the
     * rationale sheet, creating it if needed. Nothing is retried here, so the user repeats the
     * tap.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1) {
            "" + grantResults.size + "!"
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if ((permissionSheet != null) && (permissionSheet!!.isVisible)) {
                    permissionSheet!!.dismiss()
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // grantResults follows the order of the permissions in the request, and
                    // checkBluetoothPermissions asks only for the denied ones. Indices 1 and 2
                    // therefore refer to whatever was denied, in that order. The adapter check
                    // runs only when at least three results are present and the first three are
                    // granted.
                    if (grantResults.size > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && (grantResults.size > 2 && grantResults[2] == PackageManager.PERMISSION_GRANTED)
                    ) {
                        val bluetoothManager = getSystemService(
                            BLUETOOTH_SERVICE
                        ) as BluetoothManager
                        if ((bluetoothManager).adapter == null) {
                            Toast.makeText(
                                this,
                                "Device tidak support bluetooth",
                                Toast.LENGTH_LONG
                            ).show()
                            return
                        }
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    val bluetoothManager = getSystemService(
                        BLUETOOTH_SERVICE
                    ) as BluetoothManager
                    if ((bluetoothManager).adapter == null) {
                        Toast.makeText(
                            this,
                            "Device tidak support bluetooth",
                            Toast.LENGTH_LONG
                        ).show()
                        return
                    }
                }
                if (bluetoothPrinter == null) bluetoothPrinter = BluetoothPrinter(
                    this,
                    BluetoothMessageHandler(this)
                )
                if (bluetoothPrinter != null) {
                    if (bluetoothPrinter!!.isSupported()) {
                        bluetoothPrinter!!.isEnabled()
                    } else {
                        Toast.makeText(this, "Bluetooth tidak support", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            } else {
                if (permissionSheet == null) {
                    permissionSheet = PermissionRationaleDialog(
                        "Aplikasi ini membutuhkan izin",
                        "Aplikasi membutuhkan izin akses Perangkat Sekitar (Nearby Devices) untuk menghubungkan ke printer bluetooth", this
                    )
                }
                if (!permissionSheet!!.isVisible) {
                    permissionSheet!!.show(supportFragmentManager, "bottomSheatGlobal")
                }
            }
        }
    }

    /**
     * On Android 12+ it requests BLUETOOTH, BLUETOOTH_ADMIN and BLUETOOTH_CONNECT under code 1,
     * leaving out BLUETOOTH_SCAN. Its answer goes through onRequestPermissionsResult like the
     * others.
     */
    private fun requestBluetoothPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    android.Manifest.permission.BLUETOOTH,
                    android.Manifest.permission.BLUETOOTH_ADMIN,
                    android.Manifest.permission.BLUETOOTH_CONNECT
                ),
                1
            )
        }


    }

    /**
     * Every id here must exist in activity_list_rincian, since onCreate dereferences most of these
     * fields with !!. The shimmer starts here, and the content stays GONE until hideShimmer.
     */
    fun bindViews() {
        rootLayout = findViewById(R.id.rl_root)
        shimmerLayout = findViewById(R.id.shimmer_layout)
        shimmerLayout!!.visibility = View.VISIBLE
        shimmerLayout!!.startShimmer()

        containerLayout = findViewById(R.id.ll_struk)
        printLayout = findViewById(R.id.rl_cetak)
        ivProsesIcon = findViewById(R.id.iv_proses)
        ivPrintIcon = findViewById(R.id.iv_print)
        printButtonLayout = findViewById(R.id.rl_printer)
        ivShareIcon = findViewById(R.id.iv_share)
        ivCetakIcon = findViewById(R.id.iv_cetak)
        ivSavePdfIcon = findViewById(R.id.iv_save_pdf)
        ivLihatBuktiIcon = findViewById(R.id.iv_lihat_bukti)
        shareButton = findViewById(R.id.rl_bagikan)
        ivBagikanIcon = findViewById(R.id.iv_bagikan)
        savePdfButton = findViewById(R.id.rl_simpan_pdf)
        contentLayout = findViewById(R.id.rl_content)
        favoritLayout = findViewById(R.id.rl_simpan)

        if (contentLayout != null) {
            contentLayout!!.visibility = View.GONE
        }
        tvStatus = findViewById(R.id.tv_status)
    }


    companion object {
    }

     /**
      * Marks the connection as failed: the status turns red and a toast appears. The saved printer
      * address and name are then cleared through SessionManager and the printer button is shown.
      * An enabled printer is disconnected, unless there is no Bluetooth adapter, in which case it
      * returns first.
      */
     fun showConnectionFailed() {
        try {
            tvStatus!!.setTextColor(
                ContextCompat.getColor(
                    this, R.color.status_error
                )
            )
        } catch (e: Exception) {
            "" + e + "!"
        }
        tvStatus!!.text = "Tidak dapat terhubung ke perangkat"
        Toast.makeText(this, "Tidak dapat terhubung ke perangkat", Toast.LENGTH_LONG).show()
        val userSession = SessionManager(this)
        userSession.createAddressPrinter(null)
        userSession.createNameAddressPrinter(null)
        printButtonLayout!!.visibility = View.VISIBLE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            val bluetoothManager = getSystemService(
                BLUETOOTH_SERVICE
            ) as BluetoothManager
            if ((bluetoothManager).adapter == null) {
                Toast.makeText(this, "Device tidak support bluetooth", Toast.LENGTH_LONG).show()
                return
            }
        }
        if (bluetoothPrinter != null) {
            if (bluetoothPrinter!!.isEnabled()) {
                bluetoothPrinter!!.disconnect()
            }
        }
        "" + isConnected + "!"
    }

 fun showNotAvailable(buttonName: String?) {
    }

    /**
     * Shows a connecting message in tvStatus and a snackbar, and hides the printer button.
     * isConnected is not changed here.
     */
    override fun onDisconnected() {
        tvStatus!!.text = "Sedang menghubungkan ke perangkat..."
         Snackbar.make(contentLayout!!,"Sedang menghubungkan ke perangkat..." , Snackbar.LENGTH_LONG).show()
        ("" + isConnected + "!")
        printButtonLayout!!.visibility = View.GONE
    }

    /**
     * Clears isConnected and shows a disconnected message in red with the printer button visible,
     * so the next print tap reconnects instead of printing.
     */
    override fun onPrintStart() {
        isConnected = false
        tvStatus!!.text = "Koneksi perangkat terputus"
        try {
            tvStatus!!.setTextColor(
                ContextCompat.getColor(
                    this, R.color.status_error
                )
            )
        } catch (e: Exception) {
            "" + e + "!"
        }
        Snackbar.make(contentLayout!!,"Koneksi perangkat terputus" , Snackbar.LENGTH_LONG).show()
        "" + isConnected + "!"
        printButtonLayout!!.visibility = View.VISIBLE
    }

    /**
     * Handled as a connection failure: showConnectionFailed clears the saved printer and
     * disconnects.
     */
    override fun onPrintFinished() {
       showConnectionFailed()
    }

    /**
     * Marks the printer connected and shows the status in the connected color, with the value from
     * getNameAddress appended when present. If a print tap triggered this connection, it clears
     * pendingConnect before printing, so a later reconnect does not print again.
     */
    override fun onConnected() {
        val userSession = printerPrefs!!

        val address = userSession.getNameAddress()
        var status = "Terhubung dengan perangkat"
        if (address != null) {
            status = "Terhubung dengan perangkat-$address"
        }
        isConnected = true
        tvStatus!!.text = status
        try {
            tvStatus!!.setTextColor(
                ContextCompat.getColor(
                    this, R.color.status_connected
                )
            )
        } catch (e: Exception) {
            "" + e + "!"
        }
        Snackbar.make(contentLayout!!,status , Snackbar.LENGTH_LONG).show()
        ("" + pendingConnect + "!" + pendingConnect)
        if (pendingConnect) {
            pendingConnect = false
            printStruk()
        }
        "" + isConnected + "!"
        printButtonLayout!!.visibility = View.VISIBLE
    }

    /**
     * Shows a non-cancelable progress dialog and starts the share request. The callbacks from
     * createCallback dismiss the dialog when the reply or an error arrives.
     */
    override fun onStarted() {
        progressDialog = ProgressDialog(this)
        progressDialog!!.setMessage("Loading...")
        progressDialog!!.setCancelable(false)
        progressDialog!!.show()
        subscribeData()
    }





}
