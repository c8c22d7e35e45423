// Stand-in for the backend's history area (the real backend can't be had): the agent's transaction history and receipts,
// read from the transactions BackendServer recorded, and the agent's favourites and scheduled transactions, kept in
// memory (seeded from stubs/backend/history.json). What one action saves, the next lists; what it deletes is gone; a
// schedule runs through the checkout when it falls due (runDueSchedules, called by the run as the clock would).
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class History {

    static final int PAGE = 10;

    private final BackendServer server;
    private final JsonObject data;
    /** The agents' favourites: {a, id, nama, kode, tujuan, menu, namaMenu}. */
    final List<JsonObject> favorites = new CopyOnWriteArrayList<>();
    /** The agents' scheduled transactions: {a, key, judul, perintah, tglProses, tglBrakhir, per, vlp, jumlah}. */
    final List<JsonObject> schedules = new CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger(100);
    /** agent code -> the receipt header and footer the agent set ({title, subTitle, footer}). */
    private final Map<String, JsonObject> headers = new java.util.concurrent.ConcurrentHashMap<>();

    public History(BackendServer server) throws IOException {
        this.server = server;
        this.data = server.load("history").getAsJsonObject();
        server.on("his_transaksi2", this::history);
        server.on("cetak_struk_v2", this::receipt);
        server.on("bagikan", this::share);
        server.on("struk_realtime", this::realtime);
        server.on("edit_keterangan_struk_v2", this::editHeader);
        server.on("histori_transaksi_pdf", this::export);
        server.on("infoApp", this::guide);
        server.on("cetakPDF3", p -> receiptPage(p.getOrDefault("json", "")));
        server.on("printPDF", p -> receiptPage(p.getOrDefault("jsonPDF", "")));
        server.on("getFavoritNew", this::favorites);
        server.on("uploadFavorit", this::saveFavorite);
        server.on("updateFavorit", this::renameFavorite);
        server.on("delFavoritNew", this::deleteFavorites);
        server.on("listSchedule", this::schedules);
        server.on("addSchedulexNew2", this::saveSchedule);
        server.on("scheduleHapus", this::deleteSchedules);
        for (var e : data.getAsJsonArray("favorites")) favorites.add(e.getAsJsonObject());
        for (var e : data.getAsJsonArray("schedules")) schedules.add(e.getAsJsonObject());
    }

    // ---- J. transaction history --------------------------------------------------------------------------

    /**
     * his_transaksi2: the agent's transactions matching the keyword "kata", newest first, page pg of PAGE rows (an
     * empty page ends the list).
     */
    private String history(Map<String, String> p) {
        String a = p.getOrDefault("a", ""), kata = p.getOrDefault("kata", "").toLowerCase(Locale.ROOT);
        List<BackendServer.Trx> mine = new ArrayList<>();
        for (BackendServer.Trx t : server.transactions) {
            if (!t.kodeAgen.equalsIgnoreCase(a)) continue;
            String all = (t.id + " " + t.produk + " " + t.tujuan + " " + productName(t)).toLowerCase(Locale.ROOT);
            if (kata.isEmpty() || all.contains(kata)) mine.add(0, t);
        }
        // a submitted search (mode "1") starts over: the app sends it with the page it had reached
        int pg = "1".equals(p.get("mode")) ? 1 : Math.max(1, Integer.parseInt(p.getOrDefault("pg", "1")));
        JsonArray rows = new JsonArray();
        for (int i = (pg - 1) * PAGE; i < Math.min(mine.size(), pg * PAGE); i++) rows.add(row(mine.get(i)));
        JsonObject o = new JsonObject();
        o.add("data", rows);
        return o.toString();
    }

    private JsonObject row(BackendServer.Trx t) {
        String[] when = dateTime(t.tanggal);
        boolean sukses = t.status != null && t.status.toLowerCase(Locale.ROOT).contains("sukses");
        BackendServer.Product product = server.products.get(t.produk);
        JsonObject r = new JsonObject();
        r.addProperty("admin", "0");
        r.addProperty("harga", String.valueOf(t.harga));
        r.addProperty("hargaJual", String.valueOf(t.harga));
        r.addProperty("namaProduk", productName(t));
        r.addProperty("namaMenu", product != null && product.kategori != null ? product.kategori : "pulsa");
        r.addProperty("image", "");
        r.addProperty("tgl", when[0]);
        r.addProperty("jam", when[1]);
        r.addProperty("kodeProduk", t.produk);
        r.addProperty("kodeTransaksi", t.id);
        r.addProperty("isBeliLagi", true);
        r.addProperty("poin", sukses ? "1" : "0");
        r.addProperty("status", t.status);
        r.addProperty("tujuan", t.tujuan);
        JsonArray extra = new JsonArray();
        JsonObject sn = new JsonObject();
        sn.addProperty("tipe", "text");
        sn.addProperty("title", "SN");
        sn.addProperty("value", t.sn == null ? "-" : t.sn);
        extra.add(sn);
        r.add("listTambahan", extra);
        JsonObject aksi = new JsonObject();
        for (String k : new String[]{"isBagikan", "isCetak", "isLihatBuktiBayar", "isProsesUlang", "isSimpanFavorit",
                "isSimpanPDF", "isSimpanTerjadwal"}) aksi.addProperty(k, k.equals("isCetak") || k.equals("isBagikan")
                || k.equals("isLihatBuktiBayar") || k.equals("isSimpanPDF") ? sukses : true);
        aksi.addProperty("isHiddenEditHargaJual", false);
        r.add("aksiButton", aksi);
        return r;
    }

    private String productName(BackendServer.Trx t) {
        BackendServer.Product product = server.products.get(t.produk);
        return product != null ? product.nama : t.produk;
    }

    /** "yyyy-MM-dd HH:mm[:ss]" (or "dd-MM-yyyy HH:mm") as the app shows it: {"dd-MM-yyyy", "HH:mm"}. */
    static String[] dateTime(String tanggal) {
        String[] dt = (tanggal == null ? "" : tanggal.trim()).split("[ T]", 2);
        String d = dt[0];
        if (d.matches("\\d{4}-\\d{2}-\\d{2}")) d = d.substring(8) + "-" + d.substring(5, 7) + "-" + d.substring(0, 4);
        String jam = dt.length > 1 ? dt[1] : "";
        return new String[]{d, jam.length() > 5 ? jam.substring(0, 5) : jam};
    }

    private BackendServer.Trx find(String a, String id) {
        for (BackendServer.Trx t : server.transactions) {
            if (t.kodeAgen.equalsIgnoreCase(a) && t.id.equals(id)) return t;
        }
        return null;
    }

    /**
     * histori_transaksi_pdf: the page historykeexcel loads, listing the agent's transactions from tgl_a to tgl_b, with
     * an "Unduh" link to the same rows as a file (the stand-in's file is CSV text, the real one an Excel workbook).
     */
    private String export(Map<String, String> p) {
        String a = p.getOrDefault("a", ""), from = p.getOrDefault("tgl_a", ""), to = p.getOrDefault("tgl_b", "");
        StringBuilder csv = new StringBuilder("Tanggal;Jam;ID Trx;Produk;Tujuan;Harga;Status;SN\n");
        StringBuilder table = new StringBuilder();
        for (BackendServer.Trx t : server.transactions) {
            String day = t.tanggal == null ? "" : t.tanggal.split("[ T]")[0];
            if (!t.kodeAgen.equalsIgnoreCase(a) || day.compareTo(from) < 0 || day.compareTo(to) > 0) continue;
            String[] when = dateTime(t.tanggal);
            String[] cells = {when[0], when[1], t.id, productName(t), t.tujuan, String.valueOf(t.harga), t.status, t.sn == null ? "-" : t.sn};
            csv.append(String.join(";", cells)).append('\n');
            table.append("<tr><td>").append(String.join("</td><td>", cells)).append("</td></tr>");
        }
        String file = java.util.Base64.getEncoder().encodeToString(csv.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Histori Transaksi</title></head><body>"
                + "<h3>Histori Transaksi " + from + " s/d " + to + "</h3><table>" + table + "</table>"
                + "<a id=\"unduh\" data-file=\"" + file + "\" download=\"histori.xlsx\">Unduh</a>"
                + "<script>var a = document.getElementById('unduh');"
                + "var bytes = Uint8Array.from(atob(a.dataset.file), function (c) { return c.charCodeAt(0); });"
                + "a.href = URL.createObjectURL(new Blob([bytes], {type: 'application/xlsx'}));</script></body></html>";
    }

    /** infoApp: the guide page infoHelp shows for the topic "like" (schedule, PIN, panduanDep...), from history.json. */
    private String guide(Map<String, String> p) {
        JsonObject g = data.getAsJsonObject("guides").getAsJsonObject(p.getOrDefault("like", ""));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>");
        if (g == null) {
            html.append("<p>Panduan belum tersedia</p>");
        } else {
            html.append("<h3>").append(g.get("judul").getAsString()).append("</h3><ol>");
            for (var line : g.getAsJsonArray("isi")) html.append("<li>").append(line.getAsString()).append("</li>");
            html.append("</ol>");
        }
        return html.append("</body></html>").toString();
    }

    // ---- F. receipts -------------------------------------------------------------------------------------

    /** cetak_struk_v2: the receipt of one of the agent's transactions ({"data": receipt JSON text, "link"}). */
    private String receipt(Map<String, String> p) {
        BackendServer.Trx t = find(p.getOrDefault("a", ""), p.getOrDefault("idTrx", ""));
        if (t == null) return "{\"rc\":\"01\",\"rd\":\"Transaksi tidak ditemukan\"}";
        JsonObject o = new JsonObject();
        o.addProperty("data", struk(t).toString());
        o.addProperty("link", "struk/" + t.id);
        return o.toString();
    }

    /**
     * struk_realtime: the receipt of the agent's latest transaction to "tujuan" (or, when the popup found no number, to
     * the number its result text "pesan" names) as the success popup reads it: print lines, share text, PDF JSON.
     */
    private String realtime(Map<String, String> p) {
        String a = p.getOrDefault("a", ""), tujuan = p.getOrDefault("tujuan", "null"), pesan = p.getOrDefault("pesan", "");
        BackendServer.Trx t = null;
        for (BackendServer.Trx x : server.transactions) {
            if (x.kodeAgen.equalsIgnoreCase(a) && ("null".equals(tujuan) || tujuan.isEmpty() ? pesan.contains(x.tujuan) : x.tujuan.equals(tujuan))) t = x;
        }
        if (t == null) return "{\"rc\":\"01\",\"rd\":\"Transaksi tidak ditemukan\"}";
        JsonObject r = struk(t), d = new JsonObject();
        JsonArray lines = new JsonArray();
        for (String l : text(r).split("\n")) lines.add(l);
        d.add("cetakIOS", lines);
        d.addProperty("bagikan", text(r));
        d.addProperty("jsonPDF", r.toString());
        JsonArray arr = new JsonArray();
        arr.add(d);
        JsonObject o = new JsonObject();
        o.addProperty("rc", "00");
        o.add("data", arr);
        return o.toString();
    }

    /** The receipt JSON of one transaction: the agent's own header and footer, the transaction's lines. */
    private JsonObject struk(BackendServer.Trx t) {
        JsonObject r = data.getAsJsonObject("struk").deepCopy();
        BackendServer.Agent agent = server.agent(t.kodeAgen);
        if (agent != null) r.addProperty("title", agent.nama);
        JsonObject own = headers.get(t.kodeAgen.toUpperCase(Locale.ROOT));
        if (own != null) for (String k : own.keySet()) r.add(k, own.get(k));
        JsonArray body = new JsonArray();
        body.add(line("Tanggal", String.join(" ", dateTime(t.tanggal)), false));
        body.add(line("ID Trx", t.id, false));
        body.add(line("Produk", productName(t), false));
        body.add(line("Tujuan", t.tujuan, false));
        body.add(line("SN", t.sn == null ? "-" : t.sn, false));
        body.add(line("Status", t.status, false));
        body.add(line("harga", String.valueOf(t.harga), true));
        body.add(line("admin", "0", true));
        body.add(line("total", String.valueOf(t.harga), false));
        r.add("body", body);
        r.add("action", new JsonArray());
        return r;
    }

    private static JsonObject line(String title, String value, boolean editable) {
        JsonObject l = new JsonObject();
        l.addProperty("title", title);
        l.addProperty("value", value);
        l.addProperty("titleLength", title.length());
        l.addProperty("editable", editable);
        return l;
    }

    /** cetakPDF3 / printPDF: the receipt JSON the app sends (title, subTitle, body rows, footer) as the page PrintGoogle prints. */
    private String receiptPage(String json) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Struk</title></head>"
                + "<body style=\"font-family: monospace\">");
        try {
            JsonObject r = JsonParser.parseString(json).getAsJsonObject();
            html.append("<h3 style=\"text-align: center\">").append(r.get("title").getAsString()).append("<br>")
                    .append(r.get("subTitle").getAsString()).append("</h3><table>");
            for (var e : r.getAsJsonArray("body")) {
                JsonObject l = e.getAsJsonObject();
                html.append("<tr><td>").append(l.get("title").getAsString()).append("</td><td>: ")
                        .append(l.get("value").getAsString()).append("</td></tr>");
            }
            html.append("</table><p style=\"text-align: center\">").append(r.get("footer").getAsString()).append("</p>");
        } catch (RuntimeException e) {
            html.append("<pre>").append(json.replace("<", "&lt;")).append("</pre>");
        }
        return html.append("</body></html>").toString();
    }

    /** edit_keterangan_struk_v2: the agent's own receipt title and subtitle, or footer; the receipts after carry them. */
    private String editHeader(Map<String, String> p) {
        BackendServer.Agent agent = server.agent(p.getOrDefault("a", ""));
        JsonObject o = new JsonObject();
        if (agent == null || p.containsKey("title") && p.get("title").trim().isEmpty()) {
            o.addProperty("rc", "01");
            o.addProperty("rd", agent == null ? "Akun tidak dikenal" : "Judul struk tidak boleh kosong");
            return o.toString();
        }
        JsonObject own = headers.computeIfAbsent(agent.kode.toUpperCase(Locale.ROOT), k -> new JsonObject());
        if (p.containsKey("title")) {
            own.addProperty("title", p.get("title"));
            own.addProperty("subTitle", p.getOrDefault("subtitle", ""));
        }
        if (p.containsKey("footer")) own.addProperty("footer", p.get("footer"));
        o.addProperty("rc", "00");
        o.addProperty("rd", "Keterangan struk disimpan");
        return o.toString();
    }

    /** bagikan: the receipt JSON the app sends, as the text to share (title, body lines, footer). */
    private String share(Map<String, String> p) {
        JsonObject o = new JsonObject();
        o.addProperty("rc", "00");
        o.addProperty("rd", "sukses");
        o.addProperty("data", text(JsonParser.parseString(p.getOrDefault("json", "{}")).getAsJsonObject()));
        return o.toString();
    }

    /** A receipt JSON as text: title, body lines, footer. */
    private static String text(JsonObject r) {
        StringBuilder s = new StringBuilder();
        if (r.has("title")) s.append(r.get("title").getAsString()).append('\n');
        if (r.has("body")) {
            for (var e : r.getAsJsonArray("body")) {
                JsonObject l = e.getAsJsonObject();
                s.append(l.get("title").getAsString()).append(": ").append(l.get("value").getAsString()).append('\n');
            }
        }
        if (r.has("footer")) s.append(r.get("footer").getAsString());
        return s.toString();
    }

    // ---- L. favourites -----------------------------------------------------------------------------------

    static final String DOWNLINE = "Transfer Downline";

    /** The agent's favourites of one menu ("Transfer Downline" ones apart), matching the keyword, 20 a page. */
    private String favorites(Map<String, String> p) {
        String a = p.getOrDefault("a", ""), menu = p.get("menu"), kata = p.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject f : favorites) {
            if (!f.get("a").getAsString().equalsIgnoreCase(a)) continue;
            if (DOWNLINE.equals(menu) != DOWNLINE.equals(f.get("menu").getAsString())) continue;
            String all = (f.get("nama").getAsString() + " " + f.get("tujuan").getAsString() + " " + f.get("kode").getAsString());
            if (all.toLowerCase(Locale.ROOT).contains(kata)) mine.add(f);
        }
        JsonObject o = new JsonObject();
        if (mine.isEmpty()) {
            o.addProperty("status", "failed");
            o.addProperty("message", kata.isEmpty() ? "Belum ada transaksi favorit" : "Favorit tidak ditemukan");
            return o.toString();
        }
        int size = Integer.parseInt(p.getOrDefault("page_size", "20")), page = Integer.parseInt(p.getOrDefault("current_page", "1"));
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
            JsonObject f = mine.get(i), r = new JsonObject();
            r.addProperty("id", f.get("id").getAsString());
            r.addProperty("nama", f.get("nama").getAsString());
            r.addProperty("kode", f.get("kode").getAsString());
            r.addProperty("tujuan", f.get("tujuan").getAsString());
            r.addProperty("kategori", f.get("menu").getAsString());
            r.addProperty("image", "");
            rows.add(r);
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("currentPage", page);
        pagination.addProperty("totalPage", (mine.size() + size - 1) / size);
        o.addProperty("status", "success");
        o.addProperty("message", "");
        o.add("data", rows);
        o.add("pagination", pagination);
        return o.toString();
    }

    /** uploadFavorit: keeps a new favourite (judul, tujuan, kodeProduk, menu) of the agent. */
    private String saveFavorite(Map<String, String> p) {
        String tujuan = p.getOrDefault("tujuan", ""), kode = p.getOrDefault("kodeProduk", "");
        JsonObject r = new JsonObject();
        if (tujuan.isEmpty() || kode.isEmpty()) {
            r.addProperty("status", "gagal");
            r.addProperty("pesan", "Data favorit tidak lengkap");
        } else {
            JsonObject f = new JsonObject();
            f.addProperty("a", p.getOrDefault("a", "").toUpperCase(Locale.ROOT));
            f.addProperty("id", String.valueOf(ids.incrementAndGet()));
            f.addProperty("nama", p.getOrDefault("judul", "Tanpa Judul"));
            f.addProperty("kode", kode);
            f.addProperty("tujuan", tujuan);
            f.addProperty("menu", p.getOrDefault("menu", ""));
            f.addProperty("namaMenu", p.getOrDefault("namaMenu", ""));
            favorites.add(f);
            r.addProperty("status", "sukses");
            r.addProperty("pesan", "Favorit " + f.get("nama").getAsString() + " disimpan");
        }
        JsonArray arr = new JsonArray();
        arr.add(r);
        JsonObject o = new JsonObject();
        o.add("data", arr);
        return o.toString();
    }

    private JsonObject favorite(String a, String id) {
        for (JsonObject f : favorites) {
            if (f.get("a").getAsString().equalsIgnoreCase(a) && f.get("id").getAsString().equals(id)) return f;
        }
        return null;
    }

    /** updateFavorit: a new name ("nama", or "judul" with "tujuan" for a downline) for one of the agent's favourites. */
    private String renameFavorite(Map<String, String> p) {
        JsonObject f = favorite(p.getOrDefault("a", ""), p.getOrDefault("id", ""));
        String nama = p.containsKey("nama") ? p.get("nama") : p.getOrDefault("judul", "");
        if (f == null || nama.trim().isEmpty()) {
            return status("failed", f == null ? "Favorit tidak ditemukan" : "Nama favorit tidak boleh kosong");
        }
        f.addProperty("nama", nama);
        if (p.containsKey("tujuan")) f.addProperty("tujuan", p.get("tujuan"));
        return status("success", "Favorit diperbarui");
    }

    /** delFavoritNew: SINGLE removes the listed ids ("[12, 15]"), BULK all of the agent's favourites of the menu. */
    private String deleteFavorites(Map<String, String> p) {
        String a = p.getOrDefault("a", ""), menu = p.get("menu");
        List<String> list = List.of(p.getOrDefault("ids", "[]").replaceAll("[\\[\\] ]", "").split(","));
        boolean bulk = "BULK".equals(p.get("type"));
        int n = 0;
        for (JsonObject f : favorites) {
            if (!f.get("a").getAsString().equalsIgnoreCase(a)) continue;
            if (DOWNLINE.equals(menu) != DOWNLINE.equals(f.get("menu").getAsString())) continue;
            if (bulk || list.contains(f.get("id").getAsString())) {
                favorites.remove(f);
                n++;
            }
        }
        return n == 0 ? status("failed", "Favorit tidak ditemukan") : status("success", n + " favorit dihapus");
    }

    private static String status(String status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o.toString();
    }

    // ---- M. scheduled transactions -----------------------------------------------------------------------

    /** listSchedule: the agent's scheduled transactions. */
    private String schedules(Map<String, String> p) {
        String a = p.getOrDefault("a", "");
        JsonArray rows = new JsonArray();
        for (JsonObject s : schedules) {
            if (!s.get("a").getAsString().equalsIgnoreCase(a)) continue;
            JsonObject r = new JsonObject();
            r.addProperty("judul", s.get("judul").getAsString());
            r.addProperty("perintah", s.get("perintah").getAsString());
            r.addProperty("tglProses", s.get("tglProses").getAsString());
            r.addProperty("tglBrakhir", s.get("tglBrakhir").getAsString());
            r.addProperty("periode", period(s.get("per").getAsString(), s.get("vlp").getAsString()));
            r.addProperty("ket", s.get("jumlah").getAsString() + " transaksi"
                    + (s.has("hasil") ? "<br>" + s.get("hasil").getAsString() : ""));
            r.addProperty("update", false);
            r.addProperty("aktif", s.get("jumlah").getAsInt() > 0);
            r.addProperty("key", s.get("key").getAsString());
            rows.add(r);
        }
        JsonObject o = new JsonObject();
        o.addProperty("Keterangan", "Transaksi terjadwal diproses otomatis pada waktunya");
        o.add("data", rows);
        return o.toString();
    }

    /**
     * Runs the schedules that are due at the given time (their tglProses reached, times left): each command is sent to
     * the checkout with the agent's PIN in place of "[pin]", which pays, records and reports it; the schedule keeps the
     * report as its result, counts the run and gets its next date. Returns how many ran.
     */
    public int runDueSchedules(LocalDateTime at) {
        String now = at.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        int n = 0;
        for (JsonObject s : schedules) {
            if (s.get("tglProses").getAsString().compareTo(now) > 0 || s.get("jumlah").getAsInt() <= 0) continue;
            BackendServer.Agent a = server.agent(s.get("a").getAsString());
            server.checkout.command(a, s.get("perintah").getAsString().replace("[pin]", a.pin));
            List<String> reports = server.checkout.reports(a.kode);
            s.addProperty("hasil", reports.get(reports.size() - 1));
            s.addProperty("jumlah", String.valueOf(s.get("jumlah").getAsInt() - 1));
            s.addProperty("tglProses", nextRun(s.get("per").getAsString(), s.get("vlp").getAsString(), "-", at.toLocalDate()) + " 08:00:00");
            n++;
        }
        return n;
    }

    /**
     * The date the schedule runs next after the day given: the given date (per 0), in vlp days (1), on weekday vlp (2),
     * on day vlp (3).
     */
    static String nextRun(String per, String vlp, String tglP, LocalDate from) {
        try {
            switch (per) {
                case "1": return from.plusDays(Long.parseLong(vlp)).toString();
                case "2":
                    int day = List.of("senin", "selasa", "rabu", "kamis", "jumat", "sabtu", "minggu").indexOf(vlp.toLowerCase(Locale.ROOT)) + 1;
                    return from.with(TemporalAdjusters.next(DayOfWeek.of(day))).toString();
                case "3":
                    LocalDate d = from.withDayOfMonth(Integer.parseInt(vlp));
                    return (d.isAfter(from) ? d : d.plusMonths(1)).toString();
                default:
                    String[] ymd = tglP.split("-");
                    return LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2])).toString();
            }
        } catch (RuntimeException e) {
            return from.toString();
        }
    }

    private static String period(String per, String vlp) {
        switch (per) {
            case "1": return "Setiap " + vlp + " hari";
            case "2": return "Setiap hari " + vlp;
            case "3": return "Setiap tanggal " + vlp;
            default: return "Sekali";
        }
    }

    /** addSchedulexNew2: keeps a new scheduled transaction (command printah, period per/vlp, dates tglP/tglB, jdl times). */
    private String saveSchedule(Map<String, String> p) {
        String printah = p.getOrDefault("printah", ""), per = p.getOrDefault("per", ""), jdl = p.getOrDefault("jdl", "");
        JsonObject r = new JsonObject();
        if (!printah.contains(".") || !per.matches("[0-3]") || !jdl.matches("[1-9][0-9]*")) {
            r.addProperty("status", "gagal");
            r.addProperty("pesan", "Data transaksi terjadwal tidak lengkap");
        } else {
            JsonObject s = new JsonObject();
            s.addProperty("a", p.getOrDefault("a", "").toUpperCase(Locale.ROOT));
            s.addProperty("key", String.valueOf(ids.incrementAndGet()));
            s.addProperty("judul", p.getOrDefault("ket", printah));
            s.addProperty("perintah", printah);
            s.addProperty("tglProses", nextRun(per, p.getOrDefault("vlp", "-"), p.getOrDefault("tglP", "-"), LocalDate.now(ZoneId.of("Asia/Jakarta"))) + " 08:00:00");
            s.addProperty("tglBrakhir", p.getOrDefault("tglB", "-"));
            s.addProperty("per", per);
            s.addProperty("vlp", p.getOrDefault("vlp", "-"));
            s.addProperty("jumlah", jdl);
            schedules.add(s);
            r.addProperty("status", "sukses");
            r.addProperty("pesan", "Transaksi terjadwal " + s.get("judul").getAsString() + " disimpan");
        }
        JsonArray arr = new JsonArray();
        arr.add(r);
        JsonObject o = new JsonObject();
        o.add("data", arr);
        return o.toString();
    }

    /** scheduleHapus: kat "all" removes all of the agent's schedules, else the keys listed in ary ("[3, 7]"). */
    private String deleteSchedules(Map<String, String> p) {
        String a = p.getOrDefault("a", "");
        List<String> keys = List.of(p.getOrDefault("ary", "[]").replaceAll("[\\[\\] ]", "").split(","));
        boolean all = "all".equals(p.get("kat"));
        int n = 0;
        for (JsonObject s : schedules) {
            if (s.get("a").getAsString().equalsIgnoreCase(a) && (all || keys.contains(s.get("key").getAsString()))) {
                schedules.remove(s);
                n++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("rc", n > 0 ? "00" : "01");
        o.addProperty("rd", n + " transaksi terjadwal dihapus");
        return o.toString();
    }
}
