/*
 * Runs a purchase screen for a product whose amount the user types freely. The screen collects a
 * target, a nominal and a PIN, turns them into a transaction format string, and starts
 * ValidasiTransaksi or other screens with it. onCreate reads intent extras, binds views and asks
 * ProductCheckViewModel for product detail. The observers then fill the limits, codes, price
 * difference and product chips. Text watchers reformat the input, recompute the total, filter
 * history suggestions and decide whether the last check result stays visible. The click handlers
 * share paramMap, kodeTransaksi, maxTrx/minTrx and paymentData, and the pay flow only proceeds
 * once paymentData is set.
 */
package com.jalravo.produk_denom_bebas

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.provider.ContactsContract
import android.text.Editable
import android.text.Html
import android.text.InputFilter
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cekdata.ProductAdapter
import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexboxLayout
import com.google.gson.Gson
import com.jalravo.R
import com.jalravo.hutang.DebtPaymentView
import com.jalravo.menu_schedule.aksiShedule
import com.jalravo.produk_denom_bebas.model.ModelCustomProdukDetail
import com.jalravo.produk_denom_bebas.model.modelCoustomProdukCekDataRespon
import com.jalravo.transaksi.data.DataMetodePembayaran
import com.jalravo.transaksi.main.ValidasiTransaksi
import com.jalravo.utils.ContactNameResolver
import com.jalravo.utils.CurrencyFormatter
import com.jalravo.utils.DateUtils
import com.jalravo.utils.ListViewHeightUtils
import com.jalravo.utils.MessageTemplate
import com.jalravo.utils.UserSessionHelper
import app.database.DatabaseHelper
import app.dialog.ErrorDialog
import app.dialog.InfoDialog
import app.dialog.MessageDialog3
import app.dialog.ProductIssueDialog
import app.dialog.SaveFavoriteDialog
import app.listener.PaymentMethodListener
import org.json.JSONObject
import app.payment2.PaymentMethodSheet
import app.permission.PermissionRationaleDialog
import produk.ProductItemHolder
import suggestion.SuggestionAdapter
import app.order.LocalStore
import app.order.OrderHolder
import app.product.ProductCheckViewModel
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

/**
 * Implements PaymentMethodListener so PaymentMethodSheet, which receives this activity, can report
 * the chosen method back through onMethodSelected.
 */
class AksiNominalBebas : AppCompatActivity(), PaymentMethodListener {
    /**
     * Refers only to the last ProductItemHolder created in observeProductDetail. resetProductItem
     * clears the selection on that holder alone.
     */
    var productItem: ProductItemHolder? = null
    /**
     * Created first thing in onCreate. It serves the history count in getNominalValue, inserts in
     * saveHistory and the suggestion list.
     */
    private var productDb: DatabaseHelper? = null

    /**
     * Set by setNominalAndUpdate. afterTextChanged compares it with the typed digits to decide
     * whether the chip selection no longer matches the field.
     */
    var formattedNominal: String? = null
        private set

    /**
     * Price difference from product detail, added to the nominal in updateTotal. It is parsed with
     * toInt, so anything but a plain integer makes updateTotal stop inside its catch.
     */
    var selisihHarga: String? = null
    private var homeMenu: String? = null
    private var groupName: String? = null
    /**
     * Taken from data.kodeCek. onCekClick routes codes starting with "URL" to the view model and
     * uses any other code as the prefix of the check format. An empty value hides centerButton.
     */
    var kodeProduk: String? = null
    private var tujuan: String? = null
    var nominalDigits: String? = null
    var nominalRaw: String? = null
    private var keteranganProductNew: String? = null
    private var formatTrx: String? = null
    /**
     * Formatted text of the limits, shown in infoView. The length of maxTrxLimit, separators
     * included, becomes the nominal field's length filter.
     */
    var maxTrxLimit: String? = null
    var minTrxLimit: String? = null
    /**
     * Integer limits used by updateTotal and onPayClick. Both start at 0, so before product detail
     * arrives any nonzero nominal counts as out of range.
     */
    var maxTrx = 0
    var minTrx = 0
    private var judul: String? = null
    /**
     * Filled from the extra key "isSrotcut", spelled as it is. The sender has to use the same key.
     */
    private var isShortcut = false
    /**
     * Appended after the description in the note column written by saveHistory.
     */
    private var favoriteNote: String? = null
    /**
     * Created in initHelpers. fill(...) writes the format, target and code into transactionHelper,
     * whose getTemplate result is then kept in productCache.
     */
    private var trackingHelper: LocalStore? = null
    private var transactionHelper: OrderHolder? = null

    /**
     * Template produced after each fill. isFilled(formatTrx) decides whether its full, no-PIN or
     * no-code message replaces the hand-built dotted format.
     */
    private var productCache: MessageTemplate? = null

    var centerButton: View? = null
    private var viewModel: ProductCheckViewModel? = null
    /**
     * Set from product detail and null until it arrives. Pay, confirm, schedule and voucher
     * handlers read it through kodeTransaksiText.
     */
    var kodeTransaksi: String? = null
    var maxTrxText: String? = null
    var minTrxText: String? = null
    /**
     * Becomes true when detail reports "0 POIN". While it is true, updateTotal keeps poinView
     * hidden even for an in-range nominal.
     */
    var pointsVisible: Boolean = false
    /**
     * When true, openValidasi shows the blocked-transaction dialog instead of starting
     * ValidasiTransaksi.
     */
    private var isBlocked: Boolean = false
    /**
     * Looks up a contact name for the typed target. The name is shown in keteranganView.
     */
    val keteranganHelper = ContactNameResolver()

    /**
     * Receives the transaction code and the computed total as its default nominal, and is bound to
     * tujuanEdit. Its checked flag, together with DebtPaymentView.debtCache, decides the
     * hutang_status extra.
     */
    val hutangManager = DebtPaymentView()

    /**
     * Parameters handed to PaymentMethodSheet and to ValidasiTransaksi. onPayClick, onCekClick and
     * onMethodSelected write into it and nothing clears it, so keys from an earlier action stay
     * until overwritten.
     */
    private var paramMap = HashMap<String, String>()
    /**
     * Filled from viewModel.getFilterParams after a successful check. updateDetailVisibility
     * compares its "Tujuan" and "Nominal" entries with the fields, and putAll overwrites
     * same-named keys.
     */
    val detailParams = HashMap<String, String>()
    /**
     * JSON of the chosen payment method. While it is null, onPayClick opens the method sheet
     * instead of proceeding, and onKodeClick resets it to force a new choice.
     */
    private var paymentData: String? = null

    /**
     * One-shot flag. Code that sets the target text itself sets it to false so the next
     * onTextChanged skips suggestion filtering, and the watcher sets it back to true after every
     * change.
     */
    var suggestionEnabled = true
    var searchEnabled = true

    /**
     * Receives the row count from the adapter's filter callback. With matches it shows the list
     * and card and sizes the list height to that many rows, and a sizing failure is ignored so the
     * list stays visible.
     */
    private fun showSuggestionVisibility(count: Int) {
        if (count > 0) {
            suggestionList?.visibility = View.VISIBLE
            suggestionCard?.visibility = View.VISIBLE
            try {
                ListViewHeightUtils.sizeListViewToContent(suggestionList, count)
            } catch (e: Exception) {
            }
        } else {
            suggestionList?.visibility = View.GONE
            suggestionCard?.visibility = View.GONE
        }
    }

    /**
     * Keeps the clear button and the hint mutually exclusive: text present shows the button and
     * blanks the hint, while an empty field restores the hint. It is called from the nominal
     * watcher, the clear handler, setNominalAndUpdate and onCreate.
     */
    fun updateNominalHint() {
        try {
            if (nominalEdit?.text.toString().isNotEmpty()) {
                clearNominalButton?.visibility = View.VISIBLE
                nominalEdit?.hint = ""
            } else {
                clearNominalButton?.visibility = View.GONE
                nominalEdit?.hint = resources.getString(R.string.hint_nominal)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Same rule as updateNominalHint, applied to the target field and its clear button.
     */
    fun updateTujuanHint() {
        try {
            if (tujuanEdit?.text.toString().isNotEmpty()) {
                clearTujuanButton?.visibility = View.VISIBLE
                tujuanEdit?.hint = ""
            } else {
                clearTujuanButton?.visibility = View.GONE
                tujuanEdit?.hint = resources.getString(R.string.hint_tujuan)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * These fields are static and shared by every instance. bindViews rebinds titleView and
     * subtitleView, and onPayClick reads titleView's text as the voucher code. useVoucher decides
     * whether "#code" is appended and is written into the gunakanVoucher extra.
     */
    companion object {

        var titleView: TextView? = null
            private set

        var subtitleView: TextView? = null
            private set

        var useVoucher = false
    }

    /**
     * Must run before any click handler calls fill or setNominal. onCreate calls it right after
     * configureInputField.
     */
    private fun initHelpers() {
        // inisialisasi helper format transaksi
        trackingHelper = LocalStore()
        transactionHelper = OrderHolder()
    }

    /** -----------------  Permission Helper ----------------- **/
    private fun requestContactPermission() {
        // Request code 1 is the one onRequestPermissionsResult checks.
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.READ_CONTACTS),
            1
        )
    }

    private fun hasContactPermission(): Boolean =
        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED

    /** -----------------  Observer Helper ----------------- **/

    private fun observeProductDetail() {
        (viewModel?.resultData as MutableLiveData<ModelCustomProdukDetail?>?)?.observe(this) { data: ModelCustomProdukDetail? ->
            if (data != null) {
                // Each emission rebuilds the product state: chips are removed and recreated, and
                // the code, points, price difference and limits are replaced. If trxMaximal or
                // trxMinimal is not a plain integer, toInt throws and the catch skips every later
                // step, including the chips, the total and the status dialog.
                try {
                    val container = productContainer
                    container?.removeAllViews()
                    kodeTransaksi = data.kodeTransaksi
                    hutangManager.setTransactionCode(kodeTransaksi)
                    if (data.poin.equals("0 POIN", ignoreCase = true)) {
                        pointsVisible = true
                    }
                    poinView?.text = data.poin
                    selisihHarga = data.selisihHarga
                    kodeProduk = data.kodeCek
                    maxTrx = data.trxMaximal.toInt()
                    minTrx = data.trxMinimal.toInt()
                    maxTrxText = data.trxMaximal
                    // Non-digits are stripped before formatting, so the limit text is always
                    // rebuilt from digits alone. For example, a trxMaximal of 1000000 is formatted
                    // by CurrencyFormatter for infoView.
                    maxTrxLimit = maxTrxText?.replace("[^0-9]".toRegex(), "")
                    maxTrxLimit = CurrencyFormatter.formatAmountString(maxTrxLimit)
                    minTrxText = data.trxMinimal
                    minTrxLimit = minTrxText?.replace("[^0-9]".toRegex(), "")
                    minTrxLimit = CurrencyFormatter.formatAmountString(minTrxLimit)

                    infoView?.text =
                        "Batas minimal transaksi adalah " + minTrxLimit + "\n" +
                                "Batas maksimal transaksi adalah " + maxTrxLimit + "\n" +
                                "Hubungi CS kami untuk informasi lebih lanjut."

                    // Replaces whatever filter the field has at that moment. onCreate sets a
                    // 10-character filter after the observers are attached, so whichever runs last
                    // decides the limit.
                    nominalEdit?.filters = arrayOf<InputFilter>(
                        InputFilter.LengthFilter(
                            maxTrxLimit?.length ?: 0
                        )
                    )

                    // One chip per produk entry, each added to the flex container. After the loop
                    // productItem points at the last chip.
                    for (i in 0..<data.produk.size) {
                        productItem = ProductItemHolder(this)
                        productItem?.setTitle(data.produk[i].title)
                        productContainer?.addView(productItem?.getView())
                    }
                    // Only a non-null empty code hides the center button. A null code leaves it
                    // visible.
                    updateCenterButtonVisibility(kodeProduk)
                    // Recomputes the total for any nominal already in the field, for example one
                    // prefilled by a shortcut, now that selisihHarga and the limits are known.
                    val nominalVal = getNominalIntValue()
                    updateTotal(selisihHarga, nominalVal.toString())
                    // Status "gangguan", compared ignoring case, shows a non-cancellable
                    // ProductIssueDialog over the screen.
                    if (data.status.equals("gangguan", ignoreCase = true)) {
                        val issueDialog =
                            ProductIssueDialog(
                                this@AksiNominalBebas,
                                "rd",
                                "AksiCustomProduk",
                                true
                            )
                        issueDialog.isCancelable = false
                        issueDialog.show(
                            supportFragmentManager,
                            "ActionBottomDialog"
                        )
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    private fun observeCekData() {
        (viewModel?.loadingState as MutableLiveData<modelCoustomProdukCekDataRespon?>?)?.observe(this) { data: modelCoustomProdukCekDataRespon? ->
            if (data != null) {
                // A success needs rc "00" and rd "sukses". A success with an empty data list
                // changes nothing, so the previous rows and detail visibility remain. Any other
                // response shows rd in an ErrorDialog.
                try {
                    if (data.rc.equals("00", ignoreCase = true) && data.rd.equals(
                            "sukses",
                            ignoreCase = true
                        )
                    ) {
                        if (data.data.size > 0) {
                            // The list is refilled in place because ProductAdapter was built on
                            // this same nominalList instance.
                            nominalList.clear()
                            nominalList.addAll(data.data)
                            productAdapter?.notifyDataSetChanged()
                            detailLayout?.visibility = View.VISIBLE
                            val mapData = viewModel?.getFilterParams()
                            mapData?.let { detailParams.putAll(it as Map<String, String>) }
                        }
                    } else {
                        val errorDialog = ErrorDialog(this@AksiNominalBebas, data.rd, "Upss")
                        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        errorDialog.show()
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Both observers are attached before the check is requested, and the results arrive through
     * them, not through a return value.
     */
    private fun loadProduct(value: String?) {
        observeProductDetail()
        observeCekData()
        viewModel?.getCheckResult(value)
    }

    /**
     * Counts stored transactions with the given format. It returns 0 when there is no database or
     * the query throws, and onCekClick adds 1 to the result to number the new format.
     */
    private fun getNominalValue(value: String): Int {
        return try {
            productDb?.countTransactions(value) ?: 0
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Reads digits only, so "25.000" gives 25000 and an empty field gives 0. Digits beyond the Int
     * range make toInt throw here.
     */
    fun getNominalIntValue(): Int {
        val nominalText = nominalEdit?.text.toString()
        val digitsOnly = nominalText.replace("[^0-9]".toRegex(), "")
        return if (digitsOnly == "") 0 else digitsOnly.toInt()
    }

    private fun kodeTransaksiText(): String? {
        return try {
            kodeTransaksi.toString()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The sheet gets paramMap and this activity as its listener. It cannot be dismissed by tapping
     * outside, so the choice comes back through onMethodSelected.
     */
    private fun showBottomSheet() {
        val paymentSheet = PaymentMethodSheet(paramMap, this)
        paymentSheet.isCancelable = false
        paymentSheet.show(supportFragmentManager, "bottomSheatGlobal")
    }

    /**
     * The request code passes through ContactMenuListener to startActivityForResult, and
     * onActivityResult matches it.
     */
    private fun showPopupMenu(view: View?, requestCode: Int) {
        val popupMenu = PopupMenu(this, view)
        popupMenu.menuInflater.inflate(R.menu.menu_kontak, popupMenu.menu)
        popupMenu.setOnMenuItemClickListener(ContactMenuListener(requestCode))
        popupMenu.show()
    }

    private fun updateCenterButtonVisibility(value: String?) {
        centerButton?.visibility = if (value != null && value.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * An empty string counts as 0. The method only ever shows the warning; hiding it is left to
     * onWarningClose. For example, with maxTrx 1000000 the digits "1500000" show it.
     */
    private fun showWarningIfOverMax(nominal: String) {
        try {
            if ((if (nominal.equals("", ignoreCase = true)) "0" else nominal).toInt() > maxTrx) {
                if (warningLayout?.visibility == View.INVISIBLE || warningLayout?.visibility == View.GONE) {
                    warningLayout?.visibility = View.VISIBLE
                }
            }
        } catch (e: Exception) {
        }
    }

    // detail cek data hanya tampil bila tujuan dan nominal sama dengan hasil cek
    private fun updateDetailVisibility() {
        // Digits of both fields are compared with the values saved from the last check. For
        // example, with Tujuan "12345" and Nominal "50000" saved, a nominal typed as "50.000"
        // keeps the detail visible, while changing the target hides it. A missing saved key
        // compares unequal and hides the detail.
        val nominalAngka = nominalEdit?.text?.let { "[^0-9]".toRegex().replace(it, "") }
        val tujuanAngka = tujuanEdit?.text?.let { "[^0-9]".toRegex().replace(it, "") }
        val savedTujuan = detailParams["Tujuan"]
        val savedNominal = detailParams["Nominal"]
        val nominalSama = nominalAngka?.equals(savedNominal)!!
        val tujuanSama = tujuanAngka?.equals(savedTujuan)!!
        val hide = if (tujuanSama) !nominalSama else true
        detailLayout?.visibility = if (hide) View.GONE else View.VISIBLE
    }

    fun resetProductItem() {
        productItem?.clearSelection()
    }

    /**
     * Looks up the chip's value by title in the view model and strips "." and ",". It reformats
     * the value with "#,###" in the default locale and puts the cursor at the end.
     * formattedNominal is assigned before setText, so the nominal watcher that setText triggers
     * compares against the new value.
     */
    fun setNominalAndUpdate(nominal: String) {
        try {
            formattedNominal = viewModel?.getProductValueByTitle(nominal).toString()
            val cleaned = formattedNominal!!.replace(".", "").replace(",", "")
            val rawValue = cleaned.toDouble()
            val formatter: NumberFormat? = if (cleaned != "") DecimalFormat("#,###") else null
            if (cleaned != "") nominalEdit?.setText(formatter?.format(rawValue))
            nominalEdit?.setSelection(nominalEdit?.text.toString().length)
            nominalEdit?.requestFocus()
            nominalEdit?.setSelection(nominalEdit?.text?.length ?: 0)
            updateTotal(selisihHarga, formattedNominal!!)
            updateNominalHint()
        } catch (e: Exception) {
        }
    }

    /**
     * Adds the price difference to the nominal. For example, "2500" and "50000" give 52500, which
     * goes to hutangManager and, formatted, to totalView. The total and points are shown only for
     * a nonzero nominal with minTrx <= nominal <= maxTrx. Non-numeric input throws and leaves the
     * views as they were.
     */
    fun updateTotal(selisihStr: String?, nominalStr: String) {
        try {
            var nominalText = nominalStr
            if (nominalText.equals("", ignoreCase = true)) {
                nominalText = "0"
            }
            val selisih = selisihStr?.toInt() ?: 0
            val nominal = nominalText.toInt()
            val total = (selisih + nominal).toString()
            hutangManager.setDefaultNominal(total)
            val raw = total.replace("[^0-9]".toRegex(), "")
            totalView?.text = CurrencyFormatter.formatAmountString(raw)
            if (!nominalText.equals("0", ignoreCase = true) && !nominalText.equals("", ignoreCase = true)) {
                if (nominal <= maxTrx && minTrx <= nominal) {
                    totalView?.visibility = View.VISIBLE
                    poinView?.visibility = View.VISIBLE
                    if (pointsVisible) poinView?.visibility = View.GONE
                } else {
                    totalView?.visibility = View.GONE
                    poinView?.visibility = View.GONE
                }
            } else {
                totalView?.visibility = View.GONE
            }
        } catch (e: Exception) {
        }
    }

    /**
     * onConfirmClick passes the full format as tujuanVal, the code as keterValue and the short
     * format as kodeCekOfficial. They are forwarded in that order with homeMenu and judul.
     */
    private fun showConfirmDialog(tujuanVal: String, keterValue: String, kodeCekOfficial: String) {
        val favoriteDialog = SaveFavoriteDialog(
            this@AksiNominalBebas,
            null,
            tujuanVal,
            keterValue,
            homeMenu,
            kodeCekOfficial,
            judul
        )
        favoriteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        favoriteDialog.show()
    }

    /**
     * The extras are put before the blocked check, so a blocked screen builds the intent but never
     * starts it. hutang_status is "1" only when DebtPaymentView.debtCache exists and hutangManager
     * is checked. A false pakaiVoucher resets the shared useVoucher before it is written as
     * gunakanVoucher.
     */
    private fun openValidasi(format: String, pindahHalaman: Boolean, pakaiVoucher: Boolean) {
        val validasiIntent = Intent(this, ValidasiTransaksi::class.java)
        validasiIntent.putExtra("hasmap_kirim", paramMap)
        validasiIntent.putExtra("data_metode_pembayaran", paymentData)
        try {
            validasiIntent.putExtra(
                "hutang_status",
                if (DebtPaymentView.debtCache != null && hutangManager.checked) "1" else "0"
            )
            validasiIntent.putExtra("kodetrx", kodeTransaksiText())
            validasiIntent.putExtra("nominal", getNominalIntValue().toString())
        } catch (e: Exception) {
        }
        if (isBlocked) {
            val dialog = ErrorDialog(this, getString(R.string.transaksi_diblokir), "Upss")
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.show()
        } else {
            if (!pakaiVoucher) {
                useVoucher = false
            }
            validasiIntent.putExtra("formats", format.trim())
            validasiIntent.putExtra("pindahHalaman", pindahHalaman)
            validasiIntent.putExtra("gunakanVoucher", useVoucher)
            startActivity(validasiIntent)
        }
    }

    /**
     * The activity title is stored as the first column and DateUtils supplies the date. The status
     * is "favorit, proses" for pay and "!favorit, proses" for check.
     */
    private fun saveHistory(format: String, tujuan: String, keterangan: String, status: String) {
        val tanggal = DateUtils.formatDateSpaced()
        productDb?.insertTransaction(
            title.toString(),
            format,
            tujuan,
            keterangan,
            tanggal,
            "",
            "$keterangan $favoriteNote",
            groupName,
            status
        )
    }

    /**
     * Handles the contact picker started with request code 1. The picked URI's last segment is
     * used as the _id when querying Phone rows, and column "data1" is Phone.NUMBER. A result that
     * is not OK only shows a toast, and an exception shows its message.
     */
    override fun onActivityResult(reqCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(reqCode, resultCode, data)
        var cursor: Cursor? = null
        try {
            if (resultCode == RESULT_OK) {
                when (reqCode) {
                    1 -> {
                        val contactUri = data?.data
                        if (contactUri != null) {
                            val contactId = contactUri.lastPathSegment

                            cursor = contentResolver.query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                "_id=?",
                                arrayOf(contactId),
                                null
                            )
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    var nomor = cursor.getString(cursor.getColumnIndex("data1"))
                                    // Normalises the number: "+62" becomes "0", then dashes and
                                    // spaces are removed. For example, "+62 12-34" becomes
                                    // "01234".
                                    nomor = nomor.replace("+62", "0")
                                    nomor = nomor.replace("-", "").replace(" ", "")
                                    val nomorTujuan = findViewById<EditText>(R.id.editTujuan)
                                    // Cleared before setText so the resulting text change does not
                                    // open the suggestion list.
                                    suggestionEnabled = false
                                    nomorTujuan.setText(nomor)
                                    suggestionCard?.visibility = View.GONE
                                } else {
                                    Toast.makeText(this, "error", Toast.LENGTH_LONG).show()
                                }
                                cursor.close()
                            }
                        }
                    }
                }
            } else {
                Toast.makeText(this, R.string.kontak_tidak_dipilih, Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Toast.makeText(this, e.message, Toast.LENGTH_LONG).show()
        } finally {
            // Closing here too releases the cursor when an exception skips the close inside the
            // try.
            cursor?.close()
        }
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The database must exist before the suggestion lookup and the history writes further
        // down.
        productDb = DatabaseHelper(this)
        setContentView(R.layout.activity_aksi_nominal_bebas)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val userSession = UserSessionHelper(this)
        // Every view field is null until this runs, and all later steps in onCreate depend on it.
        bindViews()

        homeMenu = intent.getStringExtra("homeMenu")
        val kodeCekReceived = intent.getStringExtra("detail")
        val inputField = intent.getStringExtra("textField")
        groupName = intent.getStringExtra("groupMenu")

        judul = intent.getStringExtra("judul")
        tujuan = intent.getStringExtra("tujuan")
        formatTrx = intent.getStringExtra("formatTrx")
        val keterValue = intent.getStringExtra("keteranganProduk")
        keteranganProductNew = intent.getStringExtra("keteranganProduk_new")
        isShortcut = intent.getBooleanExtra("isSrotcut", false)
        setTitle(judul)
        // Applies the JSON layout for the target field before the hint logic below reads the
        // field.
        configureInputField(inputField)
        initHelpers()

        // set hint awal
        val tujuanLen = tujuanEdit?.text?.length
        if (tujuanLen != null) {
            if (tujuanLen > 0) tujuanEdit?.hint = ""
            else tujuanEdit?.hint = resources.getString(R.string.hint_tujuan)
        }
        val layoutPembayaran = findViewById<LinearLayout>(R.id.layoutMetodePembayaran)
        val layoutSwitchPay = findViewById<RelativeLayout>(R.id.layoutPilihPembayaran)
        // The payment logo and name are bound here, not in bindViews, and must exist before
        // onMethodSelected is called just below.
        paymentLogo = findViewById(R.id.imageMetodePembayaran)
        paymentNameView = findViewById(R.id.textMetodePembayaran)

        // When the session allows choosing a payment method, the stored method is applied
        // immediately. The payment row then acts as a "change method" button through onKodeClick.
        if (userSession.isPilihMetodePembayaran()) {
            onMethodSelected(userSession.getMetodePembayaranJson())
            layoutPembayaran.visibility = View.VISIBLE
            layoutSwitchPay.setOnClickListener { onKodeClick(this, it) }
        } else {
            layoutPembayaran.visibility = View.GONE
        }

        if (userSession.isHidenVoucher()) voucherLayout?.visibility = View.GONE
        else voucherLayout?.visibility = View.VISIBLE

        try {
            // A missing stored PIN first turns the PIN-entry status on.
            if (userSession.getEnip() == null) {
                userSession.setEnipStatus(true)
            }

            // The PIN is asked for fresh when the session says so or nothing is stored. Otherwise
            // the stored PIN is shown in a locked field. Any exception falls back to fresh entry.
            if (userSession.isEnipAplikasi() || userSession.getEnip() == null) {
                pinEdit?.setText("")
                pinEdit?.visibility = View.VISIBLE
                pinSwitch?.isChecked = true
            } else {
                pinEdit?.isEnabled = false
                pinEdit?.isFocusable = false
                pinEdit?.setText(userSession.getEnip())
                pinEdit?.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            pinEdit?.setText("")
            pinEdit?.visibility = View.VISIBLE
            pinSwitch?.isChecked = true
        }
        updateNominalHint()
        updateTujuanHint()

        // The view model must exist before loadProduct, because the observers and the request all
        // go through it.
        viewModel = ViewModelProvider(this).get(ProductCheckViewModel::class.java)
        loadProduct(kodeCekReceived)

        // init visibility
        poinView?.visibility = View.GONE
        totalView?.visibility = View.GONE
        detailLayout?.visibility = View.GONE

        // setup RecyclerView + adapter
        gridManager = GridLayoutManager(this, 1)
        productRecycler?.layoutManager = gridManager
        productRecycler?.setItemViewCacheSize(nominalList.size)
        productAdapter = ProductAdapter(this, nominalList)
        productRecycler?.adapter = productAdapter
        productRecycler?.setHasFixedSize(true)
        // hutangManager watches the target field. Its label view is set at the end of onCreate.
        hutangManager.bind(this, tujuanEdit, null, null)
        nominalLayout?.setOnClickListener { onNominalFocus(this, it) }
        tujuanLayout?.setOnClickListener { onTujuanFocus(this, it) }

        // keterangan produk
        if (keterValue != null && !keterValue.equals("kosong", ignoreCase = true)) {
            val keteranganVoucher = findViewById<TextView>(R.id.textKeteranganVoucher)
            val keteranganProduk = findViewById<TextView>(R.id.textKeteranganProduk)

            // A null new-style extra or the text "null" falls back to the plain HTML description.
            // Otherwise the extra is parsed as JSON with the seven keys read below, and a missing
            // key or bad colour throws and leaves the block unchanged.
            if (keteranganProductNew == null) {
                keteranganProduk.text = Html.fromHtml(keterValue)
                keteranganLayout?.visibility = View.VISIBLE
            } else if (!keteranganProductNew.equals("null", ignoreCase = true)) {
                try {
                    val jsonObject = JSONObject(keteranganProductNew ?: "")
                    val isTampilKeterangan = jsonObject.getBoolean("isTampilKeterangan")
                    val tipeKeterangan = jsonObject.getString("tipeKeterangan")
                    val isiKeterangan = jsonObject.getString("isiKeterangan")
                    val imgTitle = jsonObject.getString("imgTitle")
                    val bottomTitle = jsonObject.getString("bottomTitle")
                    val bgColor = jsonObject.getString("bgColor")
                    val textColor = jsonObject.getString("textColor")
                    // The custom style applies only when isTampilKeterangan is true and
                    // tipeKeterangan is "custom". It loads top and bottom images with Glide, sets
                    // the background and text colours, and falls back to R.color.keteranganText
                    // for an empty textColor.
                    if (isTampilKeterangan &&
                        tipeKeterangan.equals(
                            "custom",
                            ignoreCase = true
                        )
                    ) {
                        keteranganImageTop?.visibility = View.VISIBLE
                        keteranganImageBottom?.visibility = View.VISIBLE
                        keteranganProduk.text = Html.fromHtml(isiKeterangan)
                        keteranganImageTop?.let { Glide.with(this).load(imgTitle).into(it) }
                        keteranganImageBottom?.let { Glide.with(this).load(bottomTitle).into(it) }
                        keteranganLayout?.setBackgroundColor(Color.parseColor(bgColor))
                        keteranganProduk.setTextColor(
                            if (textColor.equals(
                                    "",
                                    ignoreCase = true
                                )
                            ) ContextCompat.getColor(
                                this, R.color.keteranganText
                            ) else Color.parseColor(textColor)
                        )
                    } else {
                        keteranganProduk.text = Html.fromHtml(keterValue)
                    }
                } catch (e: Exception) {
                }
            } else {
                keteranganProduk.text = Html.fromHtml(keterValue)
                keteranganLayout?.visibility = View.VISIBLE
            }

            keteranganVoucher.visibility = View.GONE
        } else {
            keteranganLayout?.visibility = View.GONE
        }

        centerButtonIcon?.setOnClickListener { onContactClick(this, it) }
        // Starts the nominal field at 10 characters. observeProductDetail later replaces this with
        // a limit based on the formatted maximum.
        nominalEdit?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(10))

        // A shortcut target may carry the nominal after a dot. For example, "12345.50000" fills
        // the target with "12345" and the nominal with the formatted 50000, while a target without
        // a dot only fills the target.
        if (isShortcut) {
            tujuan = intent.getStringExtra("tujuan")
            if (tujuan != null) {
                val isTitik = tujuan?.contains(".") == true
                if (isTitik) {
                    val arrTujuan = tujuan?.split("\\.".toRegex(), 0)?.toTypedArray()
                    val nominalVal = if (arrTujuan != null) arrTujuan[1] else null
                    val tujuanVal = if (arrTujuan != null) arrTujuan[0] else null
                    nominalEdit?.setText(CurrencyFormatter.formatAmountString(nominalVal))
                    tujuanEdit?.setText(tujuanVal)
                } else {
                    tujuanEdit?.setText(tujuan)
                }
            }

            // Shows the contact name for the shortcut target, or hides the label when there is
            // none or the lookup throws.
            try {
                val contactName = keteranganHelper.getContactName(tujuan, this@AksiNominalBebas)
                if (contactName != null) {
                    keteranganView?.text = contactName
                    keteranganView?.visibility = View.VISIBLE
                } else {
                    keteranganView?.visibility = View.GONE
                }
            } catch (e: Exception) {
                keteranganView?.visibility = View.GONE
            }
        } else {
            tujuanEdit?.setText("")
            // jika bukan shortcut, siapkan suggestion
            historyList = productDb?.getSuggestions(title.toString())!! as ArrayList<Any>

            // The suggestion list and card are bound only in this branch. In shortcut mode they
            // stay null, and every suggestion call through ?. does nothing.
            suggestionList = findViewById(R.id.listRiwayat)
            suggestionCard = findViewById(R.id.cardRiwayat)
            suggestionAdapter = SuggestionAdapter(this, historyList)
            suggestionList?.adapter = suggestionAdapter
            suggestionList?.setOnItemClickListener { p, v, pos, id ->
                onSuggestionClick(this, p, v, pos, id)
            }
        }

        voucherLayout?.setOnClickListener { onVoucherClick(this, it) }

        // With the isVoucher extra, a non-cancellable progress dialog shows for 700 ms.
        // onVoucherDelayed then applies the code from the "voucher" extra.
        if (intent.getBooleanExtra("isVoucher", false)) {
            try {
                val progressDialog = ProgressDialog(this)
                progressDialog.setMessage("Validasi kode promo")
                progressDialog.setCancelable(false)
                progressDialog.show()
                Handler().postDelayed({ onVoucherDelayed(progressDialog, this) }, 700L)
            } catch (e: Exception) {
                voucherLayout?.visibility = View.VISIBLE
            }
        }

        pinSwitch?.setOnCheckedChangeListener { _, isChecked ->
            if (pinEdit?.text.toString().length > 2) {
                // The switch only takes effect when the PIN field holds more than 2 characters.
                // Otherwise it shows the too-short message and forces the switch back on.
                if (isChecked) {
                    // On means entering the PIN each time: the field is unlocked and cleared, and
                    // the session stores an empty PIN.
                    pinEdit?.isClickable = true
                    pinEdit?.isFocusableInTouchMode = true
                    pinEdit?.isEnabled = true
                    pinEdit?.isFocusable = true
                    pinEdit?.visibility = View.VISIBLE
                    pinEdit?.setText("")
                    userSession.setEnipStatus(true)
                    userSession.saveEnip("")
                    pinSwitch?.isEnabled = true
                } else {
                    // Off means remembering the PIN: the field is locked and the typed PIN is
                    // saved to the session.
                    pinEdit?.isEnabled = false
                    pinEdit?.isFocusable = false
                    showSwitchDialog("on")
                    pinEdit?.visibility = View.VISIBLE
                    userSession.setEnipStatus(false)
                    userSession.saveEnip(pinEdit?.text.toString())
                    pinEdit?.setText(pinEdit?.text.toString())
                }
            } else {
                showSwitchDialog("gagal")
                pinSwitch?.isChecked = true
            }
        }
        warningLayout?.visibility = View.GONE
        warningCloseLayout?.setOnClickListener { onWarningClose(this, it) }
        payButton?.setOnClickListener { onPayClick(this, it) }
        paymentContainer?.setOnClickListener { onCekClick(this, it) }
        confirmLayout?.setOnClickListener { onConfirmClick(this, it) }
        scheduleButton?.setOnClickListener { onScheduleClick(this, it) }
        nominalEdit?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                updateNominalHint()
                // Separators are removed before comparing with formattedNominal. A difference
                // means the field no longer matches the chosen chip, so its selection is cleared.
                val cleaned = s.toString().replace(".", "").replace(",", "")
                if (formattedNominal != null && !formattedNominal.equals(cleaned, ignoreCase = true)) {
                    resetProductItem()
                }
                // The warning and the total both work from digits only.
                val digits = cleaned.replace("[^0-9]".toRegex(), "")
                showWarningIfOverMax(digits)
                updateTotal(selisihHarga, digits)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // nominalRaw and nominalDigits hold the nominal field's
                // text and its digits. The watcher detaches itself before setText so that
                // reformatting does not re-enter onTextChanged without end, and it reattaches once
                // the text is settled.
                nominalEdit?.removeTextChangedListener(this)

                // update hint
                if (s.length > 0) nominalEdit?.hint = ""
                else nominalEdit?.hint = resources.getString(R.string.hint_nominal)

                nominalRaw = s.toString()
                nominalDigits = nominalRaw?.replace("[^0-9]".toRegex(), "")

                // Replaces the typed text with its formatted digits and moves the cursor to the
                // end, because setText puts it back at the start.
                nominalEdit?.setText(CurrencyFormatter.formatAmountString("" + nominalDigits))
                nominalEdit?.setSelection(nominalEdit?.text.toString().length)

                // A changed nominal may no longer match the last check, so the detail visibility
                // is recomputed.
                updateDetailVisibility()
                searchEnabled = true
                nominalEdit?.addTextChangedListener(this)
            }
        })
        tujuanEdit?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                updateTujuanHint()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.length > 0) tujuanEdit?.hint = ""
                else tujuanEdit?.hint = resources.getString(R.string.hint_tujuan)

                // Every change of the target looks up a contact name and rechecks the detail
                // visibility. If either throws, the label is hidden and the method returns before
                // suggestions, leaving suggestionEnabled as it was.
                try {
                    val contactName = keteranganHelper.getContactName(s.toString(), this@AksiNominalBebas)
                    if (contactName != null) {
                        keteranganView?.text = contactName
                        keteranganView?.visibility = View.VISIBLE
                    } else {
                        keteranganView?.visibility = View.GONE
                    }
                    updateDetailVisibility()
                } catch (e: Exception) {
                    keteranganView?.visibility = View.GONE
                    return
                }

                try {
                    if (suggestionEnabled) {
                        // Filtering starts at 4 characters. For example, "abc" hides the list and
                        // "abcd" filters it, and the count from the filter callback decides
                        // visibility.
                        if (s.toString().length >= 4) {
                            suggestionAdapter?.filter?.filter(s.toString()) { count ->
                                showSuggestionVisibility(count)
                            }
                        } else {
                            suggestionList?.visibility = View.GONE
                            suggestionCard?.visibility = View.GONE
                        }
                    }
                    // Re-enabled after every change, so a false value only ever skips one change.
                    suggestionEnabled = true
                } catch (e: Exception) { }
            }
        })
        clearNominalButton?.setOnClickListener { onClearNominalClick(this, it) }
        clearTujuanButton?.setOnClickListener { onClearTujuanClick(this, it) }
        // Gives hutangManager the target field's title view.
        hutangManager.setLabelView(findViewById(R.id.textTujuanTitle))
    }

    private fun showSwitchDialog(status: String) {
        val builder = AlertDialog.Builder(this)
        // "on" shows the PIN-saved message. Any other status, such as "gagal", shows the too-short
        // message.
        val pesan = if (status.equals("on", ignoreCase = true)) {
            R.string.info_pin_disimpan
        } else {
            R.string.info_pin_kurang
        }
        builder.setMessage(resources.getString(pesan))
        builder.setNegativeButton("TUTUP") { dialog, _ -> dialog.dismiss() }
        builder.setCancelable(true)
        builder.show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The search item only drops focus from its SearchView. Every other item, including
        // home/up, acts as back.
        if (item.itemId == R.id.actionSearch) {
            val searchView = item.actionView as SearchView
            searchView.clearFocus()
            searchView.focusedChild?.clearFocus()
        } else {
            onBackPressed()
        }
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A denied or cancelled request only shows a toast. A grant does nothing further here, so
        // the user picks the menu item again.
        if (requestCode == 1) {
            // Empty results mean the request was cancelled.
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(applicationContext, "Tidak dapat mengakses kontak", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /** ----------------- Payment method handling (implements callback) ----------------- **/
    override fun onMethodSelected(data: String?) {
        // callback from sheet to set chosen payment data
        if (data != null) {
            // Parses the method JSON with Gson. component1, component2 and component5 are the
            // first, second and fifth constructor properties of DataMetodePembayaran, used as
            // code, icon and name. The code goes into paramMap under "kode_pembyaran", spelled
            // that way. A null argument changes nothing.
            val gson = Gson()
            paymentData = data
            val metodePembayaran = gson.fromJson(data, DataMetodePembayaran::class.java)
            val kode = metodePembayaran.component1()
            val icon = metodePembayaran.component2()
            val title = metodePembayaran.component5()

            paymentNameView?.text = title
            paramMap["kode_pembyaran"] = kode
            paymentLogo?.let { Glide.with(this).load(icon).into(it) }
        }
    }

    /** ----------------- Click handlers ----------------- **/
    private fun onVoucherDelayed(progressDialog: ProgressDialog, context: AksiNominalBebas) {
        // Runs after the 700 ms delay from onCreate. It reveals the voucher row and validates the
        // voucher against the kodeTransaksi held at that moment.
        progressDialog.dismiss()
        context.voucherLayout?.visibility = View.VISIBLE
        val voucherCode = context.intent.getStringExtra("voucher")
        PinInputDialog().applyVoucher(context, context.kodeTransaksi, voucherCode)
    }

    /**
     * With a known transaction code, tapping the payment row forgets the chosen method and presses
     * pay. If the inputs pass, onPayClick then reopens the method sheet.
     */
    private fun onKodeClick(context: AksiNominalBebas, view: View) {
        if ((context.kodeTransaksi?.length ?: 0) > 0) {
            context.paymentData = null
            context.payButton?.callOnClick()
        }
    }

    /**
     * The voucher dialog opens only with a target and a non-empty transaction code. Otherwise a
     * generic "complete the data" error is shown.
     */
    private fun onVoucherClick(context: AksiNominalBebas, view: View) {
        val tujuan = context.tujuanEdit?.text.toString()
        if (tujuan.isNotEmpty() && (context.kodeTransaksiText()?.length ?: 0) > 0) {
            PinInputDialog().showDialog(context, tujuan, context.kodeTransaksi)
            return
        }
        val errorDialog = ErrorDialog(context, "Mohon data dilengkapi", "Upss")
        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        errorDialog.show()
    }

    private fun onWarningClose(context: AksiNominalBebas, view: View) {
        if (context.warningLayout?.visibility == View.VISIBLE) {
            context.warningLayout?.visibility = View.GONE
        }
    }

    /**
     * The target is stripped of spaces and "?". The steps run in order: all three inputs present,
     * nominal within range, transaction code present, method chosen, format built. Without a
     * method the sheet opens and pay must be pressed again.
     */
    private fun onPayClick(context: AksiNominalBebas, view: View) {
        val pin = context.pinEdit?.text.toString()
        val kodeVoucher = titleView?.text.toString()
        val tujuan = context.tujuanEdit?.text.toString().trim().replace(" ", "").replace("?", "")
        val nominal = context.getNominalIntValue()
        val dialog: Dialog
        if (tujuan.isNotEmpty() && nominal != 0 && pin.isNotEmpty()) {
            if (nominal <= context.maxTrx && nominal >= context.minTrx) {
                if (context.kodeTransaksiText() != null) {
                    val kode = context.kodeTransaksiText()
                    context.trackingHelper?.fill(context.transactionHelper, context.formatTrx, tujuan, kode)
                    context.paramMap["tujuan"] = tujuan
                    context.paramMap["pin"] = pin
                    context.paramMap["kode_produk"] = kode ?: ""
                    context.paramMap["nama_produk"] =
                        context.judul + " " + CurrencyFormatter.formatAmountString(context.getNominalIntValue().toString())
                    // The pay path always sends total_harga "0", while onCekClick sends the
                    // displayed total.
                    context.paramMap["total_harga"] = "0"
                    // paramMap is filled before this check so that the sheet receives the target,
                    // PIN and product. After a method is chosen, onMethodSelected only
                    // stores it, and the pay button has to be pressed again.
                    if (context.paymentData == null) {
                        context.showBottomSheet()
                        return
                    }
                    context.transactionHelper?.setNominal(nominal.toString())
                    context.productCache = context.transactionHelper?.getTemplate()
                    // The hand-built format is "code.target.nominal", for example
                    // "ABC.12345.50000". A template filled for formatTrx replaces it with its full
                    // message.
                    val cocok = context.productCache?.isFilled(context.formatTrx) == true
                    var format: String? = "$kode.$tujuan.$nominal".replace(" ", "").trim()
                    if (cocok) {
                        format = context.productCache?.getFullMessage()
                    }
                    if (nominal > 0 && tujuan.isNotEmpty() && pin.isNotEmpty()) {
                        // The PIN is appended as ".pin", followed by "#voucher" when the shared
                        // useVoucher is on. For example, "ABC.12345.50000.1234#V1".
                        context.openValidasi(
                            if (useVoucher) "$format.$pin#$kodeVoucher" else "$format.$pin",
                            true,
                            false
                        )
                        val judulHalaman = context.title.toString()
                        // Codes containing "byr", ignoring case, are recorded as "Pembayaran
                        // <title>". Other codes are recorded as group name plus title.
                        val isBayar =
                            context.kodeTransaksiText()?.lowercase(Locale.ROOT)?.contains("byr") == true
                        val keterangan = if (isBayar) {
                            "Pembayaran $judulHalaman"
                        } else {
                            "${context.groupName} $judulHalaman"
                        }
                        if (format != null) {
                            context.saveHistory(format, tujuan, keterangan, "favorit, proses")
                        }
                        return
                    }
                }
                return
            }
            // A nonzero nominal outside [minTrx, maxTrx] shows infoView's limit text in a
            // non-cancellable dialog.
            if (nominal != 0) {
                val gagalDialog = MessageDialog3(context, context.infoView?.text.toString(), "Gagal", false)
                gagalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                gagalDialog.setCancelable(false)
                gagalDialog.show()
                return
            }
            val pesan = "Mohon lengkapi " + context.findViewById<TextView>(R.id.textNominalTitle).text
            dialog = ErrorDialog(context, pesan, "Upss")
        } else {
            // Names the first missing field by its on-screen label, checking target before
            // nominal.
            val pesan = if (tujuan.isEmpty()) {
                "Mohon lengkapi " + context.findViewById<TextView>(R.id.textTujuanTitle).text
            } else if (nominal == 0) {
                "Mohon lengkapi " + context.findViewById<TextView>(R.id.textNominalTitle).text
            } else if (pin.isNotEmpty()) {
                "Mohon data dilengkapi"
            } else {
                "Mohon lengkapi " + context.findViewById<TextView>(R.id.textPinTitle).text
            }
            dialog = ErrorDialog(context, pesan, "Upss")
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.show()
    }

    private fun onCekClick(context: AksiNominalBebas, view: View) {
        val pin = context.pinEdit?.text.toString()
        val tujuan = context.tujuanEdit?.text.toString().trim().replace(" ", "").replace("?", "")
        val nominal = context.getNominalIntValue()
        var pesan = "Mohon data dilengkapi"
        val dialog: Dialog
        if (tujuan.isNotEmpty() && nominal != 0 && pin.isNotEmpty()) {
            // Without a product check code the click does nothing.
            val kode = context.kodeProduk ?: return
            // produk berkode URL dicek lewat viewmodel
            if (kode.startsWith("URL", ignoreCase = true)) {
                val nominalAngka = context.nominalEdit?.text?.let { "[^0-9]".toRegex().replace(it, "") }
                val tujuanAngka = context.tujuanEdit?.text?.let { "[^0-9]".toRegex().replace(it, "") }
                context.viewModel?.checkProduct(tujuanAngka, nominalAngka)
                return
            }
            if ((context.kodeProduk?.length ?: 0) > 0 && tujuan.isNotEmpty() && pin.isNotEmpty() && nominal > 0) {
                context.trackingHelper?.fill(context.transactionHelper, context.formatTrx, tujuan, context.kodeProduk)
                context.transactionHelper?.setNominal(nominal.toString())
                context.productCache = context.transactionHelper?.getTemplate()
                // Without a filled template the check format is "code.target", with no nominal.
                val format: String? = if (context.productCache?.isFilled(context.formatTrx) != true) {
                    "${context.kodeProduk}.$tujuan".replace(" ", "").trim { it <= ' ' }
                } else {
                    context.productCache?.getFullMessage()
                }
                // nomor urut di depan format dari jumlah transaksi yang sama
                val urutan = context.getNominalValue(format ?: "") + 1
                var formatBernomor: String? = if (urutan > 0) "$urutan.$format" else format
                if (formatBernomor != null && formatBernomor.endsWith(".")) {
                    formatBernomor = formatBernomor.substring(0, formatBernomor.length - 1)
                }
                context.paramMap["tujuan"] = tujuan
                context.paramMap["pin"] = pin
                context.paramMap["kode_produk"] = context.kodeProduk ?: ""
                context.paramMap["nama_produk"] =
                    context.judul + " " + CurrencyFormatter.formatAmountString(context.getNominalIntValue().toString())
                context.paramMap["total_harga"] = context.totalView?.text.toString()
                // Validation opens with pindahHalaman false and pakaiVoucher true, so the shared
                // useVoucher is passed on unchanged.
                context.openValidasi("$formatBernomor.$pin", false, true)
                // History stores the unnumbered format with status "!favorit, proses".
                context.saveHistory(
                    format ?: "",
                    tujuan,
                    "Cek ${context.groupName} ${context.title}",
                    "!favorit, proses"
                )
                return
            }
            dialog = ErrorDialog(context, "Mohon data dilengkapi", "Upss")
        } else {
            if (tujuan.isEmpty()) {
                pesan = "Mohon lengkapi " + context.findViewById<TextView>(R.id.textTujuanTitle).text
            } else if (nominal == 0) {
                pesan = "Mohon lengkapi " + context.findViewById<TextView>(R.id.textNominalTitle).text
            } else if (pin.isEmpty()) {
                pesan = "Mohon lengkapi " + context.findViewById<TextView>(R.id.textPinTitle).text
            }
            dialog = ErrorDialog(context, pesan, "Upss")
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.show()
    }

    private fun onConfirmClick(context: AksiNominalBebas, view: View) {
        val tujuan = context.tujuanEdit?.text.toString()
        val nominal = context.getNominalIntValue()
        // Only a transaction code and a nonzero nominal are required here. The PIN is left as the
        // literal "[pin]" placeholder, for example "ABC.12345.50000.[pin]", with the short form
        // "12345.50000.[pin]".
        if (context.kodeTransaksiText() != null && nominal != 0) {
            val kode = context.kodeTransaksiText()?.trim()
            context.trackingHelper?.fill(context.transactionHelper, context.formatTrx, tujuan, kode)
            context.transactionHelper?.setNominal(nominal.toString())
            context.productCache = context.transactionHelper?.getTemplate()
            val format: String?
            val formatSingkat: String
            if (context.productCache?.isFilled(context.formatTrx) != true) {
                format = "$kode.$tujuan.$nominal.[pin]".replace(" ", "").trim()
                formatSingkat = "$tujuan.$nominal.[pin]".replace(" ", "").trim()
            } else {
                // A filled template supplies its no-PIN and no-code messages instead.
                format = context.productCache?.getNoPinMessage()
                formatSingkat = context.productCache?.getNoCodeMessage().toString()
            }
            context.showConfirmDialog(format ?: "", kode ?: "", formatSingkat)
        } else {
            val dialog = ErrorDialog(context, "Mohon data dilengkapi", "Upss")
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.show()
        }
    }

    /**
     * Builds the same placeholder format as onConfirmClick. It opens aksiShedule only when the
     * code and target are non-empty. namaProduk is the code followed by the nominal text as
     * displayed.
     */
    private fun onScheduleClick(context: AksiNominalBebas, view: View) {
        val tujuan = context.tujuanEdit?.text.toString()
        val nominalText = context.nominalEdit?.text.toString()
        val nominal = context.getNominalIntValue()
        // When kodeTransaksiText returns null, the click does nothing at all.
        if (context.kodeTransaksiText() != null) {
            val kode = context.kodeTransaksiText()?.trim()
            context.trackingHelper?.fill(context.transactionHelper, context.formatTrx, tujuan, kode)
            context.transactionHelper?.setNominal(nominal.toString())
            context.productCache = context.transactionHelper?.getTemplate()
            val format: String? = if (context.productCache?.isFilled(context.formatTrx) == true) {
                context.productCache?.getNoPinMessage()
            } else {
                "$kode.$tujuan.$nominal.[pin]".replace(" ", "").trim()
            }
            if ((kode?.length ?: 0) > 0 && tujuan.isNotEmpty()) {
                val scheduleIntent = Intent(context, aksiShedule::class.java)
                scheduleIntent.putExtra("format", format)
                scheduleIntent.putExtra("namaProduk", "$kode $nominalText")
                context.startActivity(scheduleIntent)
            } else {
                val dialog = ErrorDialog(context, "Mohon data dilengkapi", "Upss")
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.show()
            }
        }
    }

    private fun onClearNominalClick(context: AksiNominalBebas, view: View) {
        // Clearing fires the nominal watcher, which recomputes the total. The chip selection is
        // then cleared explicitly.
        context.nominalEdit?.text?.clear()
        context.nominalEdit?.requestFocus()
        context.updateNominalHint()
        context.resetProductItem()
    }

    private fun onClearTujuanClick(context: AksiNominalBebas, view: View) {
        context.tujuanEdit?.text?.clear()
        context.tujuanEdit?.requestFocus()
        context.updateTujuanHint()
    }

    /**
     * Tapping anywhere on the row focuses the field, puts the cursor at the end and asks for the
     * soft keyboard.
     */
    private fun onNominalFocus(context: AksiNominalBebas, view: View) {
        context.nominalEdit?.requestFocus()
        val length = context.nominalEdit?.text?.length
        if (length != null) {
            context.nominalEdit?.setSelection(length)
        }
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(context.nominalEdit, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun onTujuanFocus(context: AksiNominalBebas, view: View) {
        context.tujuanEdit?.requestFocus()
        val length = context.tujuanEdit?.text?.length
        if (length != null) {
            context.tujuanEdit?.setSelection(length)
        }
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(context.tujuanEdit, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun onContactClick(context: AksiNominalBebas, view: View) {
        // The popup is anchored on the contact icon and passes request code 1 on to the picker and
        // the "my number" item.
        context.showPopupMenu(context.centerButtonIcon, 1)
    }

    private fun onSuggestionClick(context: AksiNominalBebas, p: AdapterView<*>?, view: View?, pos: Int, id: Long) {
        try {
            // Cleared before setText so choosing a suggestion does not reopen the list. The value
            // comes from the textRiwayatTujuan view in the tapped row.
            context.suggestionEnabled = false
            val theValue = view!!.findViewById<TextView>(R.id.textRiwayatTujuan)
            context.tujuanEdit?.setText(theValue.text)
            context.tujuanEdit?.setSelection(theValue.text.length)
            context.suggestionList?.visibility = View.GONE
            context.suggestionCard?.visibility = View.GONE
        } catch (e: Exception) {
        }
    }

    private fun configureInputField(layout: String?) {
        if (layout != null) {
            val keteranganForm = findViewById<TextView>(R.id.textTujuanTitle)

            try {
                // All five keys are read before any view changes, so a missing key throws and
                // leaves the field as it was. The keyboard values "number" and "numberPhone"
                // choose the input type, and any other value uses the remaining one. Type "custom"
                // hides the contact icon.
                val jsonObject = JSONObject(layout)
                val tipe = jsonObject.getString("tipe")
                val hintTitle = jsonObject.getString("hintTitle")
                val hint = jsonObject.getString("hint")
                val keyboard = jsonObject.getString("keyboard")
                val spinTitle = jsonObject.getString("spinTitle")
                keteranganForm.text = hintTitle
                tujuanEdit?.hint = hint
                when {
                    keyboard.equals("number", ignoreCase = true) ->
                        tujuanEdit?.inputType = 130
                    keyboard.equals("numberPhone", ignoreCase = true) ->
                        tujuanEdit?.inputType = 131
                    else ->
                        tujuanEdit?.inputType = 129
                }
                if (tipe.equals("custom", ignoreCase = true)) {
                    centerButtonIcon?.visibility = View.GONE
                }
                val textInputSpin = findViewById<TextView>(R.id.textNominalTitle)
                textInputSpin.text = spinTitle
            } catch (e: Exception) {
            }
        }
    }

    /** ----------------- Contact menu ----------------- **/
    inner class ContactMenuListener(private val requestCode: Int) : PopupMenu.OnMenuItemClickListener {
        override fun onMenuItemClick(menuItem: MenuItem): Boolean {
            val itemId = menuItem.itemId
            if (itemId == R.id.menuKontak) {
                // Without permission it requests READ_CONTACTS and shows the rationale sheet, and
                // the picker is not started. The user has to choose the entry again after
                // granting.
                if (!hasContactPermission()) {
                    requestContactPermission()
                    val permissionDialog = PermissionRationaleDialog(
                        "Aplikasi ini membutuhkan izin",
                        "Aplikasi membutuhkan akses Kontak supaya mempermudah kamu mengisi data tujuan transaksi",
                        this@AksiNominalBebas
                    )
                    if (this@AksiNominalBebas.fragmentManager != null) {
                        permissionDialog.show(supportFragmentManager, "bottomSheatGlobal")
                    }
                } else {
                    try {
                        val pickIntent = Intent(
                            "android.intent.action.PICK",
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI
                        )
                        startActivityForResult(pickIntent, requestCode)
                    } catch (e: Exception) {
                        Toast.makeText(application, "Ups :(", Toast.LENGTH_LONG).show()
                    }
                }
                return true
            }
            if (itemId == R.id.menuNomorSaya) {
                // Takes the user's number from the session. It needs at least 4 characters and
                // replaces a leading "62" with "0", so "62123" becomes "0123". The target is
                // filled only for request code 1.
                var nomor = UserSessionHelper(this@AksiNominalBebas).getHp()
                if (nomor != null && nomor.length >= 4) {
                    if (nomor.startsWith("62")) {
                        nomor = "0" + nomor.substring(2)
                    }
                    if (requestCode == 1) {
                        suggestionEnabled = false
                        tujuanEdit?.setText(nomor)
                        tujuanEdit?.setSelection(tujuanEdit?.text?.length ?: 0)
                        if (suggestionCard != null) {
                            suggestionCard?.visibility = View.GONE
                        }
                    }
                }
                return true
            }
            return false
        }
    }

    /** ----------------- Voucher dialog ----------------- **/
    inner class PinInputDialog {
        var builder: AlertDialog.Builder? = null
            private set
        var dialog: AlertDialog? = null
            private set
        private var submitButton: Button? = null
        private var loadingIcon: ImageView? = null

        /**
         * Constructs PromoValidationTask with the activity, voucher, code, target, this activity
         * and this dialog, then executes it with the same three values.
         */
        private fun checkVoucher(activity: Activity, kodeVoucher: String?, kode: String?, tujuan: String) {
            PromoValidationTask(activity, kodeVoucher, kode, tujuan, this@AksiNominalBebas, this)
                .execute(kodeVoucher, kode, tujuan)
        }

        /**
         * Both the submit button and the keyboard's done action run checkVoucher, each only for a
         * non-empty code. The close icon just dismisses the dialog.
         */
        fun showDialog(context: Activity, tujuan: String, kode: String?) {
            builder = AlertDialog.Builder(context, R.style.AlertDialogTheme)
            val view = layoutInflater.inflate(R.layout.dialog_kode_voucher, null)
            val kodeInput = view.findViewById<EditText>(R.id.editKodeVoucher)
            submitButton = view.findViewById(R.id.buttonSubmitVoucher)
            builder?.setView(view)
            loadingIcon = findViewById(R.id.imageLoadingVoucher)
            dialog = builder?.show()
            view.findViewById<ImageView>(R.id.imageCloseVoucher).setOnClickListener { dialog?.dismiss() }
            submitButton?.setOnClickListener {
                val kodeVoucher = kodeInput.text.toString()
                if (kodeVoucher.isNotEmpty()) {
                    checkVoucher(context, kodeVoucher, kode, tujuan)
                }
            }
            kodeInput.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val kodeVoucher = kodeInput.text.toString()
                    if (kodeVoucher.isNotEmpty()) {
                        checkVoucher(context, kodeVoucher, kode, tujuan)
                    }
                    true
                } else {
                    false
                }
            }
        }

        /**
         * Validates a voucher passed in from outside with an empty target. onVoucherDelayed uses
         * it for the voucher extra.
         */
        fun applyVoucher(context: Activity, kode: String?, voucher: String?) {
            checkVoucher(context, voucher, kode, "")
        }
    }

    /** ----------------- Views / References ----------------- **/
    private var paymentLogo: ImageView? = null
    /**
     * paymentLogo and paymentNameView are bound in onCreate, not bindViews.
     */
    private var paymentNameView: TextView? = null

    private var progressBar: ProgressBar? = null
    private var noteView: TextView? = null
    private var payButton: Button? = null
    var pinEdit: EditText? = null
        private set
    var tujuanEdit: EditText? = null
        private set
    var nominalEdit: EditText? = null
        private set
    var infoView: TextView? = null
        private set
    private var totalView: TextView? = null
    var poinView: TextView? = null
        private set
    var keteranganView: TextView? = null
        private set
    private var nominalLayout: RelativeLayout? = null
    private var tujuanLayout: RelativeLayout? = null
    private var paymentContainer: RelativeLayout? = null
    var detailLayout: RelativeLayout? = null
        private set
    private var clearNominalButton: ImageView? = null
    private var clearTujuanButton: ImageView? = null
    private var centerButtonIcon: ImageView? = null
    private var confirmLayout: LinearLayout? = null
    private var scheduleButton: LinearLayout? = null
    private var keteranganLayout: LinearLayout? = null
    var pinSwitch: SwitchCompat? = null
        private set
    private var warningLayout: RelativeLayout? = null
    private var warningCloseLayout: RelativeLayout? = null
    private var voucherLayout: RelativeLayout? = null
    private var extraLayout: LinearLayout? = null
    private var keteranganImageTop: ImageView? = null
    private var keteranganImageBottom: ImageView? = null
    var productContainer: FlexboxLayout? = null
        private set
    private var productRecycler: RecyclerView? = null
    private var gridManager: GridLayoutManager? = null
    var suggestionList: ListView? = null
        private set
    var suggestionCard: CardView? = null
        private set
    var suggestionAdapter: SuggestionAdapter? = null
        private set
    var productAdapter: ProductAdapter? = null
        private set
    /**
     * Backing list for ProductAdapter. observeCekData refills it in place so the adapter keeps the
     * same reference.
     */
    val nominalList = ArrayList<Any>()
    /**
     * Replaced in onCreate by the database suggestions before SuggestionAdapter is built on it,
     * and only when not in shortcut mode.
     */
    private var historyList = ArrayList<Any>()


    /**
     * Binds the layout views to fields and must run before anything reads them. A view missing
     * from the layout leaves its field null, and the ?. calls on it then do nothing.
     */
    private fun bindViews() {
        infoView = findViewById(R.id.textInfoBatas)
        tujuanEdit = findViewById(R.id.editTujuan)
        progressBar = findViewById(R.id.progressBar)
        noteView = findViewById(R.id.textLabel)
        warningLayout = findViewById(R.id.layoutWarning)
        detailLayout = findViewById(R.id.layoutDetail)
        productRecycler = findViewById(R.id.recyclerDetail)
        keteranganLayout = findViewById(R.id.layoutKeterangan)
        clearNominalButton = findViewById(R.id.imageClearNominal)
        clearTujuanButton = findViewById(R.id.imageClearTujuan)
        nominalEdit = findViewById(R.id.editNominal)
        keteranganImageTop = findViewById(R.id.imageKeteranganTop)
        keteranganImageBottom = findViewById(R.id.imageKeteranganBottom)
        nominalLayout = findViewById(R.id.layoutNominal)
        tujuanLayout = findViewById(R.id.layoutTujuan)
        poinView = findViewById(R.id.textPoin)
        totalView = findViewById(R.id.textTotal)
        pinEdit = findViewById(R.id.editPin)
        keteranganView = findViewById(R.id.textKeterangan)
        paymentContainer = findViewById(R.id.layoutCek)

        payButton = findViewById(R.id.buttonBayar)
        centerButton = findViewById(R.id.centerButton)
        scheduleButton = findViewById(R.id.layoutSchedule)
        confirmLayout = findViewById(R.id.layoutFavorit)
        centerButtonIcon = findViewById(R.id.imageKontak)
        productContainer = findViewById(R.id.flexProduk)
        // The static titleView and subtitleView point at this instance's voucher views. onPayClick
        // reads the voucher code from titleView.
        titleView = findViewById(R.id.editKodeVoucher)
        subtitleView = findViewById(R.id.textVoucherInfo)
        voucherLayout = findViewById(R.id.layoutVoucher)
        pinSwitch = findViewById(R.id.switchPin)
        extraLayout = findViewById(R.id.layoutExtra)
        warningCloseLayout = findViewById(R.id.layoutWarningClose)
    }

}
