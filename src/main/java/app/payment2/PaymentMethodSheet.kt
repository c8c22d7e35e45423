package app.payment2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider

import app.dialog.MessageDialog3

import app.resources2.DrawableRes
import app.resources2.LayoutRes
import app.resources2.ResourceIds
import app.resources2.StringRes
import app.resources2.StyleRes

import app.listener.PaymentMethodListener
import viewmodel.PaymentViewModel

import com.bumptech.glide.Glide
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.jalravo.utils.UserSessionHelper

import org.json.JSONObject

/**
 * Bottom sheet yang menampilkan daftar metode pembayaran.
 * Listener digunakan untuk mengembalikan data pilihan pengguna ke pemanggil.
 */
class PaymentMethodSheet(
    private val params: HashMap<String, String>,
    private val listener: PaymentMethodListener
) : BottomSheetDialogFragment() {

    private lateinit var viewModel: PaymentViewModel
    private lateinit var session: UserSessionHelper
    private lateinit var bottomSheetView: View

    private var contentLayout: LinearLayout? = null
    private lateinit var virtualAccountLayout: LinearLayout
    private var shimmerLayout: ShimmerFrameLayout? = null
    private var emptyView: View? = null

    private var selectedName: String? = null
    private var selectedTag: String? = null
    private var selectedRadioButton: RadioButton? = null
    private var preselectedCode: String? = null

    private var preferenceCache = HashMap<String, Any>()
    private val gson = Gson()

    constructor() : this(HashMap(), PaymentMethodListener { })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored without the caller's params and listener, which cannot be rebuilt; close it.
        if (savedInstanceState != null) dismiss()
    }

    override fun getTheme(): Int {
        return StyleRes.bottom_sheet_theme
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Mengembang layout bottom sheet
        val v = inflater.inflate(LayoutRes.bottom_sheet_payment_method, container, false)
        bottomSheetView = v
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Inisialisasi ViewModel dengan scope Fragment
        viewModel = ViewModelProvider(this).get(PaymentViewModel::class.java)

        // Inisialisasi UserSessionHelper untuk mengambil token dan data pengguna
        session = UserSessionHelper(requireContext())

        // Inisialisasi view dan amati data
        bindViews(view)
        // Observers are registered after the load request is sent. LiveData still delivers the
        // latest value once the observer is active, so a fast response is not lost.
        observeViewModel()
    }

    /**
     * Menghubungkan komponen UI dengan view di layout.  Memanggil
     * request API dan menampilkan data pada elemen tersebut.
     */
    private fun bindViews(view: View) {
        contentLayout = view.findViewById(ResourceIds.content_layout)
        virtualAccountLayout = view.findViewById(ResourceIds.virtual_account_layout)
        shimmerLayout = view.findViewById(ResourceIds.shimmer_layout)
        emptyView = view.findViewById(ResourceIds.empty_view)

        // Simpan kode metode pembayaran yang dipilih sebelumnya
        preselectedCode = params["kode_pembyaran"]

        // Siapkan parameter request metode pembayaran berdasarkan data pengguna dan
        // parameter yang dikirim dari Activity pemanggil
        val paymentRequestParams = mapOf(
            "kode_reseller" to session.getAcUpper(),
            "kode_produk" to params["kode_produk"],
            "total_harga" to params["total_harga"]
        ).toMutableMap() as HashMap<String, String>
        viewModel.loadPaymentMethods(paymentRequestParams, session)
    }

    /**
     * Mendaftarkan observer untuk liveData pada ViewModel.  Jika terjadi perubahan
     * pada kategori metode pembayaran maka metode ini akan memproses isi respon JSON.
     */
    private fun observeViewModel() {
        viewModel.content.observe(this) { visibility ->
            contentLayout?.visibility = if (visibility) View.VISIBLE else View.GONE
        }

        viewModel.shimmer.observe(this) { visibility ->
            shimmerLayout?.visibility = if (visibility) View.VISIBLE else View.GONE
        }

        viewModel.methods.observe(this) { response ->
            try {
                // Any missing field ("rc", "data", "kategori", "posisi", "nama", and so on) throws
                // here or further down. That lands in the catch, which shows the message and
                // closes the sheet.
                val json = JSONObject(response)
                if (json.getString("rc") == "00") {
                    val data = json.getJSONArray("data")
                    // Daftar kategori tetap
                    val list = ArrayList<JSONObject>()
                    val qrisList = ArrayList<JSONObject>()
                    val walletList = ArrayList<JSONObject>()
                    val categoryMap = HashMap<String, MutableList<JSONObject>>()
                    val categorySizes = HashMap<String, Int>()

                    // Loop melalui array JSON dan kelompokkan berdasarkan kategori
                    for (i in 0 until data.length()) {
                        val item = data.getJSONObject(i)
                        val category = item.getString("kategori")
                        // Counts every item per category, including Saldo, QRIS and Saldo Dompet.
                        // The count later decides how the section is first shown.
                        val count = (categorySizes[category] ?: 0) + 1
                        categorySizes[category] = count
                        when (category) {
                            "Saldo" -> list.add(item)
                            "QRIS" -> qrisList.add(item)
                            "Saldo Dompet" -> walletList.add(item)
                            else -> {
                                if (categoryMap.containsKey(category)) {
                                    categoryMap[category]?.add(item)
                                } else {
                                    categoryMap[category] = mutableListOf(item)
                                }
                            }
                        }
                    }

                    // Urutkan item dalam kategori berdasarkan nilai "posisi"
                    for (entry in categoryMap.entries) {
                        val items = entry.value
                        if (items.size > 1) {
                            // Only categories outside the three fixed ones are sorted by "posisi".
                            // Saldo, QRIS and Saldo Dompet keep the server's order.
                            items.sortWith { o1, o2 -> o1.getInt("posisi").compareTo(o2.getInt("posisi")) }
                        }
                    }

                    // Gabungkan semua kategori menjadi satu list
                    val finalList = ArrayList<JSONObject>()
                    if (list.isNotEmpty()) finalList.addAll(list)
                    if (qrisList.isNotEmpty()) finalList.addAll(qrisList)
                    if (walletList.isNotEmpty()) finalList.addAll(walletList)
                    // After the fixed groups Saldo, QRIS and Saldo Dompet, the remaining
                    // categories follow HashMap iteration order, not the order they arrived in.
                    for (entry in categoryMap.entries) {
                        finalList.addAll(entry.value)
                    }

                    // Loop melalui kategori dan tambahkan item dengan ekspansi
                    val processedCategories = ArrayList<String>()
                    // finalList holds every item, so processedCategories makes sure each category
                    // gets exactly one section, in the order it first appears.
                    for (item in finalList) {
                        val category = item.getString("kategori")
                        if (!processedCategories.contains(category)) {
                            processedCategories.add(category)
                            val count = categorySizes[category] ?: 0
                            addCategorySection(virtualAccountLayout, category, finalList, count)
                        }
                    }
                } else {
                    // Tampilkan pesan error dari server jika rc != 00
                    val messageDialog = MessageDialog3(
                        requireActivity(),
                        resources.getString(StringRes.error_message),
                        resources.getString(StringRes.dialog_title),
                        false
                    )
                    // requestWindowFeature has to be called before show(), or the dialog rejects
                    // it.
                    messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    messageDialog.setCancelable(false)
                    messageDialog.show()
                }
            } catch (e: Exception) {
                // Tampilkan error parsing dan tutup sheet
                val messageDialog = MessageDialog3(
                    requireActivity(),
                    e.message.toString(),
                    resources.getString(StringRes.dialog_title),
                    false
                )
                messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                messageDialog.setCancelable(false)
                messageDialog.show()
                // The dialog is built on the activity, so it stays visible after the sheet is
                // dismissed.
                dismiss()
            }
        }
    }

    /**
     * Menambahkan kategori dengan header yang bisa diperluas untuk menampilkan daftar metode pembayaran.
     */
    private fun addCategorySection(
        container: LinearLayout,
        category: String,
        items: List<JSONObject>,
        categorySize: Int
    ) {
        // Tambahkan header kategori ke container
        val headerView = LayoutInflater.from(requireActivity()).inflate(LayoutRes.item_payment_category, container, false)
        val title = headerView.findViewById<TextView>(ResourceIds.category_title)
        val arrowIcon = headerView.findViewById<ImageView>(ResourceIds.category_arrow)
        title.text = category
        arrowIcon.setImageResource(DrawableRes.ic_arrow_collapsed)
        container.addView(headerView)

        // Buat layout untuk isi kategori
        val categoryLayout = LinearLayout(requireActivity())
        categoryLayout.orientation = LinearLayout.VERTICAL

        // Tambahkan setiap metode pembayaran ke layout
        for (item in items) {
            // The whole merged list is scanned, and only items whose "kategori" matches are added.
            // Items therefore keep their finalList order.
            if (item.getString("kategori") == category)
                addPaymentItem(categoryLayout, item)
        }

        // Tentukan visibilitas default berdasarkan jumlah item dalam kategori
        when (categorySize) {
            1 -> {
                categoryLayout.visibility = View.VISIBLE
                title.visibility = View.GONE
                arrowIcon.visibility = View.GONE
            }
            3 -> {
                categoryLayout.visibility = View.GONE
                title.visibility = View.VISIBLE
                arrowIcon.visibility = View.VISIBLE
            }
            else -> {
                categoryLayout.visibility = View.VISIBLE
                title.visibility = View.VISIBLE
                arrowIcon.visibility = View.VISIBLE
                arrowIcon.setImageResource(DrawableRes.ic_arrow_expanded)
            }
        }

        // Klik pada header untuk memperluas atau melipat item
        headerView.setOnClickListener {
            // The arrow icon shows the section's state, here as on creation.
            if (categoryLayout.visibility == View.VISIBLE) {
                categoryLayout.setVisibility(View.GONE)
                arrowIcon.setImageResource(DrawableRes.ic_arrow_collapsed)
            } else {
                categoryLayout.setVisibility(View.VISIBLE)
                arrowIcon.setImageResource(DrawableRes.ic_arrow_expanded)
            }
        }
        container.addView(categoryLayout)
    }

    /**
     * Menambahkan satu metode pembayaran ke layout kategori.  Item ini
     * menampilkan nama, deskripsi, logo dan tombol radio untuk memilih metode.
     */
    private fun addPaymentItem(categoryLayout: LinearLayout, item: JSONObject) {
        val itemView = LayoutInflater.from(requireActivity()).inflate(LayoutRes.item_payment_method, categoryLayout, false)
        val itemLayout = itemView.findViewById<RelativeLayout>(ResourceIds.item_layout)
        val logoImage = itemView.findViewById<ImageView>(ResourceIds.item_logo)
        val name = itemView.findViewById<TextView>(ResourceIds.item_name)
        val description = itemView.findViewById<TextView>(ResourceIds.item_description)
        val radioBtn = itemView.findViewById<RadioButton>(ResourceIds.item_radio_button)

        name.text = item.getString("nama")
        description.text = item.getString("keterangan")
        val kode = item.getString("kode")
        val logoUrl = item.getString("img")
        // Disabled items are dimmed and their radio button is disabled. The row itself stays
        // clickable, so a tap still reaches selectItem with isEnabled false.
        val isEnabled = item.getBoolean("enable")

        // Pengaturan tampilan selected / disabled
        if (!isEnabled) {
            itemLayout.alpha = 0.5f
            radioBtn.isEnabled = false
        } else if (kode == preselectedCode) {
            radioBtn.isChecked = true
        }

        // The tag carries the full item JSON, and selectItem later reads it back into selectedTag.
        radioBtn.tag = item.toString()
        // Saat item diklik
        itemLayout.setOnClickListener {
            selectItem(categoryLayout, isEnabled, radioBtn, item)
        }
        radioBtn.setOnClickListener {
            selectItem(categoryLayout, isEnabled, radioBtn, item)
        }

        // Muat logo metode pembayaran dengan Glide
        Glide.with(this).load(logoUrl).into(logoImage)
        categoryLayout.addView(itemView)
    }

    /**
     * Menangani pemilihan metode pembayaran.  Mengembalikan data kepada Activity pemanggil
     * dan menutup bottom sheet.  Jika item disabled maka menampilkan pesan toast.
     */
    private fun selectItem(
        categoryLayout: LinearLayout,
        isEnabled: Boolean,
        radioButton: RadioButton,
        item: JSONObject
    ) {
                // A disabled item only shows a toast. Nothing is saved, and the sheet stays open.
                if (!isEnabled) {
                    Toast.makeText(
                        context,
                        item.getString("nama") + " sedang dalam gangguan",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    // Kembalikan item yang dipilih ke Activity melalui listener dan simpan ke session
                    session.setMetodePembayaran(item.toString())
                    listener.onMethodSelected(item.toString())
                    // Update state
                    selectedRadioButton?.isChecked = false
                    selectedRadioButton = radioButton
                    // Tutup sheet
                    dismiss()
                }
        selectedName = radioButton.text.toString()
        selectedTag = radioButton.tag.toString()
    }
}
