// Stand-in for the backend's product catalogue (the real one can't be had): operators with their number prefixes,
// the menus of phone credit and data packages, and the products with their prices, read from
// stubs/backend/products.json. Each product goes into BackendServer.products, so the checkout debits at its price.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

public class Products {

    private final BackendServer server;
    private final JsonObject data;

    public Products(BackendServer server) throws IOException {
        this.server = server;
        data = server.load("products").getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            BackendServer.Product product = new BackendServer.Product();
            product.kode = p.get("kode").getAsString();
            product.nama = p.get("nama").getAsString();
            product.operator = p.get("operator").getAsString();
            product.kategori = p.get("kategori").getAsString();
            product.harga = p.get("harga").getAsLong();
            server.products.put(product.kode, product);
        }
        server.on("list_cuan", this::listCuan);
        for (JsonElement e : data.getAsJsonArray("bebas")) {
            JsonObject p = e.getAsJsonObject();
            BackendServer.Product product = new BackendServer.Product();
            product.kode = p.get("kode").getAsString();
            product.nama = p.get("nama").getAsString();
            product.operator = p.get("operator").getAsString();
            product.kategori = "bebas";
            product.harga = p.get("selisihHarga").getAsLong();
            server.products.put(product.kode, product);
        }
        server.on("cek_data_produk", this::cekDataProduk);
        for (Map.Entry<String, JsonElement> menu : data.getAsJsonObject("menus").entrySet()) {
            JsonObject m = menu.getValue().getAsJsonObject();
            if (m.get("groupMenu").getAsString().equals("pulsa")) server.on(menu.getKey(), p -> pulsa(m));
            if (m.get("groupMenu").getAsString().equals("data")) server.on(menu.getKey(), p -> paketData(m));
        }
    }

    /** The menu of a "pulsa" group: one entry per operator with its prefixes and its products of the menu's kind. */
    private String pulsa(JsonObject menu) {
        JsonObject o = new JsonObject();
        o.addProperty("groupMenu", menu.get("groupMenu").getAsString());
        o.addProperty("tambahNomor", menu.get("tambahNomor").getAsBoolean());
        o.addProperty("isScanBarcode", menu.get("isScanBarcode").getAsBoolean());
        o.addProperty("keterangan", menu.get("keterangan").getAsString());
        JsonArray ops = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("operators")) {
            JsonObject op = e.getAsJsonObject();
            JsonArray detail = new JsonArray();
            for (JsonElement pe : data.getAsJsonArray("products")) {
                JsonObject src = pe.getAsJsonObject(), d = new JsonObject();
                BackendServer.Product p = server.products.get(src.get("kode").getAsString());
                if (!p.operator.equals(op.get("nama").getAsString()) || !p.kategori.equals(menu.get("kategori").getAsString())) continue;
                d.addProperty("nominal", src.get("nominal").getAsString());
                d.addProperty("image", "");
                d.addProperty("poin", src.get("poin").getAsString());
                d.addProperty("harga", String.valueOf(p.harga));
                d.addProperty("nama", p.nama);
                d.addProperty("kodeTransaksi", p.kode);
                d.addProperty("kodeTransaksi2", p.kode);
                d.addProperty("status", src.get("status").getAsString());
                detail.add(d);
            }
            if (detail.size() == 0) continue;
            JsonObject d = new JsonObject();
            d.addProperty("nama", op.get("nama").getAsString());
            d.add("hlr", op.get("hlr"));
            d.addProperty("formatTrx", "");
            d.addProperty("gambar2", op.get("gambar").getAsString());
            d.add("detail", detail);
            ops.add(d);
        }
        o.add("data", ops);
        return o.toString();
    }

    /** The menu of a "data" group: one entry per operator with its prefixes, its tabs and its packages. */
    private String paketData(JsonObject menu) {
        JsonObject o = new JsonObject();
        o.addProperty("groupMenu", menu.get("groupMenu").getAsString());
        JsonArray ops = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("operators")) {
            JsonObject op = e.getAsJsonObject();
            JsonArray detail = new JsonArray();
            for (JsonElement pe : data.getAsJsonArray("products")) {
                JsonObject src = pe.getAsJsonObject();
                BackendServer.Product p = server.products.get(src.get("kode").getAsString());
                if (!p.operator.equals(op.get("nama").getAsString()) || !p.kategori.equals(menu.get("kategori").getAsString())) continue;
                detail.add(paket(op, src, p));
            }
            if (detail.size() == 0) continue;
            JsonObject d = new JsonObject();
            d.addProperty("operator", op.get("nama").getAsString());
            d.addProperty("gambar", op.get("gambar").getAsString());
            d.add("tagging", new JsonArray());
            d.add("menu", menu.get("tabs"));
            d.add("hlr", op.get("hlr"));
            d.add("detail", detail);
            d.add("filter", filter(menu, detail));
            ops.add(d);
        }
        o.add("data", ops);
        return o.toString();
    }

    /**
     * The choices PaketFilterDialog offers for an operator's packages: their quotas and active periods, their price
     * range and the menu's orders.
     */
    private static JsonObject filter(JsonObject menu, JsonArray packages) {
        JsonArray kuota = new JsonArray(), masaAktif = new JsonArray();
        long min = Long.MAX_VALUE, max = 0;
        for (JsonElement e : packages) {
            JsonObject p = e.getAsJsonObject();
            if (!kuota.contains(p.get("kuotaFilter"))) kuota.add(p.get("kuotaFilter"));
            if (!masaAktif.contains(p.get("tipe_aktif"))) masaAktif.add(p.get("tipe_aktif"));
            min = Math.min(min, p.get("harga").getAsLong());
            max = Math.max(max, p.get("harga").getAsLong());
        }
        JsonArray selection = new JsonArray();
        selection.add(choice("Kuota", kuota));
        selection.add(choice("Masa Aktif", masaAktif));
        JsonObject range = new JsonObject();
        range.addProperty("isHidden", false);
        range.addProperty("judul", "Harga");
        range.addProperty("min", String.valueOf(min));
        range.addProperty("max", String.valueOf(max));
        JsonObject f = new JsonObject();
        f.add("selection", selection);
        f.add("range_harga", range);
        f.add("urutan", choice("Urutkan", menu.getAsJsonArray("urutan")));
        return f;
    }

    private static JsonObject choice(String judul, JsonArray detail) {
        JsonObject c = new JsonObject();
        c.addProperty("judul", judul);
        c.addProperty("isHidden", false);
        c.add("detail", detail);
        return c;
    }

    /** A data package as the package screens read it. */
    private JsonObject paket(JsonObject op, JsonObject src, BackendServer.Product p) {
        JsonObject d = new JsonObject();
        JsonArray tabs = new JsonArray();
        tabs.add("all");
        tabs.addAll(src.getAsJsonArray("menu"));
        String tag = src.getAsJsonArray("menu").get(0).getAsString();
        d.add("menu", tabs);
        d.addProperty("tagging", tag.substring(0, 1).toUpperCase() + tag.substring(1));
        d.addProperty("opr", p.operator);
        d.addProperty("kode_opr", op.get("kode_opr").getAsString());
        d.addProperty("color", op.get("color").getAsString());
        d.addProperty("kode", p.kode);
        d.addProperty("id_paket", "");
        d.addProperty("kodeCek", "");
        d.addProperty("nama", p.nama);
        d.addProperty("harga", String.valueOf(p.harga));
        d.addProperty("kuota", src.get("kuota").getAsString());
        d.addProperty("masa_aktif", src.get("masa_aktif").getAsString());
        d.addProperty("catatan", "");
        d.addProperty("ketentuan", "Berlaku untuk semua jaringan");
        d.addProperty("is_discount", false);
        d.addProperty("discount", "0");
        d.addProperty("harga_discount", String.valueOf(p.harga));
        d.addProperty("gangguan", src.get("status").getAsString().contains("gangguan"));
        d.add("detail", new JsonArray());
        d.addProperty("title", p.nama);
        d.addProperty("sub_title", src.get("kuota").getAsString() + ", " + src.get("masa_aktif").getAsString());
        d.addProperty("ket_harga", "");
        d.addProperty("tipe_aktif", src.get("masa_aktif").getAsString());
        JsonObject textField = new JsonObject();
        textField.addProperty("tipe", "");
        textField.addProperty("hintTitle", "Nomor HP");
        textField.addProperty("hint", "08xxxxxxxxxx");
        textField.addProperty("keyboard", "numberPhone");
        textField.addProperty("spinTitle", "Paket");
        d.add("textField", textField);
        d.addProperty("terjual", "0");
        d.addProperty("kuotaFilter", src.get("kuota").getAsString());
        d.addProperty("isCheckHarga", false);
        d.addProperty("poin", src.get("poin").getAsString());
        d.addProperty("formatbyr", "");
        d.addProperty("formatcek", "");
        return d;
    }

    /**
     * list_cuan: what can be bought for a number: the operator found from its prefix, then its phone credit and data
     * packages, each ready to buy (category "transaksi"), tagged by kind; an unknown prefix is refused.
     */
    private String listCuan(Map<String, String> req) {
        String hp = req.getOrDefault("hp", "");
        JsonObject o = new JsonObject();
        JsonObject op = null;
        for (JsonElement e : data.getAsJsonArray("operators")) {
            for (JsonElement h : e.getAsJsonObject().getAsJsonArray("hlr")) {
                if (hp.length() >= 4 && hp.startsWith(h.getAsString())) op = e.getAsJsonObject();
            }
        }
        if (op == null) {
            o.addProperty("rc", "01");
            o.addProperty("rd", "Nomor " + hp + " tidak dikenali");
            return o.toString();
        }
        JsonArray items = new JsonArray(), tags = new JsonArray();
        for (JsonElement pe : data.getAsJsonArray("products")) {
            JsonObject src = pe.getAsJsonObject();
            BackendServer.Product p = server.products.get(src.get("kode").getAsString());
            if (!p.operator.equals(op.get("nama").getAsString())) continue;
            String tag = p.kategori.equals("pulsa") ? "Pulsa" : "Paket Data";
            if (!tags.contains(new com.google.gson.JsonPrimitive(tag))) tags.add(tag);
            JsonObject d = new JsonObject();
            d.addProperty("idpaket", "");
            d.addProperty("image", op.get("gambar").getAsString());
            d.addProperty("tag", tag);
            d.addProperty("nama_menu", p.nama);
            d.addProperty("keterangan", p.kategori.equals("pulsa") ? "Pulsa " + src.get("nominal").getAsString()
                    : src.get("kuota").getAsString() + ", " + src.get("masa_aktif").getAsString());
            d.addProperty("url_path", "");
            d.addProperty("category", "transaksi");
            d.addProperty("kode", p.kode);
            d.addProperty("poin", src.get("poin").getAsString());
            d.addProperty("formatTrx", "[kode].[tujuan].[pin]");
            d.addProperty("harga", String.valueOf(p.harga));
            JsonArray detail = new JsonArray();
            JsonObject row = new JsonObject();
            row.addProperty("key", "Operator");
            row.addProperty("value", p.operator);
            row.addProperty("detail", "");
            row.addProperty("url", "");
            detail.add(row);
            d.add("detail", detail);
            d.add("submenu", new JsonArray());
            items.add(d);
        }
        o.addProperty("rc", "00");
        o.addProperty("rd", "sukses");
        o.addProperty("keterangan", "Produk " + op.get("nama").getAsString() + " untuk " + hp);
        o.add("tag", tags);
        o.add("data", items);
        return o.toString();
    }

    /**
     * cek_data_produk: the check of a free-amount product before paying (kode = its check code): the amount must lie
     * within the product's limits; the reply lists the destination, the account holder (an agent registered with that
     * phone, else a customer of the product), the amount, the fee and the total.
     */
    private String cekDataProduk(Map<String, String> req) {
        JsonObject o = new JsonObject(), product = null;
        for (JsonElement e : data.getAsJsonArray("bebas")) {
            if (e.getAsJsonObject().get("kodeCek").getAsString().equalsIgnoreCase(req.getOrDefault("kode", ""))) product = e.getAsJsonObject();
        }
        long nominal;
        try {
            nominal = Long.parseLong(req.getOrDefault("nominal", ""));
        } catch (NumberFormatException e) {
            nominal = 0;
        }
        String tujuan = req.getOrDefault("tujuan", "");
        if (product == null) {
            o.addProperty("rc", "01");
            o.addProperty("rd", "Produk tidak ditemukan");
        } else if (nominal < product.get("trxMinimal").getAsLong() || nominal > product.get("trxMaximal").getAsLong()) {
            o.addProperty("rc", "02");
            o.addProperty("rd", "Nominal di luar batas transaksi " + product.get("nama").getAsString());
        } else if (tujuan.length() < 8) {
            o.addProperty("rc", "03");
            o.addProperty("rd", "Nomor tujuan tidak valid");
        } else {
            BackendServer.Agent holder = server.agentWithPhone(tujuan);
            long fee = product.get("selisihHarga").getAsLong();
            JsonArray rows = new JsonArray();
            rows.add(row("Tujuan", tujuan, false));
            rows.add(row("Nama", holder != null ? holder.nama : "Pelanggan " + product.get("operator").getAsString(), false));
            rows.add(row("Nominal", String.valueOf(nominal), false));
            rows.add(row("Biaya", String.valueOf(fee), false));
            rows.add(row("Total", String.valueOf(nominal + fee), true));
            o.addProperty("rc", "00");
            o.addProperty("rd", "sukses");
            o.add("data", rows);
        }
        return o.toString();
    }

    private static JsonObject row(String title, String value, boolean bold) {
        JsonObject r = new JsonObject();
        r.addProperty("isBold", bold);
        r.addProperty("title", title);
        r.addProperty("value", value);
        return r;
    }
}
