/*
 * Supports a transaction history screen. It retries a transaction through TransactionSubmitter
 * with the stored callback, marks which entries begin a new date, formats point values, relaunches
 * a product's menu through MenuFinder and ShortcutLauncher, and filters entries by keyword.
 * markDateTitles keeps showTitle and lastDate in fields between calls, so the date grouping
 * continues across successive lists.
 */
package transaction;

import android.content.Context;
import android.widget.Toast;

import app.callback.StringCallback;

import com.jalravo.menu_historitrx.model.DataHistory;
import com.jalravo.produk_menu_grid.data.PindahMenu;
import com.jalravo.utils.MenuFinder;
import com.jalravo.utils.ShortcutLauncher;

import submission.TransactionSubmitter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TransactionHistoryHelper {

    Context context;

    public boolean showTitle;
    /**
     * Starts empty and survives between calls, so a list whose first date equals the previous
     * call's last date gets no title on that entry.
     */
    public String lastDate = "";

    StringCallback callback;
    TransactionSubmitter transactionSender;

    public TransactionHistoryHelper(Context context, StringCallback callback) {
        this.context = context;
        this.callback = callback;
        transactionSender = new TransactionSubmitter();
    }

    public void retryTransaction(String hostNumber, int code, String idPel, String kodeProduk) {
        transactionSender.submit(callback, hostNumber, code, idPel, kodeProduk);
    }

    /**
     * Only the first entry of each run of equal dates gets a title: the dates A, A, B give true,
     * false, true. Dates are compared without regard to case.
     */
    public void markDateTitles(List items) {
        for (int i = 0; i < items.size(); i++) {
            String date = ((DataHistory)items.get(i)).getTgl();
            if (lastDate.equalsIgnoreCase(date)) {
                showTitle = false;
            } else {
                showTitle = true;
                lastDate = date;
            }
            ((DataHistory)items.get(i)).setShowTitleTgl(showTitle);
        }
    }

    public String formatPoints(String value) {
        String tempt = "";
        // Null, "0" and "" give an empty string; "25" gives "+25 poin".
        if (value != null && !value.equalsIgnoreCase("0") && !value.equalsIgnoreCase(""))
            tempt = "+" + value + " poin";
        return tempt;
    }

    public void reprocessTransaction(String kodeProduk, String tujuan, String namaProduk) {
        // namaProduk is only checked for null here; the menu is found by kodeProduk alone.
        if (namaProduk != null) {
            MenuFinder menuFinder = new MenuFinder();
            PindahMenu intentData = menuFinder.findMenu(kodeProduk, context);
            // A product code without a matching menu shows a toast instead of launching.
            if (intentData != null) {
                try {
                    ShortcutLauncher launcher = new ShortcutLauncher();
                    launcher.launchShortcut(intentData, kodeProduk, tujuan, context);
                } catch (Exception e) {
                    Toast.makeText(
                            context,
                            "Tidak dapat memproses transaksi",
                            Toast.LENGTH_SHORT
                    ).show();
                }
            } else {
                Toast.makeText(
                        context,
                        "Tidak dapat diproses, format tidak ditemukan",
                        Toast.LENGTH_SHORT
                ).show();
            }
        } else {
            Toast.makeText(
                    context,
                    "Produk tidak dapat diproses ulang",
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    public ArrayList filterHistory(ArrayList arrayInput, String query) {
        ArrayList result;
        try {
            // An entry is kept when the lower-cased keyword occurs in any of its menu name,
            // product code, destination or product name.
            String keyword = query.toLowerCase();
            result = new ArrayList<>();
            for (Iterator iterator = arrayInput.iterator(); iterator.hasNext(); ) {
                DataHistory dataHistory = (DataHistory) iterator.next();
                String namaMenu = dataHistory.getNamaMenu().toLowerCase();
                String kodeProduk = dataHistory.getKodeProduk().toLowerCase();
                String tujuan = dataHistory.getTujuan().toLowerCase();
                String namaProduk = dataHistory.getNamaProduk().toLowerCase();
                if (
                        namaMenu.contains(keyword) ||
                        kodeProduk.contains(keyword) ||
                        tujuan.contains(keyword) ||
                        namaProduk.contains(keyword)
                )
                    result.add(dataHistory);
            }

        } catch (Exception e) {
            String tes = e+"!";
            result = arrayInput;
        }
        return result;
    }
}
