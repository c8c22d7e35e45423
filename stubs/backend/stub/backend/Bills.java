// Stand-in for the backend's bill and catalogue side (the real one can't be had): the product menus of the PLN, BPJS,
// PDAM and catalogue-grid screens, the customers' bills, PLN meters, game ids, promo vouchers and Mandiri e-money
// cards, all from stubs/backend/bills.json. Each product it sells goes into BackendServer.products at its price (bill
// products as a Bill, which the checkout asks for the customer's bill and tells of a payment); an inquiry answers the
// customer's real bill, a payment marks it paid, a card top-up bought waits on the card until an update writes it
// to the card once.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Bills {

    /**
     * A bill product (BYR... to pay, CEK... to ask; CEKTKN asks for a token meter): its price is the admin fee, the
     * bill itself is the customer's.
     */
    public static class Bill extends BackendServer.Product {
        /** What the bills of this product are filed under in bills.json (the code without BYR / CEK). */
        public String jenis;
        /** The admin fee a payment adds to the bill (the BYR product's price, also on its CEK product). */
        public long admin;
        private Bills bills;

        /** The inquiry's answer, in the tags the app's bill dialogs read; null when the customer has no bill here. */
        public String inquiry(String idpel) {
            if (jenis.equals("TKN")) return bills.meter(idpel);
            JsonObject b = bills.bill(jenis, idpel);
            if (b == null) return null;
            long tagihan = b.get("tagihan").getAsLong();
            if (b.get("lunas").getAsBoolean()) {
                return "CEK" + jenis + "." + idpel + " GAGAL tagihan sdh lunas /NAMA:" + b.get("nama").getAsString() + "/";
            }
            return "CEK" + jenis + "." + idpel + " SUKSES IDPEL:" + idpel + "/NAMA:" + b.get("nama").getAsString()
                    + "/PTAG:" + b.get("periode").getAsString() + "/JBLN:1/TAG:" + tagihan + "/ADM:" + admin
                    + "/TTAG:" + (tagihan + admin) + ".";
        }

        /** What paying the customer's bill costs (bill + admin), or -1 when there is no unpaid bill. */
        public long due(String idpel) {
            JsonObject b = bills.bill(jenis, idpel);
            return b == null || b.get("lunas").getAsBoolean() ? -1 : b.get("tagihan").getAsLong() + admin;
        }

        /** Paying (BYR...) costs the customer's bill plus the admin fee; asking (CEK...) the product's price. */
        @Override
        public long price(String idpel) {
            return kode.startsWith("BYR") ? due(idpel) : harga;
        }

        @Override
        public void paid(String idpel) {
            if (kode.startsWith("BYR")) pay(idpel);
        }

        /** Marks the customer's bill paid; false when there was no unpaid bill. */
        public boolean pay(String idpel) {
            synchronized (bills) {
                JsonObject b = bills.bill(jenis, idpel);
                if (b == null || b.get("lunas").getAsBoolean()) return false;
                b.addProperty("lunas", true);
                return true;
            }
        }
    }

    private final JsonObject data;
    /** card number -> the pending top-up written to it but not yet confirmed (the card key of the update). */
    private final Map<String, String> reversals = new ConcurrentHashMap<>();

    public Bills(BackendServer server) throws IOException {
        data = server.load("bills").getAsJsonObject();
        for (Map.Entry<String, JsonElement> menu : data.getAsJsonObject("menus").entrySet()) {
            String reply = menu.getValue().toString();
            server.on(menu.getKey(), p -> reply);
            for (JsonElement group : menu.getValue().getAsJsonObject().getAsJsonArray("data")) {
                for (JsonElement d : group.getAsJsonObject().getAsJsonArray("detail")) {
                    addProduct(server, d.getAsJsonObject(), menu.getKey());
                }
            }
        }
        Bill meterCheck = new Bill();
        meterCheck.bills = this;
        meterCheck.jenis = "TKN";
        meterCheck.kode = "CEKTKN";
        meterCheck.nama = "Cek ID PLN";
        meterCheck.kategori = "pln";
        server.products.put(meterCheck.kode, meterCheck);
        server.on("cekVoucher", this::cekVoucher);
        server.on("cekID", this::cekId);
        server.on("emanipul", this::emanipul);
        server.on("mandiri_pending_revers", this::pendingRevers);
    }

    private void addProduct(BackendServer server, JsonObject d, String kategori) {
        String kode = d.get("kodeTransaksi").getAsString();
        String nama = d.has("namaProduk") ? d.get("namaProduk").getAsString() : d.get("nama").getAsString();
        long harga = Long.parseLong(d.get("harga").getAsString());
        if (kode.startsWith("BYR")) {
            for (String k : new String[]{kode, d.get("kodeCek").getAsString()}) {
                Bill b = new Bill();
                b.bills = this;
                b.jenis = kode.substring(3);
                b.kode = k;
                b.nama = nama;
                b.kategori = kategori;
                b.admin = harga;
                b.harga = k.startsWith("CEK") ? 0 : harga;
                server.products.put(k, b);
            }
        } else {
            // a card top-up (an e-money product with its "nominal") waits on the card, for the next update to write
            long nominal = d.has("nominal") ? d.get("nominal").getAsLong() : 0;
            BackendServer.Product p = new BackendServer.Product() {
                @Override
                public void paid(String cardno) {
                    JsonObject c = card(cardno);
                    if (nominal > 0 && c != null) c.addProperty("pending", c.get("pending").getAsLong() + nominal);
                }
            };
            p.kode = kode;
            p.nama = nama;
            p.kategori = kategori;
            p.harga = harga;
            server.products.put(kode, p);
        }
    }

    JsonObject bill(String jenis, String idpel) {
        for (JsonElement e : data.getAsJsonArray("bills")) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("produk").getAsString().equalsIgnoreCase(jenis) && b.get("idpel").getAsString().equals(idpel)) return b;
        }
        return null;
    }

    /** The token meter check's answer (CEKTKN): the meter's owner and power, or null for an unknown meter. */
    String meter(String idmet) {
        for (JsonElement e : data.getAsJsonArray("meters")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("idpel").getAsString().equals(idmet)) {
                return "CEKTKN." + idmet + " SUKSES NAMA:" + m.get("nama").getAsString() + "/IDPEL:" + idmet + "/IDMET:" + idmet
                        + "/DAYA:" + m.get("daya").getAsString();
            }
        }
        return null;
    }

    /** cekVoucher: a known voucher for one of its products is accepted with its discount; anything else is refused. */
    private String cekVoucher(Map<String, String> p) {
        String kode = p.getOrDefault("kodeVoucher", ""), produk = p.getOrDefault("kodeProduk", "");
        JsonObject o = new JsonObject();
        o.addProperty("status", "false");
        o.addProperty("pesan", "Kode promo " + kode + " tidak berlaku untuk produk ini");
        for (JsonElement e : data.getAsJsonArray("vouchers")) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("kode").getAsString().equalsIgnoreCase(kode) && v.getAsJsonArray("produk").toString().contains("\"" + produk + "\"")) {
                o.addProperty("status", "true");
                o.addProperty("pesan", "Potongan Rp " + v.get("potongan").getAsLong() + " dengan kode " + kode);
            }
        }
        JsonArray arr = new JsonArray();
        arr.add(o);
        return arr.toString();
    }

    /** cekID: the account behind a destination (a game id, a PLN meter) as label/value rows; unknown ones get rc 01. */
    private String cekId(Map<String, String> p) {
        String kp = p.getOrDefault("kp", ""), t = p.getOrDefault("t", "");
        JsonObject o = new JsonObject();
        JsonArray rows = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("gameIds")) {
            JsonObject g = e.getAsJsonObject();
            if (g.get("kode").getAsString().equalsIgnoreCase(kp) && g.get("tujuan").getAsString().equals(t)) {
                rows.add(row("ID", t));
                rows.add(row("Nickname", g.get("nama").getAsString()));
            }
        }
        o.addProperty("rc", rows.size() > 0 ? "00" : "01");
        o.addProperty("rd", rows.size() > 0 ? "Data akun" : "ID " + t + " tidak ditemukan");
        o.add("data", rows);
        return o.toString();
    }

    private static JsonObject row(String title, String tujuan) {
        JsonObject r = new JsonObject();
        r.addProperty("title", title);
        r.addProperty("tujuan", tujuan);
        return r;
    }

    // ---- Mandiri e-money: the card's pending top-up, written to the card through emanipul ----------------------

    private JsonObject card(String cardno) {
        for (JsonElement e : data.getAsJsonArray("cards")) {
            if (e.getAsJsonObject().get("cardno").getAsString().equals(cardno)) return e.getAsJsonObject();
        }
        return null;
    }

    private String emanipul(Map<String, String> p) {
        JsonObject c = card(p.getOrDefault("cardno", ""));
        String format = p.getOrDefault("format", "");
        if (c == null) return "<rc>14</rc><description>Kartu tidak terdaftar</description>";
        long pending = c.get("pending").getAsLong();
        switch (format) {
            case "checkcardbalance":
                if (pending <= 0) return "<rc>62</rc><description>Tidak ada saldo tertunda</description>";
                return "<rc>00</rc><update_card_key>" + c.get("updatecardkey").getAsString() + "</update_card_key>"
                        + "<applet_type>1</applet_type><session>" + c.get("session").getAsString() + "</session>"
                        + "<institution_reff>4A414C</institution_reff><source_of_account>01</source_of_account>"
                        + "<pending_amount>" + pending + "</pending_amount><merchant_data>00</merchant_data>";
            case "updatecard":
                if (pending <= 0) return "<rc>62</rc>";
                // one step: the command that writes the pending amount to the card, then the update is finished
                return "<rc>00</rc><flag_finish>1</flag_finish><message>" + String.format("00E6000004%08X", pending) + "</message>";
            case "confirmupdate":
                c.addProperty("pending", 0);
                reversals.remove(c.get("cardno").getAsString());
                return "<rc>00</rc>";
            default:
                return "<rc>" + (pending > 0 ? "00" : "62") + "</rc><reverse_card_key>" + c.get("updatecardkey").getAsString()
                        + "</reverse_card_key><message>00</message><flag_finish>1</flag_finish>";
        }
    }

    /** mandiri_pending_revers: the updates written to a card but not confirmed (insert / select / update). */
    private String pendingRevers(Map<String, String> p) {
        String cardno = p.getOrDefault("card_number", "");
        switch (p.getOrDefault("perintah", "")) {
            case "insert":
                // only an update about to be written can need a reversal
                if (p.getOrDefault("response", "").contains("<rc>00</rc>")) reversals.put(cardno, p.getOrDefault("card_key", ""));
                return "ok";
            case "update":
                reversals.remove(cardno);
                return "ok";
            default:
                JsonArray arr = new JsonArray();
                if (reversals.containsKey(cardno)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("card_key", reversals.get(cardno));
                    arr.add(o);
                }
                return arr.toString();
        }
    }
}
