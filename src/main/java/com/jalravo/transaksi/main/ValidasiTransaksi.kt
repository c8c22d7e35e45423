/*
 * Confirms a purchase described by intent extras and pays for it either through an online view
 * model or by handing the prepared text to an SMS app. onCreate reads the extras, fills the
 * summary views and registers observers. setupFingerprint then either waits for a fingerprint
 * match or calls processPaymentFlow at once. processPaymentFlow fetches payment methods, or uses a
 * preselected one. The method list is rendered as collapsible category groups of radio options,
 * and pressing pay with a choice made calls submitPayment. The transaction observer then stores a
 * pending Item in Room and opens an instruction screen, shows a dialog, or relaunches the main
 * activity. Fields such as selectedPaymentJson, productJson and the debt values carry state
 * between these steps.
 */
package com.jalravo.transaksi.main

import android.Manifest
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.Gson
import com.jalravo.MainActivity
import com.jalravo.hutang.DebtDataReader
import com.jalravo.koneksi.myDialog
import com.jalravo.transaksi.data.ResponseKonfirmasiTransaksi
import com.jalravo.transaksi.data.ResponseTransaksi
import com.jalravo.transaksi.db.Item
import com.jalravo.transaksi.db.ItemDao
import com.jalravo.transaksi.db.RoomDB
import com.jalravo.utils.AesUtils
import com.jalravo.utils.AppConstants
import com.jalravo.utils.CurrencyFormatter
import com.jalravo.utils.DateUtils
import com.jalravo.utils.ShareHelper
import com.jalravo.utils.UserSessionHelper
import app.dialog.MessageDialog3
import app.payment.PaymentStatusSheet
import app.resources2.DrawableRes
import res.LayoutIds
import app.resources2.ResourceIds
import res.StringIds
import androidx.appcompat.app.AppCompatActivity
import viewmodel.PaymentViewModel
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import org.json.JSONObject

class ValidasiTransaksi : AppCompatActivity() {
    private var productCode: String? = null
    private var productName: String? = null
    private var totalPrice: String? = null
    private var paymentMethodLabel: String? = null
    /**
     * Taken from sentParams and sent as "pin" in submitPayment; it is filtered out of the
     * parameter text stored with a saved Item.
     */
    private var pin: String? = null
    /**
     * JSON text of the chosen payment method. Null means nothing is chosen, so the pay button
     * shows a dialog instead of paying. It is set by a radio click, by the rc "99" response, or
     * from paymentMethodData.
     */
    var selectedPaymentJson: String? = null
    /**
     * The "formats" extra. It is the SMS text in SMS mode, and in online mode it is encrypted into
     * "data", salted and encrypted into "authkey", and hashed into "key".
     */
    private var smsBody: String? = null
    /**
     * Read once from the session. "0" or any value containing "online" (ignoring case) selects the
     * online path; anything else, null included, goes to SMS.
     */
    private var paymentMode: String? = null
    /**
     * A preselected method JSON; when null or blank the method list is fetched from the server
     * instead.
     */
    private var paymentMethodData: String? = null

    /**
     * Defaults to true when the "pindahHalaman" extra is absent; only read on a successful "saldo"
     * transaction to decide whether MainActivity is relaunched.
     */
    var navigateToPage = false
    /**
     * Parsed from selectedPaymentJson inside submitPayment; the result observer reads its
     * "service" to pick the success path.
     */
    var productJson: JSONObject? = null

    // Map / Object
    var sentParams: HashMap<String, String>? = null
    /**
     * Raw text of the most recent method-list response, stored before it is parsed.
     */
    var lastResponse: String? = null

    // View components
    private var fingerprintLayout: LinearLayout? = null

    // Fingerprint & Encryption
    private val keystoreAlias = "jalravoKey"
    private var cipher: Cipher? = null
    private var keyStore: KeyStore? = null
    private var keyGenerator: KeyGenerator? = null
    private var cryptoObject: FingerprintManager.CryptoObject? = null
    private var fingerprintManager: FingerprintManager? = null
    private var keyguardManager: KeyguardManager? = null
    private var authCallback: FingerprintCallback? = null
    /**
     * Created in FingerprintCallback.authenticate and cancelled in onDestroy, so a pending scan
     * stops when the screen goes away.
     */
    var cancellationSignal: CancellationSignal? = null
    /**
     * The radio last recorded as selected; it is unchecked when another checked radio is found,
     * keeping one choice across all categories.
     */
    private var selectedRadio: RadioButton? = null
    private var virtualAccountLayout: LinearLayout? = null
    private var backButton: Button? = null
    private var payButton: Button? = null
    private var resultLayout: LinearLayout? = null
    private var shimmerFirst: ShimmerFrameLayout? = null
    private var shimmerSecond: ShimmerFrameLayout? = null
    private var relativeContainer: RelativeLayout? = null
    private var secondaryLayout: LinearLayout? = null
    private var loadingView: View? = null
    private var itemDao: ItemDao? = null
    private var viewModel: PaymentViewModel? = null

    val gson = Gson()
    var session: UserSessionHelper? = null

    // Hutang
    private var hutangEnabled = false
    /**
     * Filled only by loadHutang when the debt extra is "1"; sent as "bayar" when not blank.
     */
    private var paymentAmount: String? = null
    /**
     * Sent as "pelanggan" with debt payments when not blank.
     */
    private var customerId: String? = null
    private var hutangHelper: DebtDataReader? = null
    /**
     * Target from sentParams "tujuan"; shown in the summary and combined with the product code
     * into the "tujuan" request field.
     */
    private var destination: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_validasi_transaksi)
        session = UserSessionHelper(this)
        paymentMode =session?.onlineMode

        viewModel = ViewModelProvider(this).get(PaymentViewModel::class.java)

        fingerprintLayout = findViewById(ResourceIds.fingerprint_layout)
        resultLayout = findViewById(ResourceIds.result_layout)
        shimmerFirst = findViewById(ResourceIds.shimmer_first)
        shimmerSecond = findViewById(ResourceIds.shimmer_second)
        secondaryLayout = findViewById(ResourceIds.secondary_layout)
        relativeContainer = findViewById(ResourceIds.relative_container)
        loadingView = findViewById(ResourceIds.loading_view)

        val tvDestination = findViewById<TextView>(ResourceIds.destination_text)
        val tvProductCode = findViewById<TextView>(ResourceIds.product_code_text)
        val tvProductName = findViewById<TextView>(ResourceIds.product_name_text)
        val tvPrice = findViewById<TextView>(ResourceIds.price_text)

        shimmerFirst?.visibility = View.GONE
        shimmerSecond?.visibility = View.GONE

        // Extras from the calling screen. A missing "hasmap_kirim" leaves sentParams null, which
        // skips the whole summary block and debt loading.
        smsBody = intent.getStringExtra("formats")
        paymentMethodData = intent.getStringExtra("data_metode_pembayaran")
        navigateToPage = intent.getBooleanExtra("pindahHalaman", true)
        val serializableExtra = intent.getSerializableExtra("hasmap_kirim")
        sentParams = serializableExtra as HashMap<String, String>?

        sentParams?.let {
            destination = it["tujuan"]
            productCode = it["kode_produk"]
            productName = it["nama_produk"]
            totalPrice = it["total_harga"]
            pin = it["pin"]

            totalPrice?.let {
                // Keeps only digits and dots, e.g. "Rp 10.000" becomes "10.000", so the price is
                // formatted and sent without currency text.
                totalPrice = it.replace("[^\\d.]".toRegex(), "")
            }

            tvDestination.text = destination
            tvProductCode.text = productCode
            tvProductName.text = productName
            tvPrice.text = CurrencyFormatter.formatRupiah(totalPrice)

            // Must run before any payment is submitted, since it sets the debt fields that
            // submitPayment reads.
            loadHutang(productCode)
        }

        // Room DAO used by the transaction observer to purge old items, query pending ones and
        // insert new ones.
        itemDao = RoomDB.getInstance(applicationContext).mainDAO()

        // With method choice enabled the screen keeps an action bar titled "Pembayaran"; otherwise
        // the bar is hidden.
        if (session?.isPilihMetodePembayaran == true) {
            setTitle("Pembayaran")
        } else {
            val toolbarController = supportActionBar
            toolbarController?.hide();
        }

        virtualAccountLayout = findViewById(ResourceIds.virtual_account_layout)
        backButton = findViewById(ResourceIds.back_button)
        payButton = findViewById(ResourceIds.pay_button)

        backButton?.setOnClickListener { finish() }
        payButton?.setOnClickListener {
            // A method must be chosen first; otherwise a non-cancelable message dialog is shown
            // and nothing is sent.
            if (selectedPaymentJson != null) {
                continuePayment()
            } else {
                val dialog = MessageDialog3(
                    this,
                    resources.getString(StringIds.payment_method_not_selected),
                    resources.getString(StringIds.dialog_button_label),
                    false
                )
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setCancelable(false)
                dialog.show()
            }
        }

        // Observers are registered before setupFingerprint, which may start the payment flow
        // straight away.
        observeViewModel()
        setupFingerprint()
    }

    private fun setupFingerprint() {
        // Set before anything that can throw, so an exception after fingerprint was chosen does
        // not fall through to processPaymentFlow and skip the scan.
        var fingerprintRequired = false
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (canUseFingerprint()) {
                    fingerprintRequired = true
                    // Show fingerprint controls and authenticate
                    fingerprintLayout?.visibility = View.VISIBLE
                    createFingerprintKey()
                    // If the key or the cipher cannot be prepared, the method returns without
                    // starting payment, leaving the fingerprint layout visible.
                    if (keyStore == null || keyGenerator == null) return
                    if (!initCipher()) return

                    cryptoObject = cipher?.let { FingerprintManager.CryptoObject(it) }
                    authCallback = FingerprintCallback(this)
                    fingerprintManager?.let { fm ->
                        authCallback?.authenticate(fm, cryptoObject)
                    }
                    // Payment now waits for FingerprintCallback.onAuthenticationSucceeded to call
                    // processPaymentFlow.
                    return
                } else {
                    fingerprintLayout?.visibility = View.GONE
                }
            } else {
                fingerprintLayout?.visibility = View.GONE
            }
            // Reached only when fingerprint is not in use, so payment starts immediately.
            processPaymentFlow()
        } catch (ignored: Exception) {
            if (!fingerprintRequired) {
                processPaymentFlow()
            }
        }
    }

    private fun observeViewModel() {
        viewModel?.content?.observe(this, LoadingObserver())
        viewModel?.shimmer?.observe(this, PaymentViewObserver())
        viewModel?.methods?.observe(this, PaymentResponseObserver())
        viewModel?.transaction?.observe(this, TransactionResultObserver())
        // The result layout starts hidden until the content stream reports true.
        resultLayout?.visibility = View.GONE
    }

    private inner class LoadingObserver : Observer<Boolean> {
        override fun onChanged(value: Boolean) {
            updateLoading(value)
        }

        /**
         * True hides the loading view and shows the result layout; false hides only the result
         * layout and leaves the loading view as it was.
         */
        private fun updateLoading(value: Boolean) {
            if (value) {
                loadingView?.visibility = View.GONE
                resultLayout?.visibility = View.VISIBLE
            } else {
                resultLayout?.visibility = View.GONE
            }
        }
    }

    private inner class PaymentViewObserver : Observer<Boolean> {
        override fun onChanged(value: Boolean) {
            updatePaymentViews(value)
        }

        /**
         * True swaps the content for both shimmer placeholders; false hides the placeholders and
         * shows the content again.
         */
        private fun updatePaymentViews(value: Boolean) {
            if (value) {
                loadingView?.visibility = View.GONE

                shimmerFirst?.visibility = View.VISIBLE
                shimmerSecond?.visibility = View.VISIBLE
                secondaryLayout?.visibility = View.GONE
                relativeContainer?.visibility = View.GONE

            } else {
                shimmerFirst?.visibility = View.GONE
                shimmerSecond?.visibility = View.GONE

                secondaryLayout?.visibility = View.VISIBLE
                relativeContainer?.visibility = View.VISIBLE
            }
        }
    }

    private inner class PaymentResponseObserver : Observer<String?> {
        override fun onChanged(s: String?) {
            handleResponse(s)
        }

        /**
         * Turns the method-list response into grouped radio options. A non-"00" code either
         * auto-submits the first method or shows an error dialog, and any parse failure shows the
         * same dialog.
         */
        private fun handleResponse(response: String?) {
            lastResponse = response
            try {
                val root = JSONObject(response)
                val rc = root.getString("rc")

                // Every category is counted first, because the count later decides how its group
                // is displayed.
                if (rc == "00") {
                    val dataArray = root.getJSONArray("data")
                    val saldoList = mutableListOf<JSONObject>()
                    val qrisList = mutableListOf<JSONObject>()
                    val dompetList = mutableListOf<JSONObject>()
                    val grouped = HashMap<String, MutableList<JSONObject>>()
                    val categoryCounts = HashMap<String, Int>()

                    for (i in 0 until dataArray.length()) {
                        val item = dataArray.getJSONObject(i)
                        val kategori = item.getString("kategori")

                        // Hitung jumlah kategori
                        val count = (categoryCounts[kategori] ?: 0) + 1
                        categoryCounts[kategori] = count

                        // Three named categories keep server order in fixed lists. All others are
                        // grouped in a HashMap, so the order between those groups follows map
                        // iteration, not the response.
                        when (kategori) {
                            "Saldo" -> saldoList.add(item)
                            "Saldo Dompet" -> dompetList.add(item)
                            "QRIS" -> qrisList.add(item)
                            else -> grouped.getOrPut(kategori) { mutableListOf() }.add(item)
                        }
                    }

                    for ((_, value) in grouped) {
                        // Items inside each other group are sorted by ascending "posisi"; a
                        // missing "posisi" throws and lands in the catch dialog.
                        if (value.size > 1) value.sortWith(PosisiComparator())
                    }

                    // Display order is Saldo, then QRIS, then Saldo Dompet, then the other groups.
                    val finalList = mutableListOf<JSONObject>()
                    finalList.addAll(saldoList)
                    finalList.addAll(qrisList)
                    finalList.addAll(dompetList)
                    for ((_, value) in grouped) {
                        finalList.addAll(value)
                    }

                    // Tampilkan dengan urutan
                    val renderedCategories = mutableSetOf<String>()
                    virtualAccountLayout!!.removeAllViews()
                    for (item in finalList) {
                        val kategori = item.getString("kategori")
                        // Each category is rendered once, at its first appearance;
                        // addCategoryItems collects its items from the whole list. For one "QRIS"
                        // item and two "Bank" items, QRIS renders with count 1 (header hidden),
                        // then Bank with count 2 (header shown, expanded).
                        if (kategori !in renderedCategories) {
                            renderedCategories.add(kategori)
                            addCategoryItems(
                                virtualAccountLayout!!,
                                kategori,
                                finalList,
                                categoryCounts[kategori] ?: 0
                            )
                        }
                    }

                } else if (rc == "99") {
                    // No choice is offered here: the first data element becomes the selected
                    // method and is submitted directly while the loading view shows.
                    val firstData = root.getJSONArray("data").get(0)
                    loadingView?.visibility = View.VISIBLE
                    selectedPaymentJson = firstData.toString()
                    submitPayment()
                } else {
                    val dialog = MessageDialog3(
                        this@ValidasiTransaksi,
                        resources.getString(StringIds.kesalahan_josn),
                        resources.getString(StringIds.dialog_button_label),
                        true
                    )
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setCancelable(false)
                    dialog.show()
                }
            } catch (e: Exception) {
                // Missing keys, malformed or null text all end here with the same error dialog.
                val dialog = MessageDialog3(
                    this@ValidasiTransaksi,
                    resources.getString(StringIds.kesalahan_josn),
                    resources.getString(StringIds.dialog_button_label),
                    true
                )
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setCancelable(false)
                dialog.show()
            }
        }
    }






    private inner class TransactionResultObserver : Observer<String?> {
        override fun onChanged(s: String?) {
            handleTransactionResult(s)
        }

        /**
         * Routes the submit response by its "rc". "03" shows a pending-payment sheet or a dialog,
         * "00" finishes the purchase, and other codes show the "rd" message. Any exception closes
         * the screen.
         */
        private fun handleTransactionResult(response: String?) {
            try {
                // Parsed twice: Gson gives rc and rd, while org.json is used for the nested
                // "produk" and "response" fields.
                val res = gson.fromJson(response, ResponseTransaksi::class.java)
               var  jsonObject: JSONObject? = null
                if (response != null) {
                     jsonObject = JSONObject(response)
                }

                    if( res.rc == "03" ){
                        // The loading view is left visible, so the sheet or dialog shown next is
                        // the only way forward.
                        loadingView?.visibility = View.VISIBLE

                        // Purge runs before the query. It is passed a time one hour before now,
                        // the query gets the current time, and new items are saved with a time six
                        // hours ahead.
                        itemDao?.deleteTransaksiKadaluarsa(DateUtils.formatIsoDateTimePlusHours(-1))
                        val pendingTransaksi = itemDao?.getAllItems(DateUtils.formatIsoDateTimePlusHours(0))
                        if (pendingTransaksi != null && pendingTransaksi.isNotEmpty()) {
                            val bottomSheetFragment = PaymentStatusSheet("${res.rd}")
                            // Dismissing the pending-payment sheet finishes this activity.
                            bottomSheetFragment.setDismissCallback(DismissFinisher(this@ValidasiTransaksi))
                            bottomSheetFragment.show(
                                supportFragmentManager,
                                "BottomSheetPendingPayment"
                            )
                            return
                        } else {
                            val dialog = MessageDialog3(
                                this@ValidasiTransaksi,
                                res.rd ?: "",
                                resources.getString(StringIds.dialog_button_label),
                                true
                            )
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                            dialog.setCancelable(false)
                            dialog.show()
                        }

                        return
                    }
                    else if (res.rc == "00") {
                        // The service comes from the selected method JSON, not from the response.
                        val service = productJson?.getString("service")

                        if (service == "saldo") {
                            // For "saldo", MainActivity is relaunched with a cleared task only
                            // when navigateToPage is true; the screen finishes either way.
                            if (navigateToPage) {
                                val saldoIntent = Intent()
                                    .setClass(
                                        baseContext,
                                        MainActivity::class.java
                                    )
                                saldoIntent.putExtra("cekservice", true)
                                saldoIntent.addFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                                            Intent.FLAG_ACTIVITY_NO_ANIMATION or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                )
                                startActivity(saldoIntent)
                            }
                        } else {
                            // getInt and getString throw on missing keys, and the catch then
                            // finishes the screen without storing or navigating.
                            val produk = jsonObject?.getJSONObject("produk")
                            val kode = produk?.getString("idsql")
                            val harga = produk?.getInt("harga")
                            val gangguan = produk?.getInt("gangguan")
                            val nama = produk?.getString("nama")
                            val status = produk?.getString("status")
                            val tujuan = produk?.getString("tujuan")
                            val ket = produk?.getString("keterangan")
                            val img = produk?.getString("img")

                            if (service != "saldo") {
                                val jsonResponse =
                                    if (response != null) JSONObject(response) else null
                                // "response" is a JSON string inside the response; its parsed
                                // totalByr is stored as the amount, converted to Int.
                                val responseBody = jsonResponse?.getString("response")
                                val respon = gson.fromJson(responseBody,
                                    ResponseKonfirmasiTransaksi::class.java
                                )
                                val item = Item(
                                    0,
                                    service ?: "",
                                    kode ?: "",
                                    session?.acUpper ?:"",
                                    nama ?: "",
                                    respon.totalByr?.toInt() ?: 0,
                                    gangguan ?: 0,
                                    tujuan ?: "",
                                    ket ?: "",
                                    img ?: "",
                                    status ?: "",
                                    response!!,
                                    "$productJson",
                                    "${sentParams?.filterKeys { it != "pin" }}",
                                    DateUtils.formatIsoDateTimePlusHours(6)
                                )
                                itemDao?.insertItem(item)
                            }
                            if (service == "saldo") {
                                showToast((res.rd ?: ""))
                            } else {
                                // QRIS gets its own instruction screen; every other service uses
                                // the general one, and both receive the raw response, method JSON
                                // and params.
                                val intent: Intent = if (service == "qris") {
                                    Intent(this@ValidasiTransaksi, IntruksiPembayaranQRIS::class.java)
                                } else {
                                    Intent(this@ValidasiTransaksi, IntruksiPembayaranGlobal::class.java)
                                }
                                intent.putExtra("service", service)
                                intent.putExtra("response", response)
                                intent.putExtra("json_pembayaran", "$productJson")
                                intent.putExtra("hasmap_kirim", sentParams)
                                intent.putExtra("idsql", kode)
                                startActivity(intent)
                            }
                        }
                        // Runs after every "00" outcome, so this screen closes whether it
                        // navigated or not.
                        finish()
                    }
                    else {
                        val dialog = MessageDialog3(
                            this@ValidasiTransaksi,
                            res.rd ?: resources.getString(StringIds.kesalahan_josn),
                            resources.getString(StringIds.dialog_button_label),
                            true
                        )
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        dialog.setCancelable(false)
                        dialog.show()
                    }


            } catch (ignored: Exception) {
                // Any parse or database error closes the screen without a message.
                finish() 
            }
        }
    }

    private inner class DismissFinisher(private val transaksi: ValidasiTransaksi) :
        PaymentStatusSheet.DismissListener {
        override fun onDismiss() {
            transaksi.finish()
        }
    }

    /**
     * Adds a header and a vertical child layout for one category. The item count sets the initial
     * state: 1 hides the header and shows the items; 2 shows both expanded; 3 starts collapsed
     * with the expand icon; any other count starts expanded.
     */
    private fun addCategoryItems(
        container: LinearLayout,
        kategori: String?,
        allItems: List<JSONObject>,
        count: Int
    ) {
        val inflater = LayoutInflater.from(this)

        val headerView = inflater.inflate(LayoutIds.item_payment_category, container, false)
        val categoryTitle = headerView.findViewById<TextView>(ResourceIds.category_title)
        val iconCollapse = headerView.findViewById<ImageView>(ResourceIds.category_icon)

        categoryTitle.text = kategori
        // Only a count of 3 starts with the expand icon, matching the collapsed state set below.
        iconCollapse.setImageResource(if (count == 3) DrawableRes.ic_expand else DrawableRes.ic_collapse)
        container.addView(headerView)

        val childLayout = LinearLayout(this)
        childLayout.orientation = LinearLayout.VERTICAL

        // Scans the whole list for this category, so each category costs one pass over all items.
        for (item in allItems) {
            if (item.getString("kategori") == kategori) {
                addPaymentOption(childLayout, item)
            }
        }

        when (count) {
            1 -> {
                childLayout.visibility = View.VISIBLE
                categoryTitle.visibility = View.GONE
                iconCollapse.visibility = View.GONE
            }
            2 -> {
                childLayout.visibility = View.VISIBLE
                categoryTitle.visibility = View.VISIBLE
                iconCollapse.visibility = View.VISIBLE
            }
            3 -> {
                childLayout.visibility = View.GONE
                categoryTitle.visibility = View.VISIBLE
                iconCollapse.visibility = View.VISIBLE
            }
            else -> {
                childLayout.visibility = View.VISIBLE
                categoryTitle.visibility = View.VISIBLE
                iconCollapse.visibility = View.VISIBLE
            }
        }

        // Tapping the header toggles the items and swaps the icon to match.
        headerView.setOnClickListener {
            if (childLayout.visibility == View.VISIBLE) {
                childLayout.visibility = View.GONE
                iconCollapse.setImageResource(DrawableRes.ic_expand)
            } else {
                childLayout.visibility = View.VISIBLE
                iconCollapse.setImageResource(DrawableRes.ic_collapse)
            }
        }

        container.addView(childLayout)
    }

    /**
     * Inflates one option row. The radio's tag holds the full method JSON, which becomes
     * selectedPaymentJson when clicked.
     */
    private fun addPaymentOption(container: LinearLayout, item: JSONObject) {
        val inflater = LayoutInflater.from(this)
        val optionView = inflater.inflate(LayoutIds.item_payment_option, container, false)

        val iconImage = optionView.findViewById<ImageView>(ResourceIds.option_icon)
        val title = optionView.findViewById<TextView>(ResourceIds.option_title)
        val description = optionView.findViewById<TextView>(ResourceIds.option_description)
        val radioButton = optionView.findViewById<RadioButton>(ResourceIds.option_radio)

        title.text = item.getString("nama")
        description.text = item.getString("keterangan")

        val imageUrl = item.getString("img")
        radioButton.tag = item.toString()

        Glide.with(this).load(imageUrl).into(iconImage)

        radioButton.setOnClickListener {
            // Scans this category's rows that are RelativeLayouts. Each checked radio found
            // becomes selectedRadio after the previous one is unchecked, so a choice in one
            // category clears the other.
            for (i in 0 until container.childCount) {
                val child = container.getChildAt(i)
                if (child is RelativeLayout) {
                    val rb = child.findViewById<RadioButton>(ResourceIds.option_radio)
                    if (rb.isChecked) {
                        selectedRadio?.isChecked = false
                        selectedRadio = rb
                    }
                }
            }
            // The label is sent as "service" in submitPayment, but the later "service" entry there
            // replaces it.
            paymentMethodLabel = radioButton.text.toString()
            selectedPaymentJson = radioButton.tag.toString()
        }

        container.addView(optionView)
    }

    /**
     * Sorts by ascending integer "posisi"; a missing key throws JSONException.
     */
    class PosisiComparator : Comparator<JSONObject> {
        override fun compare(o1: JSONObject, o2: JSONObject): Int {
            return o1.getInt("posisi").compareTo(o2.getInt("posisi"))
        }
    }



    /**
     * Holds the activity directly and drives it: a successful scan calls processPaymentFlow, while
     * errors, failures and help only show a toast.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    class FingerprintCallback(private val activity: ValidasiTransaksi) :
        FingerprintManager.AuthenticationCallback() {
        fun authenticate(fingerprintManager: FingerprintManager, cryptoObject: FingerprintManager.CryptoObject?) {
            // The signal is created before the permission check, so onDestroy always has one to
            // cancel once this runs.
            activity.cancellationSignal = CancellationSignal()
            if (ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.USE_FINGERPRINT
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Without the permission no scan starts and payment never proceeds from this
                // screen.
                return
            }
            fingerprintManager.authenticate(
                cryptoObject,
                activity.cancellationSignal,
                0,
                this,
                null
            )
        }

        /**
         * Errors, failures and help only show a toast; none of them restarts the scan or starts
         * payment.
         */
        override fun onAuthenticationError(errMsgId: Int, errString: CharSequence?) {
            Toast.makeText(activity, "Authentication error\n$errString", Toast.LENGTH_LONG).show()
        }

        override fun onAuthenticationFailed() {
            Toast.makeText(activity, "Authentication failed", Toast.LENGTH_LONG).show()
        }

        override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence?) {
            Toast.makeText(activity, "Authentication help\n$helpString", Toast.LENGTH_LONG).show()
        }

        override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
            Toast.makeText(activity, "Memproses Transaksi!", Toast.LENGTH_LONG).show()
            ShareHelper.shareTextWithContext(
                "Transaksi Sidik Benar",
                "Sidik Jari Cocok",
                "Transaksi Sidikjari", activity
            )
            // Payment starts only here when fingerprint is required.
            activity.processPaymentFlow()
        }
    }

    private fun showToast(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Public so FingerprintCallback can call it. It hides the fingerprint layout, then fetches
     * methods, submits a preselected method, or sends by SMS according to paymentMode.
     */
    fun processPaymentFlow() {
        fingerprintLayout?.visibility = View.GONE

        if (paymentMode == "0" || paymentMode?.contains("online", ignoreCase = true) == true) {
            if (paymentMethodData.isNullOrBlank()) {
                // Null values are possible: kode_reseller can be null, and templates turn a null
                // productCode into the text "null".
                val params: MutableMap<String, String?> = LinkedHashMap()
                params["kode_reseller"] = session?.acUpper
                params["kode_produk"] = "$productCode"
                params["is_metode_pembayaran"] = "${session?.isPilihMetodePembayaran}"
                params["total_harga"] = "$totalPrice"
                // Falls back to a new session helper when the field is null.
                viewModel?.loadPaymentMethods(params as HashMap<String, String>, session ?: UserSessionHelper(applicationContext))
            } else {
                // A preselected method skips the list and is submitted right away.
                selectedPaymentJson = paymentMethodData
                submitPayment()
            }
        } else {
            sendPaymentBySms()
        }
    }

    /**
     * Builds and sends the online payment request. Requires selectedPaymentJson to be JSON with
     * "kode", "service" and "nama", or JSONObject/getString throw here.
     */
    private fun submitPayment() {
        val a = session?.ac
        val f = session?.fb

        // Kombinasi form dasar
        val form = mutableMapOf(
            "aksi" to AppConstants.paymentApi2,
            "data" to AesUtils.encryptWithStoredKey(this, smsBody),
            "authkey" to AesUtils.encryptWithStoredKey(this, session?.getSaltedFr(smsBody) ?: ""),
            "key" to (session?.sha1Hash(smsBody) ?: ""),
            "a" to (a ?: ""),
            "f" to (f ?: ""),
            "kode_produk" to (productCode ?: ""),
            "mode" to (paymentMode ?: ""),
            "harga_jual" to (totalPrice ?: ""),
            "pin" to (pin ?: "")
        )

        // Tambahan jika pakai hutang
        if (hutangEnabled) {
            // Debt fields are added only when loadHutang enabled them; blank amount or customer
            // values are left out.
            form["hutang"] = "1"
            paymentAmount?.let {
                if (it.isNotBlank()) form["bayar"] = it
            }
            customerId?.let {
                if (it.isNotBlank()) form["pelanggan"] = it
            }
        }

        // Tambahan dari JSON metode pembayaran dan user
        productJson = JSONObject(selectedPaymentJson)
        // Kotlin mapOf keeps the last value for a repeated key, so "service" is the method JSON's
        // service, not paymentMethodLabel. "tujuan" joins code and target, e.g. "X-Y".
        val additionalParams = mapOf(
            "kode_reseller" to session?.acUpper,
            "service" to paymentMethodLabel,
            "tujuan" to "$productCode-$destination",
            "kode" to productJson?.getString("kode"),
            "service" to productJson?.getString("service"),
            "nama_bank" to productJson?.getString("nama"),
            "pengirim" to  "demowallet",

            )

        // Map addition lets additionalParams win on shared keys, though the two maps share none.
        val finalParams = (form + additionalParams).toMutableMap() as HashMap<String, String>
        viewModel?.submitPayment(finalParams, session!!)
    }

    /**
     * Sends smsBody through an SMS app to the session server number, or the SMS center number when
     * that is null, then closes this screen.
     */
    private fun sendPaymentBySms() {
        var destination = session?.getServer()
        if (destination == null) {
            destination = session?.smsCenterNumber
        }
        try {
            val smsUri = Uri.parse("smsto:$destination")
            startActivity(Intent(Intent.ACTION_SENDTO, smsUri).apply {
                putExtra("sms_body", smsBody)
            })
            // Finishes in both branches, so the screen never stays open after the SMS attempt.
            finish()
        } catch (e: Exception) {
            // Reached when no app can handle the smsto intent; a dialog activity shows the SMS
            // failure message instead.
            val fallbackIntent = Intent().setClass(this, myDialog::class.java)
            fallbackIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            fallbackIntent.putExtra("kirim", "Tidak dapat memproses transaksi dengan mode SMS")
            startActivity(fallbackIntent)
            finish()
        }
    }

    /**
     * Same mode test as processPaymentFlow, but a method is already chosen, so the list fetch is
     * skipped.
     */
    private fun continuePayment() {
        val mode = paymentMode
        if (mode == "0" || mode?.contains("online", ignoreCase = true) == true) {
            submitPayment()
        } else {
            sendPaymentBySms()
        }
    }

    /**
     * True only on API N or later when the fingerprint manager exists, hardware is detected, a
     * fingerprint is enrolled, the keyguard is secure and the session enables fingerprint
     * payments. For example, hardware with no enrolled finger gives false and payment starts
     * without a scan.
     */
    private fun canUseFingerprint(): Boolean {
        return try {
            val fingerprintSession = UserSessionHelper(this)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
                fingerprintManager =
                    getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager
                return if (null == fingerprintManager) {
                    false
                } else if (null == fingerprintManager || fingerprintManager!!.isHardwareDetected) {
                    if (null != fingerprintManager && !fingerprintManager!!.hasEnrolledFingerprints()) {
                        false
                    } else {
                        if (null != keyguardManager && !keyguardManager!!.isKeyguardSecure) {
                            false
                        } else {
                            fingerprintSession.isTransaksiSidikJari
                        }
                    }
                } else {
                    false
                }
            }
            // Reached below API N; any exception, such as a null system service cast, also gives
            // false.
            false
        } catch (ignored: Exception) {
            false
        }
    }

    /**
     * Enables debt payment only when the "hutang_status" extra equals "1", ignoring case. The flag
     * is set last, so an exception while reading leaves debt mode off.
     */
    private fun loadHutang(code: String?) {
        try {
            val hutangStatus = intent.getStringExtra("hutang_status")
            if (hutangStatus != null && hutangStatus.equals("1", ignoreCase = true)) {
                hutangHelper = DebtDataReader()
                paymentAmount = hutangHelper?.readReceivedAmount(code)
                customerId = hutangHelper?.readCustomerId()
                hutangEnabled = true
            }
        } catch (ignored: Exception) {
            "$ignored!"
        }
    }

    /**
     * Generates an AES/CBC/PKCS7 key under the alias that needs user authentication to use.
     * Exceptions are swallowed, so the null check in setupFingerprint only catches failures before
     * the instances are assigned.
     */
    private fun createFingerprintKey() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                keyStore = KeyStore.getInstance("AndroidKeyStore")
                keyGenerator =
                    KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
                keyStore?.load(null)
                keyGenerator?.init(
                    KeyGenParameterSpec.Builder(
                        keystoreAlias,
                        KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                    )
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build()
                )
                keyGenerator?.generateKey()
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Loads the stored key and initialises the cipher in mode 1, which is Cipher.ENCRYPT_MODE.
     * Returns false when the key is missing, the cast fails, init throws, or the API is below N.
     */
    fun initCipher(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                cipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7
                )
            } catch (ignored: Exception) {
            }
            return try {
                val store = KeyStore.getInstance("AndroidKeyStore")
                store.load(null)
                val key = store.getKey(keystoreAlias, null) as SecretKey
                cipher?.init(
                    1,
                    key
                )
                true
            } catch (ignored: Exception) {
                false
            }
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Finishes only for request code 2 with RESULT_OK; other results leave the screen open.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            finish()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Stops a pending fingerprint scan so its callback does not run after the activity is
            // gone.
            cancellationSignal?.cancel()
        }
    }

}
