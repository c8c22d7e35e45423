package app.topup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalravo.head_deposit.va_alfamart.mainVirtualAccount;
import com.jalravo.kirim;
import com.jalravo.produk_denom_bebas.model.ModelCustomProdukDetailProduk;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.ProductDetail;
import com.jalravo.utils.TemplateParser;
import com.jalravo.utils.ThousandSeparatorWatcher;
import com.jalravo.utils.UserSessionHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import app.database.DatabaseHelper;
import app.parser.RegexParser;

/**
 * Top-up helper of TopUpFragment and DepositTicketFragment. The methods come from the cached
 * "metodeTopUpSaldo" (cekappnew: [{nama, status, kode, minDeposit, maxDeposit, keteranganAdmin?}]);
 * deposit commands go out through kirim (extra "formats"); virtual account, Alfamart and
 * Indomaret open mainVirtualAccount with the request map "data" and the category "kategori".
 */
public class TopUpManager {

    private final Context context;
    private final ArrayList<ModelCustomProdukDetailProduk> products = new ArrayList<>();

    public TopUpManager(Context context) {
        this.context = context;
    }

    private JSONArray methodRows() {
        try {
            return new JSONArray(CacheFiles.readFile(context, "metodeTopUpSaldo"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * The methods as ProductDetail: name = nama, category = kode, code = status, min/max =
     * minDeposit/maxDeposit, note = keteranganAdmin. A row that cannot be read is skipped.
     */
    public ArrayList getMethods() {
        ArrayList<ProductDetail> list = new ArrayList<>();
        JSONArray rows = methodRows();
        for (int i = 0; i < rows.length(); i++) {
            try {
                JSONObject row = rows.getJSONObject(i);
                ProductDetail method = new ProductDetail();
                method.setName(row.getString("nama"));
                method.setCategory(row.getString("kode"));
                method.setCode(row.getString("status"));
                method.setMinAmount(Integer.parseInt(row.getString("minDeposit")));
                method.setMaxAmount(Integer.parseInt(row.getString("maxDeposit")));
                method.setNote(row.optString("keteranganAdmin", ""));
                list.add(method);
            } catch (Exception e) {
            }
        }
        return list;
    }

    /** The method row whose "nama" equals the given name (any case), or null. */
    public JSONObject findMethod(String name) {
        JSONArray rows = methodRows();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null && row.optString("nama").equalsIgnoreCase(name)) {
                return row;
            }
        }
        return null;
    }

    /**
     * The amount chips (title, value): the deposit limits the methods name (minDeposit, maxDeposit), each amount once,
     * smallest first, titled as the amount field shows it ("10.000").
     */
    public ArrayList getProducts() {
        products.clear();
        java.util.TreeSet<Long> amounts = new java.util.TreeSet<>();
        JSONArray rows = methodRows();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            for (String limit : new String[]{"minDeposit", "maxDeposit"}) {
                if (row != null && row.optLong(limit) > 0) amounts.add(row.optLong(limit));
            }
        }
        for (long amount : amounts) {
            ModelCustomProdukDetailProduk chip = new ModelCustomProdukDetailProduk();
            chip.title = String.format(java.util.Locale.US, "%,d", amount).replace(',', '.');
            chip.value = String.valueOf(amount);
            products.add(chip);
        }
        return products;
    }

    /** The value of the amount chip with that title, or null. */
    public String getProductAmount(String title) {
        for (ModelCustomProdukDetailProduk product : products) {
            if (product.getTitle().equalsIgnoreCase(title)) {
                return product.getValue();
            }
        }
        return null;
    }

    /**
     * One field of a ticket text (e.g. "sn", "tagihan" of a QRIS ticket), read with the pattern of
     * the cached "config_regex" entry the text belongs to ("/admin qris" when none matches).
     */
    public String extractConfigValue(String text, String field) {
        String key = TemplateParser.INSTANCE.applyTemplate(text, CacheFiles.readFile(context, "config_regex"));
        if (key == null) key = "/admin qris";
        return TemplateParser.INSTANCE.buildSection(field, new RegexParser().loadRegexConfig(context, key), text);
    }

    /** Stores the sent deposit command in the outbox history (tbloutbox). */
    public void saveTicket(String format, String nominal, String kategori, String keterangan) {
        DatabaseHelper db = new DatabaseHelper(context);
        db.insertTransaction("Top Up Saldo", format, "", kategori, DateUtils.formatDateSpaced(), nominal,
                "Top Up Saldo" + keterangan, kategori, "");
    }

    /** Sends the command through the kirim screen. */
    public void launchKirim(String format) {
        Intent intent = new Intent(context, kirim.class);
        intent.putExtra("formats", format);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private HashMap<String, String> requestData(String amount) {
        UserSessionHelper session = new UserSessionHelper(context);
        HashMap<String, String> data = new HashMap<>();
        data.put("AMOUNT", ThousandSeparatorWatcher.stripSeparators(amount));
        data.put("NAME", session.getAcUpper() + "-" + session.getNama());
        data.put("MOBILEPHONE", session.getHp());
        data.put("a", session.getAcUpper());
        return data;
    }

    private void openChannels(HashMap<String, String> data, String kategori) {
        Intent intent = new Intent(context, mainVirtualAccount.class);
        intent.putExtra("data", data);
        intent.putExtra("kategori", kategori);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Alfamart: the merchant list of channel "alfamart". */
    public void topupAlfamart(String amount) {
        openChannels(requestData(amount), "alfamart2");
    }

    /** Virtual account: the bank list; the map is the VA request (aksi depVA) with the ticket as REFF. */
    public void topupVirtualAccount(String amount, String ticket) {
        HashMap<String, String> data = requestData(amount);
        data.put("REFF", ticket);
        data.put("aksi", AppConstants.depVA);
        openChannels(data, "va");
    }

    /** A store channel; "INDOMARET" opens the Indomaret merchant list. */
    public void topupStore(String amount, String store) {
        openChannels(requestData(amount), store.equalsIgnoreCase("INDOMARET") ? "indomart1" : store.toLowerCase());
    }
}
