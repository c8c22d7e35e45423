/*
 * Shows the QRIS balance and a paged list of balance movements for the current calendar month.
 * onCreate wires up the views, subscribes to the view model's two LiveData streams, then requests
 * the balance and the first page. The results come back through observeData, not as return values.
 * The paging state (page, loading, endReached and rows) is shared by the scroll listener,
 * requestMutasi and the list observer: a request sets loading, and the observer clears it and
 * advances page. The balance response also supplies the URL that the link button opens.
 */
package com.jalravo.qris_static

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.jalravo.qris_static.data.Datalist
import com.jalravo.qris_static.data.ResponseListQRIS
import com.jalravo.qris_static.data.ResponseQRIS
import com.jalravo.utils.CurrencyFormatter
import com.jalravo.utils.UserSessionHelper

import androidx.appcompat.app.AppCompatActivity

import adapter.QrisMutasiAdapter

import viewmodel.QrisViewModel

import res.LayoutIds
import app.resources2.ResourceIds

class MutasiSaldoQRIS : AppCompatActivity() {

    private var viewModel: QrisViewModel? = null
    private var session: UserSessionHelper? = null

    var saldoText: TextView? = null
    var periodText: TextView? = null
    private var linkButton: TextView? = null
    var recyclerView: RecyclerView? = null

    /**
     * Zero-based page number sent with each list request; it advances only after a successful
     * page.
     */
    private var page = 0
    private var loading = false
    private var endReached = false
    private val rows = ArrayList<Datalist>()
    val gson = Gson()
    /**
     * Both bounds are fixed when the activity is created, so the range stays on that month for the
     * activity's whole lifetime. monthBoundary reads no fields, so it can run during field
     * initialization.
     */
    private var startDate = monthBoundary(false)
    private var endDate = monthBoundary(true)
    var linkQr: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_mutasi_saldo_qris)
        viewModel = ViewModelProvider(this).get(QrisViewModel::class.java)
        setupActionBar()

        session = UserSessionHelper(this)

        saldoText = findViewById(ResourceIds.saldo_qris)
        periodText = findViewById(ResourceIds.periode)
        linkButton = findViewById(ResourceIds.link_qr)
        recyclerView = findViewById(ResourceIds.rv_mutasi)
        val btnTukarSaldo = findViewById<Button>(ResourceIds.btn_tukar_saldo)

        recyclerView?.layoutManager = LinearLayoutManager(this)

        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager =
                    recyclerView.layoutManager as LinearLayoutManager
                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                // Request more rows when the end of the list is reached
                if (!loading && !endReached &&
                    (visibleItemCount + firstVisibleItem) >= totalItemCount &&
                    firstVisibleItem >= 0 && totalItemCount >= 5
                ) {
                    requestMutasi()
                }
            }
        })

        btnTukarSaldo.setOnClickListener {
            startActivity(Intent(this, TukarSaldoQRIS::class.java))
        }

        linkButton?.setOnClickListener {
            if (linkQr.isEmpty()) return@setOnClickListener
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(linkQr))
            val packageManager: PackageManager = this.packageManager
            // Lists the activities that can open the URL, so Chrome is pinned only when it is one
            // of them; otherwise the system picks the handler.
            val list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            // Open the link in Chrome when it can handle it
            val chromeInstalled = list.any { it.activityInfo.packageName == "com.android.chrome" }
            if (chromeInstalled) {
                intent.setPackage("com.android.chrome")
            }
            startActivity(intent)
        }

        // Subscribes first, then requests the balance and page 0; both results arrive through
        // these observers.
        observeData()
        requestSaldo()
        requestMutasi()
    }

    private fun requestSaldo() {
        val acUpper = session?.acUpper ?: ""
        val params = hashMapOf(
            "aksi" to "saldo_qris",
            "tgl_mulai" to startDate,
            "tgl_selesai" to endDate,
            "a" to acUpper
        )
        session?.let { viewModel?.fetchSaldo(params, it) }
    }

    private fun requestMutasi() {
        loading = true
        val acUpper = session?.acUpper ?: ""
        val params = hashMapOf(
            "aksi" to "list_mutasi_saldo_qris",
            "tgl_mulai" to startDate,
            "tgl_selesai" to endDate,
            "page" to page.toString(),
            "a" to acUpper
        )
        session?.let { viewModel?.fetchMutasi(params, it) }
    }

    private fun observeData() {
        viewModel?.mutasiLiveData?.observe(this) { json ->
            val response = gson.fromJson(json, ResponseListQRIS::class.java)
            // loading is cleared even when rc is not 00. In that case page stays the same, so the
            // next scroll to the end requests the same page again.
            if (response.rc == "00") {
                // Each page is added below the rows already shown; an empty page ends the list.
                rows.addAll(response.data)
                page++
                endReached = response.data.isEmpty()
                // The adapter is created on the first successful page and only notified of changes
                // for later pages.
                if (recyclerView?.adapter == null) recyclerView?.adapter = QrisMutasiAdapter(rows)
                else recyclerView?.adapter?.notifyDataSetChanged()
            }
            loading = false
        }

        viewModel?.saldoLiveData?.observe(this) { json ->
            val response = gson.fromJson(json, ResponseQRIS::class.java)
            if (response.rc == "00") {
                val saldo = response.data?.saldoQris
                val formatted = CurrencyFormatter.formatRupiah(saldo.toString())
                saldoText?.text = formatted
                periodText?.text = response.data?.periode.toString()
                // Stays empty when the response has no link, which makes the link button do
                // nothing.
                linkQr = response.data?.linkQr?.toString() ?: ""
            }
        }
    }


    /**
     * Sets the day to 1, or to the month's actual maximum when last is true (30 for a 30-day
     * month), then formats the date as yyyy-MM-dd. Locale.US keeps the digits in ASCII.
     */
    private fun monthBoundary(last: Boolean): String {
        val cal = Calendar.getInstance()
        cal.set(Calendar.DAY_OF_MONTH, if (last) cal.getActualMaximum(Calendar.DAY_OF_MONTH) else 1)
        return SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.time)
    }

    private fun setupActionBar() {
        setTitle("Mutasi Saldo QRIS")
        this.supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation goes through the back dispatcher, so it behaves the same as pressing Back.
        onBackPressedDispatcher.onBackPressed()
        return true
    }
}
