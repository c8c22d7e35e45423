/*
 * Shows the detail screen for one bank-transfer deposit ticket. It reads the ticket message and
 * related extras from the launching intent and extracts the transfer amount. It then shows the
 * unique-code breakdown, a deadline with a live countdown, and the banks read from a cached bank
 * list. When not opened from a list, it registers the ticket with the server in the background,
 * stores the returned tickets in the local ticket database, and restarts the countdown for the
 * matching amount. Cancelling goes from a confirmation dialog through CancelTicketSender to
 * onResult, and menu items run AsyncTask requests that share the loadingDialog field.
 */
package com.jalravo.head_deposit.transferBank

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.ProgressDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Html
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bank.adapter.BankListAdapter
import app.bank.adapter.DepositTopicDialog
import androidx.appcompat.app.AppCompatActivity
import com.jalravo.R
import com.jalravo.head_deposit.KonfirmasiDeposit
import com.jalravo.head_deposit.model.DataBank
import com.jalravo.head_deposit.model.DataBank_Gangguan
import com.jalravo.layananPelangganChat.MainLayananPelanggan
import com.jalravo.menu_schedule.infoHelp
import com.jalravo.utils.AppConstants
import com.jalravo.utils.CacheFiles
import com.jalravo.utils.CurrencyFormatter
import com.jalravo.utils.DateUtils
import com.jalravo.utils.UserSessionHelper
import app.database.ChatDatabase
import app.database.TicketDatabase
import app.dialog.InfoDialog
import app.dialog.KtpVerificationDialog
import app.network.ApiClient2
import org.json.JSONObject
import app.chat.CancelTicketSender
import app.chat.ResultCallback
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

@Suppress("DEPRECATION", "UNUSED_VALUE")
class DetailTopUpTransferBank : AppCompatActivity(), ResultCallback {

    /**
     * Shared by both menu tasks: each onPreExecute replaces it with a new dialog, and
     * dismissLoadingDialog dismisses it and clears it.
     */
    private var loadingDialog: ProgressDialog? = null
    /**
     * Created in onCreate only when still null; supplies kodeUnikTiket for the ticket request and
     * acUpper for the ticket request and the cancel call.
     */
    var userSession: UserSessionHelper? = null
    var depositDatabase: TicketDatabase? = null
    private var bankList: RecyclerView? = null
    private var bankAdapter: BankListAdapter? = null
    /**
     * Read on every tick of CountdownTimer; true makes the timer text invisible, false makes it
     * visible.
     */
    private var timerHidden: Boolean = false
    var timerText: TextView? = null
    /**
     * Every place that starts a timer cancels this one first, and onDestroy cancels it, so a
     * replaced timer stops writing to timerText.
     */
    var countDownTimer: CountdownTimer? = null
    private var confirmLayout: LinearLayout? = null
    /**
     * Remaining time as an "HH:mm:ss" string from the "cuntdown" extra; null selects the
     * deadline-date variants of the description, the deadline text and the timer calculation.
     */
    private var countdown: String? = null
    /**
     * From the "fromList" extra; true skips the server ticket request and takes the unique code
     * from the intent instead of the session.
     */
    private var fromList = false
    private var uniqueCodeText: TextView? = null
    private var totalText: TextView? = null
    private var uniqueCodeLayout: LinearLayout? = null
    /**
     * Created on the first confirmed cancel and reused for later ones.
     */
    private var transferRequest: CancelTicketSender? = null
    private var cancelLayout: RelativeLayout? = null
    private var loadingLayout: RelativeLayout? = null
    lateinit var tanggalbatas: TextView
    /**
     * The "isi" extra; the amount is parsed from it, and it is passed to deleteByIsi after a
     * successful cancel.
     */
    private var ticketMessage: String? = null
    /**
     * Filled from the cached bank list in onCreate; shared by the list adapter and the confirm
     * dialog.
     */
    private val bankItems = ArrayList<DataBank>()
    private val disruptedBanks = ArrayList<DataBank_Gangguan>()

    private val httpClient = ApiClient2()
    /**
     * Amount with everything except digits and minus signs removed, sent as the amount when
     * cancelling; stays "0" until onCreate sets it.
     */
    private var nominalDigits: String = "0"

    // Takes the amount that stands between " rp " and " ke " in the ticket message
    private fun parseNominal(message: String?): String {
        var result = "0"
        try {
            // Only the part before the first " ke " is kept, then the text after " rp ". Example:
            // "Transfer Rp 150.000 ke x" lowercases, keeps "transfer rp 150.000", splits to
            // ["transfer", "150.000"] and returns "150.000". If there is no " ke ", the whole
            // message is searched. A null message or a missing " rp " throws, which is swallowed,
            // so "0" is returned.
            result = message!!.lowercase(Locale.getDefault()).split(" ke ".toRegex())
                    .dropLastWhile { it.isEmpty() }.toTypedArray()[0].lowercase(Locale.getDefault())
                    .split(" rp ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1].trim { it <= ' ' }
        } catch (e: Exception) {
        }
        return result
    }

    fun showErrorDialog(content: String) {
        // Closes any progress dialog first so it does not stay open over the alert.
        dismissLoadingDialog()

        val builder = AlertDialog.Builder(this)
        // The content is rendered as HTML, so both the server text and the fixed bold offline
        // message display with markup.
        builder.setMessage(Html.fromHtml(content))
        builder.setPositiveButton("Tutup") { dialog, which ->
            dialog.dismiss()
        }
        val alert = builder.create()
        alert.show()
    }

    private fun dismissLoadingDialog() {
        // The field is cleared after dismissing, so a second call does nothing.
        loadingDialog?.let {
            it.dismiss()
            loadingDialog = null
        }
    }

    /**
     * Sends a request carrying only the info_bank action and shows the reply as an HTML dialog,
     * but only when the reply contains "bank" in any letter case.
     */
    private fun loadBankInfo() {

        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        class BankInfoTask : AsyncTask<String, Void, String>() {
            override fun onPreExecute() {
                super.onPreExecute()
                // onPreExecute runs on the main thread before doInBackground, so the dialog is
                // visible before the request starts.
                loadingDialog = ProgressDialog(this@DetailTopUpTransferBank)
                loadingDialog!!.setMessage("Mohon Tunggu...")
                loadingDialog!!.show()
            }

            override fun doInBackground(vararg params: String): String {
                val postParams = hashMapOf<String, String?>()
                postParams["aksi"] = AppConstants.info_bank
                // The map is declared with nullable values and cast to the type request takes;
                // because of generic erasure, the cast is not checked at runtime.
                return ApiClient2().request(postParams as HashMap<String, String>, applicationContext)
            }

            override fun onPostExecute(result: String) {
                super.onPostExecute(result)
                try {
                    if (result.lowercase(Locale.getDefault()).contains("bank")) {
                        // showErrorDialog also dismisses the loading dialog opened in
                        // onPreExecute.
                        showErrorDialog(result)
                    }
                } catch (e: Exception) {
                    // Any exception while handling the reply shows the fixed offline-bank message
                    // instead.
                    showErrorDialog("<b>Untuk OFFLINE BANK" +
                            ", Silakan Hubungi CS Kami</b>")
                }
            }
        }

        BankInfoTask().execute()
    }

    /**
     * Sends a request with the info_dep action. When the reply mentions "deposit" in any case, it
     * opens infoHelp with kode "panduanDep" and closes the loading dialog.
     */
    private fun loadDepositInfo() {

        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        class DepositInfoTask : AsyncTask<String, Void, String>() {
            override fun onPreExecute() {
                super.onPreExecute()
                loadingDialog = ProgressDialog(this@DetailTopUpTransferBank)
                loadingDialog!!.setMessage("Mohon Tunggu...")
                loadingDialog!!.show()
            }

            override fun doInBackground(vararg params: String): String {
                val postParams = hashMapOf<String, String?>()
                postParams["aksi"] = AppConstants.info_dep
                return ApiClient2().request(postParams as HashMap<String, String>, applicationContext)
            }

            override fun onPostExecute(result: String) {
                super.onPostExecute(result)
                try {
                    if (result.lowercase(Locale.getDefault()).lowercase(Locale.getDefault()).contains("deposit")) {
                        val intent = Intent(applicationContext, infoHelp::class.java)
                        intent.putExtra("kode", "panduanDep")
                        startActivity(intent)
                        dismissLoadingDialog()
                    }
                } catch (e: Exception) {
                    showErrorDialog("<b>Untuk OFFLINE BANK" +
                            ", Silakan Hubungi CS Kami</b>")
                    // Dismissed again after showErrorDialog, which already dismisses it; the
                    // second call does nothing because the field is null.
                    dismissLoadingDialog()
                }
            }
        }

        DepositInfoTask().execute()
    }


    /**
     * Registers the ticket with the server in the background. The three execute arguments arrive
     * in order as params[0] category, params[1] message and params[2] merchant.
     */
    private fun loadTicketExpiry(expiryText: TextView, ticketCategory: String, message: String?, merchant: String, nominal: String) {

        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        class TicketExpiryTask
            : AsyncTask<String?, Void, String?>() {

            override fun doInBackground(vararg params: String?): String? {
                val postParams = hashMapOf<String, String?>()
                postParams["kategori"] = params[0]!!
                postParams["pesan"] = params[1]!!
                postParams["marchant"] = params[2]!!
                val kodeUnik = userSession?.kodeUnikTiket
                // The session unique code is reduced to digits; "0" is sent when the session or
                // its code is null.
                postParams["kode_unik"] = kodeUnik?.replace("[^0-9]".toRegex(),"") ?: "0"
                postParams["a"] = userSession?.acUpper ?: ""
                postParams["aksi"] = AppConstants.add_tiket
                return ApiClient2().request(postParams as HashMap<String, String>, applicationContext)
            }

            override fun onPostExecute(result: String?) {
                super.onPostExecute(result)
                try {
                    // Expects an object with a "data" array. Any parse error or missing key stops
                    // the loop silently, and entries already processed stay inserted.
                    val jsonArrays = JSONObject(result).getJSONArray("data")
                    for (i in 0 until jsonArrays.length()) {
                        val itemObject = jsonArrays.getJSONObject(i)
                        val nominalTiket = itemObject.getString("nominal")
                        val kode_unik = itemObject.getString("kode_unik")
                        val pesan = itemObject.getString("pesan")
                        val sisaWaktuTiket = itemObject.getString("sisaWaktu")
                        val status = itemObject.getString("status")
                        val tanggal = itemObject.getString("tanggalAkhir")
                        val kategori = itemObject.getString("kategori")
                        val kategoriTiket = itemObject.getString("kategori")
                        // Every returned ticket is stored locally with source "TRANSFER_BANK",
                        // whether or not its amount matches this screen.
                        depositDatabase?.insertTicket(pesan, nominalTiket, kode_unik, kategori, tanggal, kategoriTiket, "TRANSFER_BANK")

                        if (nominalTiket != null) {
                            // Amounts are compared as digits only, so "150.000" and "Rp150000"
                            // match.
                            val nominalAPI = nominalTiket.replace("[^0-9]".toRegex(), "")
                            val nominalPilihan = nominal.replace("[^0-9]".toRegex(), "")
                            if ((nominalAPI.equals(nominalPilihan, ignoreCase = true))) {

                                // Replaces the "[tanggal]" placeholder if it is still in the text;
                                // when it is absent, replace leaves the text unchanged.
                                expiryText.text = expiryText.text.toString()
                                        .replace("[tanggal]", "$tanggal WIB")
                                val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                // Both strings share the same date prefix, so their difference is
                                // just the time of day. Example: "01:30:00" gives 5400 seconds.
                                val date1 = dateFormat.parse("20-10-2017 " + sisaWaktuTiket)
                                val date2 = dateFormat.parse("20-10-2017 00:00:00")

                                val difference = Math.abs(date1.time - date2.time)
                                val seconds = TimeUnit.MILLISECONDS.toSeconds(difference)
                                // Stops the timer started in onCreate before starting one from the
                                // server's remaining time.
                                countDownTimer?.cancel()
                                countDownTimer = CountdownTimer(seconds * 1000, 1000)
                                countDownTimer?.start()
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }

        }

        TicketExpiryTask().execute(ticketCategory, message, merchant)
    }

    private fun showConfirmDialog(text: String, dataBank: List<DataBank>, nominal: String) {
        // Opens a dialog that receives the bank list and amount; setCancelable(false) means the
        // back key and outside touches do not close it.
        val topicDialog = DepositTopicDialog(this, text, dataBank, nominal)
        topicDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        topicDialog.setCancelable(false)
        topicDialog.show()
    }

    /**
     * An inner class, so each tick can reach timerText and timerHidden of this activity; it ticks
     * once per second from the given total.
     */
    inner class CountdownTimer(millisInFuture: Long, countDownInterval: Long)
        : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            val seconds = millisUntilFinished / 1000
            if (timerHidden) {
                timerText!!.visibility = View.INVISIBLE
            } else {
                timerText!!.visibility = View.VISIBLE
            }

            // Formats as hours, minutes and seconds. Example: 5400 s gives 1, 30 and 0, shown as
            // "01:30:00". Hours do not wrap, so 90000 s shows "25:00:00".
            timerText!!.text = "${String.format("%02d", seconds / 3600)}:${String.format("%02d", seconds % 3600 / 60)}:${String.format("%02d", seconds % 60)}"
        }

        override fun onFinish() {
            // Shows zero explicitly, because the last onTick can fire with up to a second
            // remaining.
            timerText!!.text = "00:00:00"
        }
    }

    fun copyNominal(txtView: TextView) {
        var digits = txtView.text.toString()
        // Only digits are copied, so a displayed "150.000" is put on the clipboard as "150000".
        digits = digits.replace("[^0-9]".toRegex(),"")
        val mClipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val mClip = ClipData.newPlainText("text label", digits)
        mClipboard.setPrimaryClip(mClip)

        // Initialize a new Toast instance
        val toast = Toast.makeText(
                this, "Nominal dicopy", Toast.LENGTH_LONG
        )

        // Set the Toast gravity to center
        toast.setGravity(Gravity.CENTER, 0, 0)

        // Finally , display the Toast on the screen
        toast.show()
    }


    /**
     * Only the positive button starts the cancel request; the negative button just closes the
     * dialog.
     */
    fun showCancelDialog() {
        // Late initialize an alert dialog object
        lateinit var dialog: Dialog


        // Initialize a new instance of alert dialog builder object
        val builder = AlertDialog.Builder(this)

        // Set a title for alert dialog
        builder.setTitle("Batalkan Tiket Deposit")

        // Ask the final question
        builder.setMessage("Kamu akan membatalkan tiket deposit ?")

        // Set the alert dialog yes button click listener
        builder.setPositiveButton("Iya"){ dialogInterface, which ->
            // Do something when user clicked the Yes button
            confirmTransfer()
            dialogInterface.dismiss()
        }
        // Set the alert dialog no button click listener
        builder.setNegativeButton("Tidak"){ dialogInterface, which ->
            dialogInterface.dismiss()
        }

        // Initialize the AlertDialog using builder object
        dialog = builder.create()

        // Finally, display the alert dialog
        dialog.show()
    }

    fun confirmTransfer() {
        // The overlay shown here is hidden again at the end of onResult.
        loadingLayout?.visibility = View.VISIBLE

        if (transferRequest == null)
            transferRequest = CancelTicketSender(this)
        // Sends the digits-only amount with the "transfer bank" topic; this is the activity's
        // result callback, and userSession must already be set by onCreate.
        transferRequest!!.cancelTicket(nominalDigits, "transfer bank", null, userSession!!.acUpper, this)
    }

    /**
     * Success requires rc "00" and rd "sukses", both compared ignoring case. On success,
     * ticketMessage is passed to deleteByIsi, the screen finishes and a toast confirms. Otherwise
     * the server's rd text is shown in an InfoDialog.
     */
    override fun onResult(someValue: String) {
        try {
            val jsonObject = JSONObject(someValue)
            val rc = jsonObject.getString("rc")
            val rd = jsonObject.getString("rd")

            if (rc.equals("00", ignoreCase = true) && rd.equals(
                            "sukses", ignoreCase = true)) {
                depositDatabase!!.deleteByIsi(ticketMessage)
                finish()
                Toast.makeText(this, "Berhasil batalkan tiket", Toast.LENGTH_SHORT).show()
            } else {
                val infoDialog = InfoDialog(this, rd, "Upss")
                infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                infoDialog.show()
            }
        } catch (e: Exception) {
            "$e"
        }

        // Runs after the success branch, the failure branch or a swallowed parse error, so the
        // loading overlay is hidden in each of these cases.
        loadingLayout!!.visibility = View.GONE
    }

    override fun onBackPressed() {
        // When opened from a list, finish is called before the default back handling.
        if (fromList) {
            finish()
        }
        super.onBackPressed()
    }


    companion object {
        /**
         * Kept in the companion, so it is shared by all instances of this screen; every onCreate
         * replaces it.
         */
        private var chatSession: ChatDatabase? = null
    }

    @SuppressLint("SetTextI18n")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.top_up_tf_bank_detail_activity)
        // Set before the chat button's listener, which reads the last sender from it.
        chatSession = ChatDatabase(this)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        //TERIMA PARAMETER
        ticketMessage = intent.getStringExtra("isi")
        // The extras read here: "kodeUnik" is used only on the fromList path, while "tgl" and
        // "jam" build the deadline texts and the timer start.
        val kodeUniqTicket = intent.getStringExtra("kodeUnik")
        var tanggalTicket = intent.getStringExtra("tgl")
        val jamTicket = intent.getStringExtra("jam")
        countdown = intent.getStringExtra("cuntdown")
        title = "Detail Transfer"


        //INISIALISASI

        if (userSession == null)
            userSession = UserSessionHelper(this)
        depositDatabase = TicketDatabase(this)

        tanggalbatas = findViewById(R.id.tanggalbatas)
        // The deadline label combines the date and time extras, followed by a separator.
        tanggalbatas.text = DateUtils.formatDisplayDate(tanggalTicket + " " + jamTicket) + " | "

        val description = findViewById<TextView>(R.id.descriptionTf)
        cancelLayout = findViewById(R.id.cancelLayout) as RelativeLayout
        loadingLayout = findViewById(R.id.loadingLayout) as RelativeLayout
        confirmLayout = findViewById(R.id.confirmLayout) as LinearLayout
        val nominalBt = findViewById<TextView>(R.id.nominalBt)
        val nominalText = findViewById<TextView>(R.id.nominalText)
        timerText = findViewById(R.id.timerText) as TextView
        val chatButton = findViewById<View>(R.id.chatButton) as TextView
        val copyButton = findViewById<View>(R.id.copyButton) as RelativeLayout
        val tglKadaluarsa = findViewById<View>(R.id.cekButton) as TextView
        val nominalInput = findViewById<View>(R.id.tNominal) as TextView
        uniqueCodeText = findViewById(R.id.uniqueCodeText) as TextView
        totalText = findViewById(R.id.totalText) as TextView
        uniqueCodeLayout = findViewById(R.id.uniqueCodeLayout) as LinearLayout
        val hargaKodeUnik = findViewById<TextView>(R.id.hargaKodeUnik)

        // With no last chat sender, opens KonfirmasiDeposit with the "TRANSFER BANK" topic. A
        // sender containing "bank" resumes the chat screen. Any other sender blocks the button
        // with a dialog until that session ends.
        chatButton.setOnClickListener(View.OnClickListener {
            val sender = chatSession!!.getLastSender()
            val goIntent: Intent
            if (sender == null) {
                goIntent = Intent(applicationContext, KonfirmasiDeposit::class.java)
                goIntent.putExtra("topik", "TRANSFER BANK")
            } else {
                if (!sender.lowercase(Locale.getDefault()).contains("bank")) {
                    val infoDialog = InfoDialog(this, "Sesi chat dengan ${sender.uppercase(Locale.getDefault())} belum berakhir.\nAnda harus mengakhiri sesi chat terlebih dahulu", "Upss")
                    infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    infoDialog.show()
                    return@OnClickListener
                }
                goIntent = Intent(applicationContext, MainLayananPelanggan::class.java)
            }
            startActivity(goIntent)
        })

        //PROSES PESAN
        val nominal = parseNominal(ticketMessage)
        // Keeps digits and minus signs only, e.g. "150.000" becomes "150000"; used as the cancel
        // amount.
        nominalDigits = nominal.replace("[^0-9-]".toRegex(), "")

        // Without a countdown, the text omits a time. With one, it adds jamTicket as the deadline
        // time. The amount is shown unformatted in both.
        description.text = Html.fromHtml(
                if (countdown == null) {
                    "Mohon Transfer <font color='#D2233C'><b>" +
                            "Rp $nominal</b></font>" +
                            " Saldo akan ditambahkan senilai <font color='#D2233C'>" +
                            "<b>Rp $nominal</b></font>" +
                            " secara otomatis dan lebih cepat</font>"
                } else {
                    "Mohon Transfer <font color='#D2233C'><b>" +
                            "Rp $nominal</b></font>" +
                            " sebelum pukul <font color='#D2233C'>" +
                            "<b>$jamTicket</b></font>" +
                            " Saldo akan ditambahkan senilai <font color='#D2233C'>" +
                            "<b>Rp $nominal</b></font>" +
                            " secara otomatis</font> "
                })


        fromList = intent.getBooleanExtra("fromList", false)

        // Example: amount "150.123" and session code "123" give 150123 - 123 = 150000. totalText
        // shows the session code and uniqueCodeText shows that difference.
        if (!fromList) {
            timerText?.text = "loading"
            try {
                val nominalAPI = nominal.replace("[^0-9]".toRegex(), "")
                val nominalPilihan = userSession?.kodeUnikTiket?.replace("[^0-9]".toRegex(), "")
                // toInt throws on empty or out-of-range digits, which hides the unique-code row.
                val hasilKodeUnik = (nominalAPI.toInt()
                        - (nominalPilihan?.toInt() ?: 0)).toString()

                totalText?.text = CurrencyFormatter.formatAmountString(userSession?.kodeUnikTiket)

                uniqueCodeText?.text = CurrencyFormatter.formatAmountString(hasilKodeUnik)
            } catch (e: Exception) {
                uniqueCodeLayout?.visibility = View.GONE
            }

            // Starts asynchronously; its result arrives on the main thread after this method has
            // returned.
            loadTicketExpiry(tglKadaluarsa, "tiket", ticketMessage, "bank", nominal)

            // A locally stored date for this amount, when found, replaces the date extra for the
            // deadline text and the timer below.
            val tanggalTiket = depositDatabase?.getLatestDate("tiket", "0", nominal)

            if (tanggalTiket != null) {
                tanggalTicket = tanggalTiket
            }

        } else {
            try {
                if (kodeUniqTicket != null) {
                    val nominalAPI = nominal.replace("[^0-9]".toRegex(), "")
                    // Example: amount "150.123" and intent code "123" give a total of 150000; the
                    // code itself goes into uniqueCodeText.
                    val nominalPilihan = kodeUniqTicket.replace("[^0-9]".toRegex(), "")
                    val hasilKodeUnik = (nominalAPI.toInt()
                            - nominalPilihan.toInt())

                    totalText?.text = CurrencyFormatter.formatAmountString(hasilKodeUnik.toString())
                    uniqueCodeText?.text = CurrencyFormatter.formatAmountString(kodeUniqTicket)
                } else {
                    uniqueCodeLayout?.visibility = View.GONE
                }
            } catch (e: Exception) {
                uniqueCodeLayout?.visibility = View.GONE
            }
            fromList = true
        }

        //DEFAULT LOAD OFFLINE BANK
        bankList = findViewById(R.id.bankList) as RecyclerView
        // The cached file is read three times: once for the null check, once for the top-level
        // fields and once for the data array.
        if (CacheFiles.readFile(this, "listBank") != null) {
            try {
                val infoObject = JSONObject(CacheFiles.readFile(this, "listBank"))
                val jsonArrays = JSONObject(
                        CacheFiles.readFile(this, "listBank")).getJSONArray("data")
                // Requires "isPopup", "judul", "subJudul" and, per bank, all keys except
                // "keterangan". A missing key ends parsing, keeping the banks added so far and
                // skipping the popup.
                val popupEnabled = infoObject.getBoolean("isPopup")
                val titlePopup = infoObject.getString("judul")
                val descriptionPopup = infoObject.getString("subJudul")
                for (i in 0 until jsonArrays.length()) {
                    val jsonObject = jsonArrays.getJSONObject(i)
                    val kode = jsonObject.getString("kode")
                    val rekening = jsonObject.getString("rekening")
                    val atasNama = jsonObject.getString("atasNama")
                    val aktif = jsonObject.getString("aktif")
                    val gangguan = jsonObject.getString("gangguan")
                    val namaBank = jsonObject.getString("namaBank")
                    val link = jsonObject.getString("img2")
                    val isOffline = jsonObject.getBoolean("isOffline")
                    var keterangan = ""
                    // "keterangan" is optional per bank and defaults to an empty string.
                    try {
                        keterangan = jsonObject.getString("keterangan")
                    } catch (e: java.lang.Exception) {
                    }
                    bankItems.add(DataBank().apply {
                        setOffline(isOffline)
                        setRekeningBank(rekening)
                        setStatus(gangguan)
                        setAktif(aktif)
                        setKodeBank(kode)
                        setAtasNama(atasNama)
                        setNamaBank(namaBank)
                        setLinkImage(link)
                        setKeterangan(keterangan)
                    })
                }
                if (popupEnabled) {
                    // The popup lists disrupted bank names taken from the top-level "keterangan"
                    // array.
                    val jsonKeterangan = infoObject.getJSONArray("keterangan")
                    for (i in 0 until jsonKeterangan.length()) {
                        disruptedBanks.add(DataBank_Gangguan().apply {
                            setNamaBank(jsonKeterangan.getString(i))
                        })
                    }

                    val popupDialog = KtpVerificationDialog(this, titlePopup, descriptionPopup, disruptedBanks)
                    popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    popupDialog.show()
                }

            } catch (e: Exception) {
            }
        }

        // The adapter is attached only when there are at least two banks; with zero or one bank,
        // the list stays empty.
        if (!bankItems.isEmpty() && bankItems.size > 1) {
            val gridLayoutManager = GridLayoutManager(this, 1)
            bankList?.layoutManager = gridLayoutManager
            bankAdapter = BankListAdapter(this, bankItems)
            bankList?.adapter = bankAdapter

            bankAdapter!!.notifyDataSetChanged()
        }

        // The formatted amount is shown without its "Rp " prefix; the copy button copies this
        // text's digits.
        nominalText.text = CurrencyFormatter.formatRupiah(nominal)
                .replace("Rp ", "")
        nominalInput.text = nominal
        // Every "-" in the label's layout text is replaced with the formatted amount.
        hargaKodeUnik.text = hargaKodeUnik.text.toString().replace("-", CurrencyFormatter.formatRupiah(nominal))
        copyButton.setOnClickListener {
            copyNominal(nominalText)
        }

        if (countdown == null) {
            // Without a countdown, the placeholder gets the date alone; with one, it gets the date
            // and the time.
            tglKadaluarsa.text = tglKadaluarsa.text.toString()
                    .replace("[tanggal]", tanggalTicket!!)
        } else {
            tglKadaluarsa.text = tglKadaluarsa.text.toString()
                    .replace("[tanggal]", "$tanggalTicket $jamTicket")
        }

        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // Parsing in this zone makes the ticket date and the current-time string comparable.
        dateFormat.timeZone = TimeZone.getTimeZone("Asia/Jakarta")
        var seconds: Long = 0
        try {
            if (countdown == null) {
                val date1 = dateFormat.parse(tanggalTicket)
                val date2 = dateFormat.parse(DateUtils.formatIsoDateTimeNow())
                // The absolute difference is used, so the count is the distance between the two
                // moments in either direction. Example: two hours apart gives 7200 seconds.
                val difference = Math.abs(date1.time - date2.time)
                seconds = TimeUnit.MILLISECONDS.toSeconds(difference)
                val hours = seconds / 3600
                val minutes = (seconds % 3600) / 60
                val seconds1 = seconds / 1000 % 60

                String.format("%02d:%02d:%02d", hours, minutes, seconds1)

            } else {

                // Same shared-prefix technique as the ticket task: only the countdown's time of
                // day remains in the difference.
                val date1 = dateFormat.parse("20-10-2017 $countdown")
                val date2 = dateFormat.parse("20-10-2017 00:00:00")

                val difference = Math.abs(date1.time - date2.time)
                seconds = TimeUnit.MILLISECONDS.toSeconds(difference)
                val hours = seconds / 3600
                val minutes = (seconds % 3600) / 60
                val seconds1 = seconds / 1000 % 60

                String.format("%02d:%02d:%02d", hours, minutes, seconds1)
            }

        } catch (e: ParseException) {
        }

        countDownTimer?.cancel()
        // Started after the seconds are known; the ticket task may replace this timer later.
        countDownTimer = CountdownTimer(seconds * 1000, 1000)
        (countDownTimer as CountdownTimer).start()

        confirmLayout?.setOnClickListener {
            // The dialog gets the parsed bank list and the amount text.
            showConfirmDialog("Apakah anda melakukan transfer sesuai dengan nominal tiket ?", bankItems, nominal)
        }
        cancelLayout?.setOnClickListener {
            showCancelDialog()
        }


    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The inflated menu supplies the bankInfo and depositInfo items handled in
        // onOptionsItemSelected.
        menuInflater.inflate(R.menu.menu_login, menu)
        return true
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops ticks from writing to views of a destroyed screen; the dismissal closes
        // any open progress dialog.
        countDownTimer?.cancel()
        dismissLoadingDialog()
        try {
            // Any exception while closing, including a null database, is swallowed.
            depositDatabase!!.close()
        } catch (e: Exception) {
            "$e!"
        }
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        val id = item.itemId
        if (id == R.id.bankInfo) {
            loadBankInfo()
        } else if (id == R.id.depositInfo) {
            loadDepositInfo()
        } else {
            // Every other item, including the Up arrow, goes through onBackPressed; returning true
            // marks each item as handled.
            onBackPressed()
        }
        return true
    }
}
