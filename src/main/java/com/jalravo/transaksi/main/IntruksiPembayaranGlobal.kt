/*
 * Shows the payment instructions for one pending transaction, built from intent extras: a map of
 * order details, a JSON object with provider text and a guide link, and a server confirmation
 * whose "response" field is itself JSON parsed with Gson. Click and swipe listeners send status
 * and cancel requests through PaymentViewModel. Its loading, status and cancel LiveData are
 * observed to update the status text, hide the cancel panel and footer once paid, and, after a
 * successful cancel, delete the local Room record and close. transactionId, read from the "idsql"
 * extra, is the shared key for status checks, cancellation and the local delete.
 */
package com.jalravo.transaksi.main

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.jalravo.MainActivity
import com.jalravo.transaksi.data.ResponseKonfirmasiTransaksi
import com.jalravo.transaksi.data.ResponseStatus
import com.jalravo.transaksi.db.ItemDao
import com.jalravo.transaksi.db.RoomDB
import com.jalravo.utils.CurrencyFormatter
import com.jalravo.utils.UserSessionHelper
import com.jalravo.webview.CustomTabLauncher
import androidx.appcompat.app.AppCompatActivity
import org.json.JSONObject
import viewmodel.PaymentViewModel
import app.resources2.ColorIds
import res.LayoutIds
import app.resources2.ResourceIds

class IntruksiPembayaranGlobal : AppCompatActivity() {

    // Deklarasi variabel class
    private var destination: String? = null
    /**
     * Set only when the "hasmap_kirim" extra is present; otherwise these stay null and the
     * top-left texts keep their layout values.
     */
    private var productCode: String? = null
    private var productName: String? = null
    private var totalPrice: String? = null

    // Deklarasi variabel dan properti independen
    val gson = Gson()
    /**
     * Key of this transaction, used both as the server "idsql" parameter and as the Room row to
     * delete after a cancel.
     */
    var transactionId: String? = null
        private set
    /**
     * Assigned in onCreate before any listener can fire, so the cancel observer can use it.
     */
    var itemDao: ItemDao? = null
        private set
    private var session: UserSessionHelper? = null
    private var viewModel: PaymentViewModel? = null

    // Deklarasi referensi UI
    var panel: RelativeLayout? = null
        private set
    var footer: TextView? = null
        private set
    var refreshLayout: SwipeRefreshLayout? = null
        private set

    // OnCreate Activity
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.intruksiPembayaranGlobal)

        session = UserSessionHelper(this)
        viewModel = ViewModelProvider(this)[PaymentViewModel::class.java]
        // All extras are optional; a missing extra yields null and the matching section stays
        // empty.
        transactionId = intent.getStringExtra("idsql")
        val stringserver = intent.getStringExtra("response")
        val stringjson = intent.getStringExtra("json_pembayaran")
        val serevice = intent.getStringExtra("service")
        val hmkirim = intent.getSerializableExtra("hasmap_kirim") as HashMap<*, *>?

        // ambil referensi id pada tampilan
        val isi_atas_kiri = findViewById<TextView>(ResourceIds.textTujuan)
        val isi_atas_kiri2 = findViewById<TextView>(ResourceIds.textKodeProduk)
        val isi_atas_kiri3 = findViewById<TextView>(ResourceIds.textNamaProduk)
        val isi_atas_kanan = findViewById<TextView>(ResourceIds.textTotalHarga)
        val penyedia = findViewById<TextView>(ResourceIds.textNamaPenyedia)
        val keteranganbill = findViewById<TextView>(ResourceIds.textKeterangan)
        val expire = findViewById<TextView>(ResourceIds.textExpired)
        val kodebyr = findViewById<TextView>(ResourceIds.textKodeBayar)
        val refid = findViewById<TextView>(ResourceIds.textTrxId)
        val status_transaksi = findViewById<TextView>(ResourceIds.textStatus)
        val admin = findViewById<TextView>(ResourceIds.textAdmin)
        val total = findViewById<TextView>(ResourceIds.textTotalBayar)
        // button
        val home = findViewById<android.widget.Button>(ResourceIds.buttonHome)
        val copy = findViewById<LinearLayout>(ResourceIds.layoutCopy)

        footer = findViewById(ResourceIds.textFooter)
        panel = findViewById(ResourceIds.layoutCancel)
        refreshLayout = findViewById(ResourceIds.swipeRefresh)
        val panduan = findViewById<RelativeLayout>(ResourceIds.layoutPanduan)
        itemDao = RoomDB.getInstance(applicationContext).mainDAO()

        // The listener receives the payment-code view itself, so the copy takes whatever text it
        // holds at click time, after the server data below has filled it.
        copy.setOnClickListener { v -> onCopyClicked(kodebyr) }
        panel?.setOnClickListener { v -> onCancelClicked() }
        refreshLayout?.setOnRefreshListener { onRefreshTriggered() }
        home.setOnClickListener { v -> onHomeClicked() }

        // perbaikan tampilan
        if ((serevice != "va")) {
            findViewById<TextView>(ResourceIds.textLabelKodeBayar).text = "Kode Pembayaran"
        }

        // tampilan atas kiri
        if ((hmkirim != null)) {
            destination = hmkirim["tujuan"]?.toString()
            productCode = hmkirim["kode_produk"]?.toString()
            productName = (hmkirim["nama_produk"]?.toString())
            totalPrice = hmkirim["total_harga"]?.toString()
            isi_atas_kiri.text = (destination)
            isi_atas_kiri2.text = (productCode)
            isi_atas_kiri3.text = (productName)
            isi_atas_kanan.text = CurrencyFormatter.formatRupiah(totalPrice)
        }

        // tampilan penyedia dan keterangan
        val jsondata = if (stringjson != null) JSONObject(stringjson) else null
        penyedia.text = (jsondata?.getString("nama"))
        val payment = jsondata?.getString("panduan")
        val title = jsondata?.getString("kategori")
        keteranganbill.text = (jsondata?.getString("keterangan"))
        setTitle(title)

        // konfirmasi pembayaran
        val serverdata = if (stringserver != null) JSONObject(stringserver) else null
        val content = serverdata?.getString("response")
        val serverdata2 = gson.fromJson<ResponseKonfirmasiTransaksi>(
            content,
            ResponseKonfirmasiTransaksi::class.java
        )
        expire.text = (serverdata2.expired)
        status_transaksi.text = (serverdata2.status)
        kodebyr.text = (serverdata2.kodeByr)
        refid.text = (serverdata2.trxId)
        admin.text = CurrencyFormatter.formatRupiah(serverdata2.adminEx)
        total.text = CurrencyFormatter.formatRupiah(serverdata2.totalByr)
        panduan.setOnClickListener { v ->
            onPanduanClicked(
                payment
            )
        }

        // Observers are bound to this activity's lifecycle, so responses that arrive after it is
        // destroyed are not delivered here.
        observeViewModel(status_transaksi)
    }

    private fun observeViewModel(statusView: TextView?) {
        // While a request runs, the status text shows "loading..."; when loading ends, the
        // pull-to-refresh spinner is stopped.
        viewModel?.loading?.observe(this) { isLoading ->
            if (isLoading) {
                statusView?.setText("loading...")
            } else {
                refreshLayout?.setRefreshing(false)
            }
        }

        // Only the first entry of data is read. An empty list makes get(0) throw, which lands in
        // the catch and hides both views. A null isTerbayar counts as unpaid.
        viewModel?.status?.observe(this) { response ->
            try {
                val st = gson.fromJson(response, ResponseStatus::class.java)
                statusView?.setText(st?.data?.get(0)?.status)
                val paidStatus = st.data?.get(0)?.isTerbayar ?: false
                if (paidStatus) {
                    footer?.visibility = View.GONE
                    panel?.visibility = View.GONE
                } else {
                    footer?.visibility = View.VISIBLE
                    panel?.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                footer?.visibility = View.GONE
                panel?.visibility = View.GONE
            }
        }

        // An rc of "00" is the success case: the local row is deleted and the activity finishes.
        // The toast shows the server's rd text and RESULT_OK is set whatever the rc value.
        viewModel?.cancel?.observe(this) { response ->
            try {
                val refresh = Intent()
                val st = gson.fromJson(response, ResponseStatus::class.java)
                if ((st.rc == "00")) {
                    // With a null transactionId, the delete is called with an empty string.
                    itemDao?.deleteTransaksi(transactionId ?: "")
                }
                Toast.makeText(this, st.rd, Toast.LENGTH_SHORT).show()
                setResult(RESULT_OK, refresh)
                if ((st.rc == "00")) {
                    finish()
                }
            } catch (e: Exception) {
                Toast.makeText(this, "Gagal membatalkan transaksi", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun onCopyClicked(textNoRek: TextView) {
        copyToClipboard(textNoRek)
    }

    private fun onCancelClicked() {
        cancelPayment(transactionId)
    }

    private fun onRefreshTriggered() {
        checkStatus(transactionId)
    }

    /**
     * Clears the whole task and starts MainActivity fresh, so pressing back afterwards does not
     * return to this screen.
     */
    private fun onHomeClicked() {
        val main = Intent()
        main.setClass(baseContext, MainActivity::class.java)
        main.putExtra("cekservice", false)
        main.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    or Intent.FLAG_ACTIVITY_NO_ANIMATION
        )
        startActivity(main)
        finish()
    }

    /**
     * payment is the "panduan" value from the payment JSON, opened in a Custom Tab whose toolbar
     * uses the app's toolbar colour.
     */
    private fun onPanduanClicked(payment: String?) {
        val builder = CustomTabsIntent.Builder()
        builder.setToolbarColor(ContextCompat.getColor(this, ColorIds.toolbar))
        val customTabLauncher = CustomTabLauncher()
        customTabLauncher.launchUrl(
            this,
            builder.build(),
            Uri.parse(payment),
            false
        )
    }

    /**
     * The id is wrapped in a one-element list, so "idsql" is sent as its bracketed toString form,
     * e.g. "123" becomes "[123]" and null becomes "[null]".
     */
    private fun cancelPayment(idsql: String?) {
        val idsql_arr = ArrayList<String?>()
        idsql_arr.add(idsql)
        // toMutableMap returns a LinkedHashMap, which is a HashMap subclass, so this cast
        // succeeds.
        val params = mapOf(
            "kode_reseller" to session?.getAcUpper(),
            "idsql" to idsql_arr.toString(),
            "perintah" to "cancel",
            "aksi" to "status_apiPay2"
        ).toMutableMap() as HashMap<String, String>
        // The reply arrives through the cancel LiveData observed in observeViewModel.
        viewModel?.cancelTransaction(params, session ?: UserSessionHelper(this))
    }

    /**
     * Same parameter shape as cancelPayment, with "perintah" set to "status"; the reply reaches
     * the status observer.
     */
    private fun checkStatus(idsql: String?) {
        val idsql_arr = ArrayList<String?>()
        idsql_arr.add(idsql)

        val params = mapOf(
            "kode_reseller" to session?.getAcUpper(),
            "idsql" to idsql_arr.toString(),
            "perintah" to "status",
            "aksi" to "status_apiPay2"
        ).toMutableMap() as HashMap<String, String>
        viewModel?.checkStatus(params, session ?: UserSessionHelper(this))
    }

    /**
     * Copies the view's current text as plain text and confirms with a long toast centred on
     * screen.
     */
    fun copyToClipboard(txtView: TextView) {
        val text = txtView.getText().toString()
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("text label", text)
        clipboard.setPrimaryClip(clip)
        val toast = Toast.makeText(this, "disalin", Toast.LENGTH_LONG)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }
}
