// Stand-in (the real backend can't be had): the account area's web pages. The price list (price/, posted by the account
// page's price row with utd, tkn, nhp, and opened as price/index.php?utd= from the points screen's menu) lists the
// stand-in's products at the prices the checkout debits; the balance-limit page of the settings screen
// (setting-limit-saldo.html, its bridge calls Android.actionHandleData and Android.actionfinish) and its setting
// (setting_home_notif: perintah "get" reads the agent's limit, "set" keeps a new one); the balance statement's export
// page (mutasi_excel); the portal's privacy, terms and account-deletion pages (their text from account.json) and the ID
// verification page (at the base URL itself, ?a=agent: the KTP photo posted verifies the agent).
package stub.backend;

import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountPages {

    private final BackendServer server;
    /** agent code -> the balance under which the home page warns (setting_home_notif). */
    private final Map<String, String> limits = new ConcurrentHashMap<>();

    public AccountPages(BackendServer server) {
        this.server = server;
        server.on("price/", this::prices);
        server.on("setting-limit-saldo.html", this::limitPage);
        server.on("setting_home_notif", this::limit);
        server.on("mutasi_excel", this::statementExport);
        JsonObject portal;
        try {
            portal = server.load("account").getAsJsonObject().getAsJsonObject("portal");
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        server.on("kebijakan-privasi-2/", p -> html("Kebijakan Privasi", portal.get("privasi").getAsString()));
        server.on("syarat-dan-ketentuan-2/", p -> html("Syarat dan Ketentuan", portal.get("syarat").getAsString()));
        server.on("hapus-akun/", this::deletion);
        // the verification page is the base URL itself, where ImageUploader's uploads (with an image) also go
        java.util.function.Function<Map<String, String>, String> upload = server.action("");
        server.on("", p -> p.containsKey("image") || !p.getOrDefault("path", "").isEmpty() ? upload.apply(p) : verification(p));
    }

    /**
     * The ID verification page mainVerifikasiKTP opens (?a=agent): a form that takes the KTP photo; posted with a
     * photo, the agent is verified from then on (saldo_profile's isVerified). An unknown agent gets a 404 page.
     */
    private String verification(Map<String, String> p) {
        BackendServer.Agent a = server.agent(p.getOrDefault("a", ""));
        if (a == null) return html("404 Akun tidak dikenal", "<p>Silakan masuk ulang</p>");
        String body = p.getOrDefault("body", "");
        int part = body.indexOf("name=\"ktp\"; filename=\""), start = body.indexOf("\r\n\r\n", part) + 4;
        if (part >= 0 && start > 3 && body.indexOf("\r\n--", start) > start) {
            a.verified = true;
            return html("Verifikasi Berhasil", "<p>Terima kasih " + a.nama + ", akun " + a.kode + " sudah terverifikasi.</p>"
                    + "<a href=\"com.jalravo://home\">Kembali ke beranda</a>");
        }
        return html("Verifikasi KTP", "<p>" + (a.verified ? "Akun " + a.kode + " sudah terverifikasi." : "Foto KTP " + a.nama) + "</p>"
                + "<form method=\"post\" enctype=\"multipart/form-data\"><input type=\"file\" name=\"ktp\" accept=\"image/*\" "
                + "capture=\"environment\"><button>Kirim</button></form>");
    }

    /**
     * hapus-akun/: the account-deletion form (phone, PIN, reason); posted (to hapus-akun/konfirmasi/), the request of
     * the agent with that phone and PIN is taken, a wrong phone or PIN is refused with the form again.
     */
    private String deletion(Map<String, String> p) {
        String form = "<form method=\"post\" action=\"konfirmasi/\"><input name=\"hp\" placeholder=\"Nomor HP\">"
                + "<input name=\"pin\" type=\"password\" placeholder=\"PIN transaksi\"><textarea name=\"alasan\"></textarea>"
                + "<button>Hapus Akun</button></form>";
        if (!p.containsKey("hp")) return html("Hapus Akun", "<p>Akun dan saldonya dihapus setelah permintaan diperiksa.</p>" + form);
        BackendServer.Agent a = server.agentWithPhone(p.get("hp"));
        if (a == null || !a.pin.equals(p.getOrDefault("pin", ""))) return html("Hapus Akun", "<p>Nomor HP atau PIN salah</p>" + form);
        return html("Permintaan Diterima", "<p>Permintaan hapus akun " + a.kode + " (" + a.nama + ") kami terima dan diperiksa "
                + "dalam 7 hari kerja.</p>");
    }

    /**
     * mutasi_excel: the page historykeexcel loads for the balance statement from tgl_a to tgl_b (yyyy-MM-dd): each move
     * of the agent's balance with its amount and the balance after it, offered as a file (CSV under the app's
     * .xlsx name) as the history's export page offers its own.
     */
    private String statementExport(Map<String, String> p) {
        BackendServer.Agent a = server.agent(p.getOrDefault("a", ""));
        String from = p.getOrDefault("tgl_a", ""), to = p.getOrDefault("tgl_b", "");
        if (a == null) return html("404 Akun tidak dikenal", "<p>Silakan masuk ulang</p>");
        StringBuilder csv = new StringBuilder("Tanggal;Keterangan;Jumlah;Saldo\n"), table = new StringBuilder();
        long saldo = a.saldo;
        java.util.List<BackendServer.Move> mine = new java.util.ArrayList<>();
        for (BackendServer.Move m : server.moves) if (m.kodeAgen.equalsIgnoreCase(a.kode)) mine.add(0, m);
        for (BackendServer.Move m : mine) {
            String day = m.tanggal.substring(0, 10);
            if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                String[] cells = {m.tanggal, m.keterangan, String.valueOf(m.jumlah), String.valueOf(saldo)};
                csv.append(String.join(";", cells)).append('\n');
                table.append("<tr><td>").append(String.join("</td><td>", cells)).append("</td></tr>");
            }
            saldo -= m.jumlah;
        }
        String file = java.util.Base64.getEncoder().encodeToString(csv.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return html("Mutasi Saldo", "<h3>Mutasi Saldo " + from + " s/d " + to + "</h3><table>" + table + "</table>"
                + "<a id=\"unduh\" data-file=\"" + file + "\" download=\"mutasi.xlsx\">Unduh</a>"
                + "<script>var a = document.getElementById('unduh');"
                + "var bytes = Uint8Array.from(atob(a.dataset.file), function (c) { return c.charCodeAt(0); });"
                + "a.href = URL.createObjectURL(new Blob([bytes], {type: 'application/xlsx'}));</script>");
    }

    /** price/: the products with a price, by category; an unknown agent, or a phone not the agent's, gets no prices. */
    private String prices(Map<String, String> p) {
        BackendServer.Agent a = server.agent(p.getOrDefault("utd", ""));
        if (a == null || (p.containsKey("nhp") && !a.hp.equals(p.get("nhp")))) {
            return html("404 Akun tidak dikenal", "<p>Silakan masuk ulang</p>");
        }
        StringBuilder body = new StringBuilder("<table>");
        String kategori = null;
        for (BackendServer.Product pr : server.products.values().stream().filter(x -> x.harga > 0)
                .sorted(Comparator.comparing((BackendServer.Product x) -> x.kategori).thenComparingLong(x -> x.harga)).toList()) {
            if (!pr.kategori.equals(kategori)) {
                kategori = pr.kategori;
                body.append("<tr><th colspan=\"3\">").append(kategori).append("</th></tr>");
            }
            body.append("<tr><td>").append(pr.kode).append("</td><td>").append(pr.nama).append("</td><td>")
                    .append(String.format("%,d", pr.harga).replace(',', '.')).append("</td></tr>");
        }
        return html("Daftar Harga " + a.kode, body.append("</table>").toString());
    }

    /** setting-limit-saldo.html: a field for the limit, filled by setValue(), saved and closed through the bridge. */
    private String limitPage(Map<String, String> p) {
        return html("Batas Saldo", "<p>Beri tahu saya saat saldo di bawah:</p><input id=\"nilai\" type=\"number\">"
                + "<button onclick=\"Android.actionHandleData(JSON.stringify({aksi:'post',perintah:'set',"
                + "nilai:document.getElementById('nilai').value}))\">Simpan</button>"
                + "<button onclick=\"Android.actionfinish()\">Tutup</button>"
                + "<script>function setValue(v){document.getElementById('nilai').value=v}</script>");
    }

    /** setting_home_notif: "get" answers the agent's limit (0 before any); "set" keeps a whole non-negative amount. */
    private String limit(Map<String, String> p) {
        BackendServer.Agent a = server.agent(p.getOrDefault("a", ""));
        JsonObject o = new JsonObject();
        String nilai = p.getOrDefault("nilai", "").trim();
        if (a == null) {
            o.addProperty("rc", "14");
            o.addProperty("rd", "Akun tidak dikenal");
        } else if ("get".equals(p.get("perintah"))) {
            o.addProperty("rc", "00");
            o.addProperty("data", limits.getOrDefault(a.kode, "0"));
        } else if (!nilai.matches("\\d{1,9}")) {
            o.addProperty("rc", "01");
            o.addProperty("rd", "Batas saldo harus berupa angka");
        } else {
            limits.put(a.kode, String.valueOf(Long.parseLong(nilai)));
            o.addProperty("rc", "00");
            o.addProperty("rd", "Batas saldo disimpan");
        }
        return o.toString();
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body
                + "</body></html>";
    }
}
