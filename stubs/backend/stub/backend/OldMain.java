// Stand-in for the backend's actions of the older main screen (com.jalravo.MainActivity2) and its drawer pages (the
// real backend can't be had): the server's replication setting (replikasi: "1" lists the downlines online, anything
// else leaves the downline page to the command menu and hides the balance in the drawer), the drawer's balance (saldo),
// the older transaction history (history_list, from the shared transactions) and the information centre (informasi,
// from stubs/backend/oldmain.json). The downline list of the older screen is the shared ldl_pg of the account area.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OldMain {

    static final int PAGE = 10;

    private final BackendServer server;
    private final JsonObject data;
    /** The server's replication setting, as replikasi reports it ("1": on). */
    public volatile String replikasi;

    public OldMain(BackendServer server) throws IOException {
        this.server = server;
        data = server.load("oldmain").getAsJsonObject();
        replikasi = data.get("replikasi").getAsString();
        server.on("replikasi", p -> one("status", replikasi));
        server.on("saldo", this::saldo);
        server.on("history_list", this::history);
        server.on("informasi", p -> {
            JsonObject o = new JsonObject();
            o.add("data", data.getAsJsonArray("informasi"));
            return o.toString();
        });
    }

    private static String one(String key, String value) {
        JsonObject r = new JsonObject();
        r.addProperty(key, value);
        JsonArray arr = new JsonArray();
        arr.add(r);
        JsonObject o = new JsonObject();
        o.add("data", arr);
        return o.toString();
    }

    /** saldo: the agent's name, balance ("isi") and commission ("total"); no row for an unknown agent. */
    private String saldo(Map<String, String> p) {
        BackendServer.Agent a = server.agent(p.getOrDefault("a", ""));
        JsonArray arr = new JsonArray();
        if (a != null) {
            JsonObject r = new JsonObject();
            r.addProperty("isi", String.format(Locale.ROOT, "Rp %,d", a.saldo).replace(',', '.'));
            r.addProperty("nama", a.nama);
            r.addProperty("total", String.format(Locale.ROOT, "Komisi Rp %,d", a.komisi).replace(',', '.'));
            arr.add(r);
        }
        JsonObject o = new JsonObject();
        o.add("data", arr);
        return o.toString();
    }

    /**
     * history_list: the agent's transactions whose destination, product or code holds the keyword "kata", newest
     * first, page pg of PAGE rows (an empty page ends the list).
     */
    private String history(Map<String, String> p) {
        String a = p.getOrDefault("a", ""), kata = p.getOrDefault("kata", "").toLowerCase(Locale.ROOT);
        List<BackendServer.Trx> mine = new ArrayList<>();
        for (BackendServer.Trx t : server.transactions) {
            if (!t.kodeAgen.equalsIgnoreCase(a)) continue;
            if ((t.id + " " + t.produk + " " + t.tujuan + " " + name(t)).toLowerCase(Locale.ROOT).contains(kata)) mine.add(0, t);
        }
        int pg = Math.max(1, Integer.parseInt(p.getOrDefault("pg", "1")));
        JsonArray rows = new JsonArray();
        for (int i = (pg - 1) * PAGE; i < Math.min(mine.size(), pg * PAGE); i++) {
            BackendServer.Trx t = mine.get(i);
            BackendServer.Product product = server.products.get(t.produk);
            boolean sukses = t.status != null && t.status.toLowerCase(Locale.ROOT).contains("sukses");
            JsonObject r = new JsonObject();
            r.addProperty("kode_produk", t.produk);
            r.addProperty("tujuan", t.tujuan);
            r.addProperty("nama_produk", name(t));
            r.addProperty("ket", t.keterangan == null ? "" : t.keterangan);
            r.addProperty("pesan", name(t) + " ke " + t.tujuan + " " + t.status + (t.sn == null ? "" : ". SN: " + t.sn));
            r.addProperty("tanggal", t.tanggal);
            r.addProperty("kode_transaksi", t.id);
            r.addProperty("jenis", product != null && product.kategori != null ? product.kategori : "pulsa");
            r.addProperty("status", t.status);
            r.addProperty("cetak", sukses ? "on" : "off");
            r.addProperty("harga", String.valueOf(t.harga));
            r.addProperty("sn", t.sn == null ? "-" : t.sn);
            rows.add(r);
        }
        JsonObject o = new JsonObject();
        o.add("data", rows);
        return o.toString();
    }

    private String name(BackendServer.Trx t) {
        BackendServer.Product product = server.products.get(t.produk);
        return product != null ? product.nama : t.produk;
    }
}
