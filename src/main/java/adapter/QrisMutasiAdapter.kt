/*
 * Binds a fixed list of QRIS mutation entries to a RecyclerView, one row per entry in list order.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jalravo.R
import com.jalravo.qris_static.data.Datalist
import com.jalravo.utils.CurrencyFormatter

/**
 * Rows of the QRIS balance mutation list (MutasiSaldoQRIS): date, description and amount.
 */
class QrisMutasiAdapter(private val items: List<Datalist>) :
    RecyclerView.Adapter<QrisMutasiAdapter.ViewHolder>() {

    /**
     * Looks up the three text views once per inflated row, so binding only sets text.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tanggal: TextView = view.findViewById(R.id.mutasi_qris_tanggal)
        val keterangan: TextView = view.findViewById(R.id.mutasi_qris_keterangan)
        val nominal: TextView = view.findViewById(R.id.mutasi_qris_nominal)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_mutasi_qris, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.tanggal.text = item.tanggal
        holder.keterangan.text = item.keterangan
        // The amount is turned into its string form and passed through
        // CurrencyFormatter.formatRupiah; date and description are shown unchanged.
        holder.nominal.text = CurrencyFormatter.formatRupiah(item.nominal.toString())
    }

    override fun getItemCount(): Int = items.size
}
