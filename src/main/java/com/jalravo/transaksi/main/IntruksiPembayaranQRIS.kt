/*
 * Shows QRIS payment instructions for one transaction built from intent extras. It draws the
 * payment code as a QR image with a faded logo in the centre, and lets the user save that area to
 * the gallery, open a guide page, cancel the transaction, or refresh its status. onCreate reads
 * the extras, binds views, fills the screen, wires listeners, then registers the ViewModel
 * observers before sending the first status request. The transactionId field is shared by the
 * status request, the cancel request and the local Room delete that runs after a successful
 * cancel.
 */
package com.jalravo.transaksi.main

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.createBitmap
import androidx.core.graphics.scale
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.Gson
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.jalravo.MainActivity
import com.jalravo.R
import com.jalravo.transaksi.data.ResponseKonfirmasiTransaksi
import com.jalravo.transaksi.data.ResponseStatus
import com.jalravo.transaksi.db.ItemDao
import com.jalravo.transaksi.db.RoomDB
import com.jalravo.utils.CurrencyFormatter
import com.jalravo.utils.UserSessionHelper
import com.jalravo.webview.CustomTabLauncher

import app.permission.PermissionRationaleDialog

import viewmodel.PaymentViewModel

import org.json.JSONObject

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class IntruksiPembayaranQRIS : AppCompatActivity() {

    // --- UI Elements ---
    private var qrImage: ImageView? = null
    /**
     * Container whose drawn pixels become the saved JPEG, so it must already be laid out with a
     * non-zero size when saveQrToGallery runs.
     */
    private var qrLayout: LinearLayout? = null
    private var refreshLayout: SwipeRefreshLayout? = null
    private var infoView: TextView? = null
    /**
     * Cancel row, clicked to cancel and hidden together with infoView once the server reports the
     * transaction as paid.
     */
    private var statusLayout: RelativeLayout? = null

    private var viewModel: PaymentViewModel? = null
    private var itemDao: ItemDao? = null

    // --- User & Transaction Data ---
    private var session: UserSessionHelper? = null
    /**
     * Taken from the "idsql" extra, and may be null.
     */
    private var transactionId: String? = null
    /**
     * These four are filled only when the "hasmap_kirim" extra is present; otherwise they stay
     * null.
     */
    private var destination: String? = null
    private var productCode: String? = null
    private var productName: String? = null
    private var totalPrice: String? = null

    // --- Utilities ---
    private val gson = Gson()
    /**
     * Shown next to the system permission prompt, and dismissed in onRequestPermissionsResult once
     * the permission is granted.
     */
    private val permissionSheet = PermissionRationaleDialog(
        "Aplikasi ini membutuhkan izin",
        "Untuk dapat menyimpan data, aplikasi ini membutuhkan izin untuk menulis ke penyimpanan eksternal Anda.",
        this
    )
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult, so only this
     * activity's storage request triggers a save.
     */
    private val permissionRequestCode = 666

    // --- Lifecycle Methods ---

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intruksi_pembayaran_qris)

        // Initialize core components
        session = UserSessionHelper(this)
        // Scoped to this activity, so the same PaymentViewModel and its LiveData survive
        // configuration changes.
        viewModel = ViewModelProvider(this)[PaymentViewModel::class.java]
        itemDao = RoomDB.getInstance(applicationContext).mainDAO()
        transactionId = intent.getStringExtra("idsql")

        // Bind UI elements
        initializeViews()

        // Load and display data
        loadTransactionDetails()
        // Runs after initializeViews because the listeners use refreshLayout and statusLayout,
        // which would still be null before it.
        setupClickListeners()

        // Start observing data and fetch initial status
        observeViewModel(findViewById<TextView>(R.id.tv_status))
        checkTransactionStatus(transactionId)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only one permission is requested, so checking the first result is enough; on grant the
        // save runs at once, without a second tap.
        if (requestCode == permissionRequestCode && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The sheet may already be closed by the user, so it is dismissed only while it is
            // still showing.
            if (permissionSheet.isVisible) {
                permissionSheet.dismiss()
            }
            saveQrToGallery()
        }
    }

    // --- Initialization Methods ---

    private fun initializeViews() {
        refreshLayout = findViewById(R.id.swipe_refresh)
        qrImage = findViewById(R.id.img_qr)
        qrLayout = findViewById(R.id.layout_qr)
        infoView = findViewById(R.id.tv_info)
        statusLayout = findViewById(R.id.layout_cancel)
    }

    private fun loadTransactionDetails() {
        val response = intent.getStringExtra("response")
        val pembayaranJson = intent.getStringExtra("json_pembayaran")
        // Unchecked cast; if the extra is missing the whole let block is skipped and the product
        // views keep their layout defaults.
        val hasmapKirim = intent.getSerializableExtra("hasmap_kirim") as HashMap<String, Any?>?

        // --- Populate Destination & Product Info ---
        hasmapKirim?.let {
            destination = it["tujuan"]?.toString()
            productCode = it["kode_produk"]?.toString()
            productName = it["nama_produk"]?.toString()
            totalPrice = it["total_harga"]?.toString()

            findViewById<TextView>(R.id.tv_tujuan).text = destination
            findViewById<TextView>(R.id.tv_kode_produk).text = productCode
            findViewById<TextView>(R.id.tv_nama_produk).text = productName
            findViewById<TextView>(R.id.tv_total_harga).text = CurrencyFormatter.formatRupiah(totalPrice)
        }

        // --- Populate Payment Provider Info ---
        val pembayaranObj = pembayaranJson?.let { JSONObject(it) }
        findViewById<TextView>(R.id.tv_nama_pembayaran).text = pembayaranObj?.getString("nama")
        title = pembayaranObj?.getString("kategori")
        val instructionsUrl = pembayaranObj?.getString("panduan")
        findViewById<TextView>(R.id.tv_keterangan).text = pembayaranObj?.getString("keterangan")

        // --- Populate Transaction Info ---
        val responseObj = response?.let { JSONObject(it) }
        // The "response" extra is a JSON object whose "response" field holds another JSON string,
        // which Gson parses into the confirmation model.
        val transaksi = gson.fromJson(responseObj?.getString("response"), ResponseKonfirmasiTransaksi::class.java)

        findViewById<TextView>(R.id.tv_expired).text = transaksi.expired
        findViewById<TextView>(R.id.tv_status).text = transaksi.status
        findViewById<TextView>(R.id.tv_admin).text = CurrencyFormatter.formatRupiah(transaksi.adminEx)
        findViewById<TextView>(R.id.tv_total_bayar).text = CurrencyFormatter.formatRupiah(transaksi.totalByr)

        // --- Generate QR Code and set click listeners specific to loaded data ---
        generateQrCode("${transaksi.kodeByr}", 300, 300)

        // instructionsUrl is captured here and parsed only when the row is tapped.
        findViewById<RelativeLayout>(R.id.layout_panduan).setOnClickListener {
            val customTabsIntent = CustomTabsIntent.Builder()
                .setToolbarColor(ContextCompat.getColor(this, R.color.toolbar_color))
                .build()
            val launcher = CustomTabLauncher()
            launcher.launchUrl(this, customTabsIntent, Uri.parse(instructionsUrl), false)
        }

    }

    private fun setupClickListeners() {
        findViewById<Button>(R.id.btn_home).setOnClickListener {
            val intent = Intent().setClass(baseContext, MainActivity::class.java).apply {
                putExtra("cekservice", false)
                // NEW_TASK with CLEAR_TASK empties the back stack, so MainActivity becomes the
                // only screen and back will not return here.
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            startActivity(intent)
            finish()
        }

        statusLayout?.setOnClickListener {
            cancelTransaction(transactionId)
        }

        val downloadButton: Button? = findViewById(R.id.btn_download)

        downloadButton?.setOnClickListener {
            // On Android 11 and later hasStoragePermission is always true, so the prompt and sheet
            // appear only on older devices.
            if (!hasStoragePermission()) {
                requestStoragePermission()
                permissionSheet.show(supportFragmentManager, "bottomSheatGlobal")
            } else {
                saveQrToGallery()
            }
        }

        // Pull to refresh re-sends the status request; the loading observer turns the spinner on
        // and off.
        refreshLayout?.setOnRefreshListener { checkTransactionStatus(transactionId) }

    }

    // --- QR & Image Methods ---

    /**
     * Generates a QR code with a logo in the center using ZXing.
     * @param qrCodeData The data to encode in the QR code.
     * @param height The desired height of the QR code.
     * @param width The desired width of the QR code.
     */
    fun generateQrCode(qrCodeData: String, height: Int, width: Int) {
        try {
            val hints = HashMap<EncodeHintType, Any?>()
            // Level H lets the code still scan with the centre covered: a 75 by 75 logo on a 300
            // by 300 image hides 5625 of 90000 pixels, about 6 percent.
            hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H

            val qrCodeWriter = MultiFormatWriter()
            val bitMatrix = qrCodeWriter.encode(qrCodeData, BarcodeFormat.QR_CODE, width, height, hints)

            // Pixels are stored row by row: for a width of 300, module (5, 2) sits at index 2 *
            // 300 + 5 = 605.
            val pixels = IntArray(bitMatrix.getWidth() * bitMatrix.getHeight())
            for (y in 0 until bitMatrix.getHeight()) {
                val offset = y * bitMatrix.getWidth()
                for (x in 0 until bitMatrix.getWidth()) {
                    // Dark modules take qr_color and light ones white, so the code keeps its
                    // contrast on any background.
                    pixels[offset + x] = if (bitMatrix.get(x, y)) ResourcesCompat.getColor(resources, R.color.qr_color, null) else Color.WHITE
                }
            }

            val bitmap = Bitmap.createBitmap(bitMatrix.getWidth(), bitMatrix.getHeight(), Bitmap.Config.ARGB_8888)
            bitmap.setPixels(pixels, 0, bitMatrix.getWidth(), 0, 0, bitMatrix.getWidth(), bitMatrix.getHeight())

            // Apply watermark to the logo
            val originalLogo = BitmapFactory.decodeResource(resources, R.drawable.qr_logo)
            // Alpha 70 out of 255 draws the logo at about 27 percent opacity, so modules under it
            // show through.
            val paint = Paint().apply { alpha = 70 }
            val scaledLogo = originalLogo.scale(75, 75)
            // The new bitmap starts transparent; drawing through the alpha paint bakes the faded
            // logo into its pixels.
            val watermarkedLogo = createBitmap(scaledLogo.width, scaledLogo.height)
            val canvas = Canvas(watermarkedLogo)
            canvas.drawBitmap(scaledLogo, 0f, 0f, paint)

            // On any exception thrown in this block, the ImageView keeps whatever image it had
            // before.
            qrImage?.setImageBitmap(combineWithOverlay(watermarkedLogo, bitmap))

        } catch (e: Exception) {
            e.message!!
        }
    }

    /**
     * Overlays a smaller logo bitmap at the center of a larger base bitmap.
     * @param overlay The smaller bitmap (e.g., the logo).
     * @param bitmap The larger base bitmap (e.g., the QR code).
     * @return The combined bitmap.
     */
    fun combineWithOverlay(overlay: Bitmap, bitmap: Bitmap): Bitmap {
        // Same size and config as the QR bitmap, so the base is copied pixel for pixel.
        val combinedBitmap = createBitmap(bitmap.width, bitmap.height, bitmap.config)
        val combinedCanvas = Canvas(combinedBitmap)
        val canvasWidth = combinedCanvas.width
        val canvasHeight = combinedCanvas.height

        // The identity matrix draws the base at the origin without scaling.
        combinedCanvas.drawBitmap(bitmap, Matrix(), null)

        // Integer division centres the logo: (300 - 75) / 2 = 112, so it covers pixels 112 to 186;
        // an odd remainder is dropped toward the top left.
        val centerX = ((canvasWidth - overlay.width) / 2).toFloat()
        val centerY = ((canvasHeight - overlay.height) / 2).toFloat()
        combinedCanvas.drawBitmap(overlay, centerX, centerY, null)

        return combinedBitmap
    }

    private fun saveQrToGallery() {
        // Render the view to a bitmap
        val specWidth = View.MeasureSpec.makeMeasureSpec(qrLayout!!.width, View.MeasureSpec.EXACTLY)
        val specHeight = View.MeasureSpec.makeMeasureSpec(qrLayout!!.height, View.MeasureSpec.EXACTLY)
        qrLayout!!.measure(specWidth, specHeight)
        val bitmap = createBitmap(qrLayout!!.measuredWidth, qrLayout!!.measuredHeight)
        val canvas = Canvas(bitmap)
        qrLayout!!.draw(canvas)

        // Save the bitmap to the gallery
        val timestamp = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(Date())
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, "QR${getString(R.string.app_name)}_$timestamp.jpg")
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg")
        }

        val resolver = applicationContext.contentResolver
        // insert returns null when MediaStore cannot create the entry; then nothing is written and
        // no toast appears.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)

        if (uri != null) {
            try {
                // The success toast appears only when an output stream was opened; use closes the
                // stream even if compress throws.
                resolver.openOutputStream(uri)?.use { outputStream ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                    Toast.makeText(this, "Berhasil disimpan di folder", Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                e.toString()
                Toast.makeText(this, "Gagal menyimpan gambar", Toast.LENGTH_LONG).show()
            }
        }
    }

    // --- API / ViewModel Methods ---

    private fun checkTransactionStatus(transactionId: String?) {
        // idsql is sent as a list string, for example "[123]", or "[null]" when the id is missing.
        // toMutableMap returns a LinkedHashMap, a HashMap subclass, which makes the cast hold.
        val requestBody = mapOf(
            "kode_reseller" to session?.acUpper,
            "idsql" to listOf(transactionId).toString(),
            "perintah" to "status",
            "aksi" to "status_apiPay2"
        ).toMutableMap() as HashMap<String, String>
        // Falls back to a fresh session helper if session is still null.
        viewModel?.checkStatus(requestBody, session ?: UserSessionHelper(this))
    }

    private fun cancelTransaction(transactionId: String?) {
        // Same body shape as the status request, differing only in "perintah".
        val requestBody = mapOf(
            "kode_reseller" to session?.acUpper,
            "idsql" to listOf(transactionId).toString(),
            "perintah" to "cancel",
            "aksi" to "status_apiPay2"
        ).toMutableMap() as HashMap<String, String>
        viewModel?.cancelTransaction(requestBody, session ?: UserSessionHelper(this))
    }

    // --- Observer Methods ---

    private fun observeViewModel(statusView: TextView?) {
        // Observe loading state
        viewModel?.loading?.observe(this) { isLoading ->
            if (isLoading) {
                // While loading, the status text reads "loading..."; the status observer later
                // replaces it, so the false branch only stops the spinner.
                refreshLayout?.isRefreshing = true
                statusView?.text = "loading..."
            } else {
                refreshLayout?.isRefreshing = false
            }
        }

        // Observe cancellation result
        viewModel?.cancel?.observe(this) { responseJson ->
            try {
                val intent = Intent()
                val response = gson.fromJson(responseJson, ResponseStatus::class.java)
                // rc "00" counts as a successful cancel: the local row is deleted, and afterwards
                // the screen closes.
                if (response.rc == "00") {
                    itemDao?.deleteTransaksi(transactionId ?: "")
                }
                Toast.makeText(this, response.rd, Toast.LENGTH_SHORT).show()
                // RESULT_OK is set for every parsed reply, but the screen stays open unless rc is
                // "00"; rd is shown either way.
                setResult(Activity.RESULT_OK, intent)
                if (response.rc == "00") {
                    finish()
                }
            } catch (e: Exception) {
                Toast.makeText(this, "Gagal membatalkan transaksi", Toast.LENGTH_SHORT).show()
            }
        }

        // Observe status check result
        viewModel?.status?.observe(this) { responseJson ->
            try {
                val response = gson.fromJson(responseJson, ResponseStatus::class.java)
                // Only the first entry of data is read; an empty list throws, and the catch below
                // then hides both views.
                statusView?.text = response?.data?.get(0)?.status
                // Counts as paid only when isTerbayar is exactly true; null or false keeps the
                // info text and cancel row visible.
                val isPaid = response.data?.get(0)?.isTerbayar == true
                if (isPaid) {
                    infoView?.visibility = View.GONE
                    statusLayout?.visibility = View.GONE
                } else {
                    infoView?.visibility = View.VISIBLE
                    statusLayout?.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                // Any parse failure hides both the info text and the cancel row.
                infoView?.visibility = View.GONE
                statusLayout?.visibility = View.GONE
            }
        }
    }

    // --- Permission Helper Methods ---

    private fun hasStoragePermission(): Boolean {
        // From API 30 (R) the runtime check is skipped; below that, WRITE_EXTERNAL_STORAGE must
        // already be granted.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestStoragePermission() {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), permissionRequestCode)
    }
}
