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
        for (Map.Entry<String, JsonElement> menu : data.getAsJsonObject("menus").entrySet()) {
            JsonObject m = menu.getValue().getAsJsonObject();
            if (m.get("groupMenu").getAsString().equals("pulsa")) server.on(menu.getKey(), p -> pulsa(m));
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
}
