/*
 * Bottom sheet that lists pending payments read from the local Room database, checks their status
 * with the server, and lets the user pay or cancel each one. onViewCreated turns stored Item rows
 * into PaymentItem entries in transactions and binds the adapter. It then sends one status request
 * for every idsql and subscribes to the view model's cancel, loading and status results. The
 * status observer saves each returned status and drops successful entries. The cancel observer
 * removes the row whose index and idsql the menu stored in pendingParams. The sheet closes itself
 * when the list empties or the instruction screen returns OK, and it forwards every dismissal to
 * the registered DismissListener.
 */
package app.payment

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.jalravo.transaksi.data.Data
import com.jalravo.transaksi.data.ResponseStatus
import com.jalravo.transaksi.db.Item
import com.jalravo.transaksi.db.ItemDao
import com.jalravo.transaksi.db.RoomDB
import com.jalravo.transaksi.main.IntruksiPembayaranGlobal
import com.jalravo.transaksi.main.IntruksiPembayaranQRIS
import com.jalravo.utils.DateUtils
import com.jalravo.utils.UserSessionHelper

import com.jalravo.R

import viewmodel.PaymentViewModel

import payment.PaymentItem

/**
 * keterangan becomes the sheet title only when it is not empty. The adapter receives this sheet as
 * its listener, so row menus and taps call back into onMenuClick and onItemClick.
 */
class PaymentStatusSheet(keterangan: String) : BottomSheetDialogFragment(), PendingPaymentListener {
    var recyclerView: RecyclerView? = null
        private set
    var pendingAdapter: PendingPaymentAdapter? = null
        private set
    var progressBar: ProgressBar? = null
        private set
    var itemDao: ItemDao? = null
        private set
    private var viewModel: PaymentViewModel? = null
    private var session: UserSessionHelper? = null
    private var dismissListener: DismissListener? = null
    private val description = keterangan

    /**
     * Rows shown by the adapter; both observers and onViewCreated change it and then notify the
     * adapter.
     */
    val transactions = ArrayList<PaymentItem>()
    val gson = Gson()
    /**
     * Holds idsql and posisi for the single cancel in flight; an empty map tells the cancel
     * observer that no reply is awaited.
     */
    var pendingParams = HashMap<String, String>()
        private set

    // Re-created by the system: the default title shows, and the caller's dismiss callback is gone.
    constructor() : this("")

    /**
     * The list is sent in its toString form, so ids A1 and B2 travel as "[A1, B2]". A new
     * UserSessionHelper built from context is used when no session is set yet.
     */
    private fun checkStatus(idsqlList: ArrayList<String?>) {
        val params = hashMapOf(
            "kode_reseller" to session?.getAcUpper(),
            "idsql" to idsqlList.toString(),
            "perintah" to "status",
            "aksi" to "status_apiPay2"
        ).toMap() as HashMap<String, String>
        viewModel?.checkStatus(params, session ?: UserSessionHelper(context))
    }

    private fun observeViewModel() {
        // Observed for the life of this view, so the view made after a rotation observes once.
        // Result of a cancel request for the item stored in pendingParams; emptied once handled,
        // so the reply given again to the new view's observer is skipped.
        viewModel?.cancel?.observe(viewLifecycleOwner) { response ->
            if (pendingParams.size > 0) {
                // A reply that is not a status object (no connection, say) leaves the row as it is.
                val status = try { gson.fromJson(response, ResponseStatus::class.java) } catch (e: Exception) { null }
                if (status == null) {
                    pendingParams = HashMap()
                    showToast("Gagal membatalkan transaksi")
                    return@observe
                }
                // posisi is the adapter position captured when Cancel was chosen in the row menu.
                val position = pendingParams["posisi"]?.toInt()
                // rc "00" means the cancel was accepted. The list entry, its row and the stored
                // record are removed at that index.
                if (status.rc == "00") {
                    transactions.removeAt(position!!)
                    pendingAdapter?.notifyItemRemoved(position)
                    itemDao?.deleteTransaksi(pendingParams["idsql"] ?: "")
                    pendingAdapter?.notifyDataSetChanged()
                }
                // Cleared after every parsed reply, success or not, so the next cancel starts with
                // a fresh record.
                pendingParams = HashMap()
                if (transactions.size <= 0) {
                    dismiss()
                }
                // rd carries the server's message and is shown whether or not the cancel was
                // accepted.
                showToast(status.rd ?: "")
            }
        }
        // Shows the progress bar only while the view model reports loading.
        viewModel?.loading?.observe(viewLifecycleOwner) {
            if (it) {
                progressBar?.visibility = View.VISIBLE
            } else {
                progressBar?.visibility = View.GONE
            }
        }
        // Status of all pending transactions; successful ones leave the list
        viewModel?.status?.observe(viewLifecycleOwner) { response ->
            try {
                // If parsing fails or the data is missing, the catch below is reached and the list
                // stays as it was.
                val status = gson.fromJson(response, ResponseStatus::class.java)
                // Loops over a copy because successful items are removed from transactions inside
                // the loop.
                for (paymentItem in transactions.toList()) {
                    val data = status.data
                    if (data != null) {
                        // Each pending entry is compared by idsql with every returned Data.
                        // Entries with no match keep their shimer flag and status.
                        for (itemStatus in data as Array<Data>) {
                            if (paymentItem.idsql == itemStatus.idsql) {
                                // Positions are looked up with indexOf on the live list because
                                // removals earlier in this loop shift indices.
                                transactions[transactions.indexOf(paymentItem)].shimer = false
                                // When isTrxSukses is true, the status is stored and the entry
                                // leaves the list. Otherwise the status is stored and the entry
                                // stays, showing the new status.
                                if (itemStatus.isTrxSukses == true) {
                                    transactions[transactions.indexOf(paymentItem)].status = itemStatus.status
                                    itemDao?.updateStatusTransaksi(itemStatus.status.toString(), itemStatus.idsql.toString())
                                    transactions.removeAt(transactions.indexOf(paymentItem))
                                } else {
                                    transactions[transactions.indexOf(paymentItem)].status = itemStatus.status
                                    itemDao?.updateStatusTransaksi(itemStatus.status.toString(), itemStatus.idsql.toString())
                                }
                            }
                        }
                    }
                }
                // A single full refresh follows the loop instead of one notification per entry.
                pendingAdapter?.notifyDataSetChanged()
                if (transactions.size <= 0) {
                    dismiss()
                }
            } catch (e: Exception) {
                // Parse and lookup failures are swallowed, so a bad reply changes nothing visible.
                e.message
            }
        }
    }

    private fun showToast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setDismissCallback(callback: DismissListener) {
        dismissListener = callback
    }

    override fun onMenuClick(view: ImageView, datalist: PaymentItem, position: Int) {
        // Below KitKat no menu opens, so the row actions are unavailable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val wrapper = ContextThemeWrapper(context, R.style.PopupMenuStyle)
            val menu = PopupMenu(wrapper, view)
            menu.inflate(R.menu.menu_pending_transaction)
            menu.setOnMenuItemClickListener { item ->
                val itemId = item?.itemId
                if (itemId == R.id.action_pay) {
                    onItemClick(datalist)
                } else if (itemId == R.id.action_cancel) {
                    // Stored before the request goes out, so the cancel observer knows which row
                    // and record the reply belongs to. datalist.idsql must not be null here.
                    pendingParams = hashMapOf("idsql" to datalist.idsql!!, "posisi" to position.toString())
                    val idsqlList = arrayListOf(datalist.idsql)
                    val params = hashMapOf(
                        "kode_reseller" to session?.getAcUpper(),
                        "idsql" to idsqlList.toString(),
                        "perintah" to "cancel",
                        "aksi" to "status_apiPay2"
                    ).toMap() as HashMap<String, String>
                    viewModel?.cancelTransaction(params, session ?: UserSessionHelper(context))
                }
                // This check also runs right after either menu action, not only in the observers.
                if (transactions.size <= 0) {
                    dismiss()
                }
                // Returning true marks the menu click as handled.
                true
            }
            menu.show()
        }
    }

    override fun getTheme(): Int = R.style.BottomSheetDialogTheme

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 2 is the payment instruction screen
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // After a successful payment the whole sheet closes, which also fires the dismiss
            // callback.
            dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.bottom_sheet_pending_transaction, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs for every dismissal, including the self-dismiss on an empty list.
        dismissListener?.onDismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Keeps this fragment object, and with it transactions and pendingParams, across
        // configuration changes.
        retainInstance = true
        session = UserSessionHelper(context)
        // The view model is scoped to this fragment, so a retained sheet keeps the same instance.
        viewModel = ViewModelProvider(this).get(PaymentViewModel::class.java)
        val titleView = view.findViewById<TextView>(R.id.tv_title)
        progressBar = view.findViewById(R.id.progress_bar)
        recyclerView = view.findViewById(R.id.rv_transactions)
        if (description.isNotEmpty()) {
            titleView.text = description
        }
        // Stays empty if loading fails, in which case the status request carries "[]".
        val idsqlList = ArrayList<String?>()
        try {
            val dao = RoomDB.getInstance(context).mainDAO()
            itemDao = dao
            // The DAO may be null; then no adapter is set, and the list stays empty.
            val allItems = dao?.getAllItems(DateUtils.formatIsoDateTimePlusHours(0))
            if (allItems != null) {
                if (allItems.isEmpty()) {
                    // dismiss() does not end this method: the loop, the adapter setup, the status
                    // request and the observers still run.
                    dismiss()
                }
                // A retained sheet runs this again after a rotation, so its list starts afresh.
                transactions.clear()
                for (item in allItems) {
                    idsqlList.add(item.idsql)
                    val paymentItem = PaymentItem()
                    paymentItem.idsql = item.idsql
                    paymentItem.service = item.service
                    paymentItem.status = item.status
                    paymentItem.produk = item.nama
                    paymentItem.keterangan = item.keterangan
                    paymentItem.harga = item.harga
                    paymentItem.imgMethodPembayaran = item.img
                    transactions.add(paymentItem)
                }
                val adapter = PendingPaymentAdapter(transactions, this, this)
                pendingAdapter = adapter
                recyclerView?.adapter = adapter
                recyclerView?.layoutManager = LinearLayoutManager(context)
                // Fixed size tells RecyclerView that item changes do not resize the list itself.
                recyclerView?.setHasFixedSize(true)
            }
        } catch (e: Exception) {
            // Any failure while reading the database closes the sheet, yet checkStatus and
            // observeViewModel below still run.
            dismiss()
        }
        // The status request is sent before the observers attach.
        checkStatus(idsqlList)
        observeViewModel()
    }

    override fun onItemClick(item: PaymentItem?) {
        try {
            var list: List<Item>? = null
            val idsql = item?.idsql
            val service = item?.service
            if (idsql != null) {
                // A null item or idsql leaves list null, so nothing opens.
                list = itemDao?.getAllItemsById(idsql)
            }
            if (list != null) {
                // One instruction screen starts for each record stored under this idsql, all with
                // request code 2.
                for (transaksi in list) {
                    val jsonPembayaran = transaksi.jsonpembayaran
                    // The stored map is in HashMap.toString() form: {key=value, key=value}
                    val entries = transaksi.hasmapkirim.trim('{', '}').split(", ")
                    val hashMapKirim = HashMap<String, String>()
                    for (entry in entries) {
                        val keyValue = entry.split("=")
                        hashMapKirim[keyValue[0]] = keyValue[1]
                    }
                    val response = transaksi.response
                    val intent: Intent
                    // Only service "qris" goes to the QRIS screen. Any other service, null
                    // included, goes to the global screen with the same extras.
                    if (service == "qris") {
                        intent = Intent(context, IntruksiPembayaranQRIS::class.java)
                        intent.putExtra("service", service)
                        intent.putExtra("response", response)
                        intent.putExtra("json_pembayaran", jsonPembayaran)
                        intent.putExtra("hasmap_kirim", hashMapKirim)
                        intent.putExtra("idsql", idsql)
                    } else {
                        intent = Intent(context, IntruksiPembayaranGlobal::class.java)
                        intent.putExtra("service", service)
                        intent.putExtra("response", response)
                        intent.putExtra("json_pembayaran", jsonPembayaran)
                        intent.putExtra("hasmap_kirim", hashMapKirim)
                        intent.putExtra("idsql", idsql)
                    }
                    // Request code 2 is what onActivityResult checks before closing the sheet.
                    startActivityForResult(intent, 2)
                }
            }
        } catch (e: Exception) {
            // Any failure while reading records or parsing the map shows a generic error toast
            // instead of crashing.
            showToast("Error, silakan hubungi Admin")
            e.message
        }
    }

    /**
     * Lets the caller react after the sheet closes for any reason.
     */
    interface DismissListener {
        fun onDismiss()
    }
}
