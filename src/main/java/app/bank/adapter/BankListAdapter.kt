/*
 * Shows a list of DataBank entries as rows, each with a Glide-loaded thumbnail, the holder name
 * and one of three states. An offline entry shows an offline label. An entry with status "1" shows
 * a repair notice. Any other entry shows its account number in spaced groups, an optional info
 * line and a copy button. Tapping copy takes the digits from the row's displayed account number
 * and puts them on the clipboard, then shows a centered toast.
 */
package app.bank.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.jalravo.R
import com.jalravo.head_deposit.model.DataBank
import com.jalravo.head_deposit.transferBank.DetailTopUpTransferBank

class BankListAdapter(
    detailTopUp: DetailTopUpTransferBank,
    rvsubmenus: List<DataBank>
) : RecyclerView.Adapter<BankListAdapter.BankViewHolder>() {
    
    private var banks: List<DataBank> = rvsubmenus
    /**
     * The passed DetailTopUpTransferBank serves as the Context for Glide loads, the clipboard
     * service and toasts.
     */
    private var context: Context = detailTopUp
    
    /**
     * Caches the row's child views once per inflated row, so binding does not repeat findViewById
     * lookups.
     */
    class BankViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var accountNumber: TextView = view.findViewById(R.id.no_rek)
            private set
        val thumbnail: ImageView = view.findViewById(R.id.thumbnail)

        init {
            accountNumber = view.findViewById(R.id.no_rek)
        }

        val accountName: TextView = view.findViewById(R.id.nama)
        val statusText: TextView = view.findViewById(R.id.status)
        val copyRekening: RelativeLayout = view.findViewById(R.id.copyRekening)
        val infoText: TextView = view.findViewById(R.id.keteranganonline)
    }
    
    override fun getItemCount(): Int = banks.size
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BankViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.top_up_selection_row_item, parent, false)
        return BankViewHolder(view)
    }
    
    /**
     * Holders are recycled, so each branch sets visibility itself and does not rely on what the
     * previous row left behind.
     */
    override fun onBindViewHolder(holder: BankViewHolder, position: Int) {
        try {
            val selectedBank = banks[position]
            
            Glide.with(context)
                .load(selectedBank.linkImage)
                .into(holder.thumbnail)
                
            // The offline flag is checked before status, so an offline entry shows the offline
            // label whatever its status value is.
            if (selectedBank.isOffline) {
                holder.accountNumber.text = "Offline :("
                holder.accountName.visibility = View.VISIBLE
                holder.statusText.visibility = View.GONE
                holder.statusText.text = ""
                holder.copyRekening.visibility = View.INVISIBLE
                holder.infoText.visibility = View.GONE
            } else if (selectedBank.status.equals("1", ignoreCase = true)) {
                holder.accountNumber.text = "Gangguan :("
                holder.statusText.text = "Sedang proses perbaikan"
                holder.statusText.visibility = View.VISIBLE
                holder.copyRekening.visibility = View.GONE
                holder.infoText.visibility = View.GONE
            } else {
                holder.accountNumber.text = formatAccountNumber(selectedBank.rekeningBank)
                holder.accountName.visibility = View.VISIBLE
                holder.accountNumber.visibility = View.VISIBLE
                holder.statusText.visibility = View.GONE
                
                val keterangan = selectedBank.keterangan
                if (keterangan.isNotEmpty()) {
                    holder.infoText.text = keterangan
                    holder.infoText.visibility = View.VISIBLE
                } else {
                    holder.infoText.visibility = View.GONE
                }
                holder.copyRekening.visibility = View.VISIBLE
            }
            
            holder.accountName.text = selectedBank.atasNama
            // The listener reads the holder's text at click time, so it copies the grouped number
            // bound in the last branch. In the offline and status "1" branches the copy button is
            // hidden or removed from layout.
            holder.copyRekening.setOnClickListener { copyToClipboard(holder.accountNumber) }
            
        } catch (e: Exception) {
            "$e!"
        }
    }
    
    fun copyToClipboard(txtView: TextView) {
        // Stripping every non-digit undoes the grouping spaces, so "1234 567 890" goes onto the
        // clipboard as "1234567890".
        val text = Regex("[^0-9]").replace(txtView.text.toString(), "")
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("text label", text)
        clipboard.setPrimaryClip(clip)
        
        val toast = Toast.makeText(context, "Nomor rekening dicopy", Toast.LENGTH_LONG)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }
    
    // Splits the account number into groups by inserting spaces at fixed positions.
    private fun formatAccountNumber(accountNumber: String): String {
        // The capacity of 15 is only a starting size, and the builder grows for longer input.
        // Empty input returns an empty string.
        val result = StringBuilder(15)
        val input = StringBuilder(accountNumber)
        
        for ((i, c) in input.withIndex()) {
            // A space goes before indices 4, 7, 10, 13 and 16. For example, "1234567890123"
            // becomes "1234 567 890 123". Input of four characters or fewer is returned unchanged,
            // and characters after index 16 get no further spaces.
            if (i == 4 || i == 7 || i == 10 || i == 13 || i == 16) {
                result.append(" ")
            }
            result.append(c)
        }
        
        return result.toString()
    }
}
