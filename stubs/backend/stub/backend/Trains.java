// Stand-in (the real backend can't be had) for the train-ticket add-on (aksi "addon", addonKategori "kereta", the path
// in "atribut"), the saved passengers (listPenumpang2), the debt book (catatan hutang) and the agent's own selling
// prices (harga_produk). Data: stubs/backend/trains.json (stations, trains with their wagons, debt customers, the
// default profit of the agent's own selling prices). State in memory: tokens, seats taken, bookings, customers and their
// debts, the prices set (tokens and keys are signed, so they stay valid); what one action writes the next reads (a booked seat is taken, a debt shows in the list).
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Trains {

    private final BackendServer server;
    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    /** The secret the tokens and keys are signed with, so that they outlive a restart of the stand-in. */
    private final byte[] secret = "trains-stand-in".getBytes(StandardCharsets.UTF_8);
    /** "trainNumber|date|wagonCode|wagonNumber|12A" -> booking code holding that seat. */
    private final Map<String, String> seats = new ConcurrentHashMap<>();
    /** The bookings, oldest first. */
    public final List<JsonObject> bookings = new CopyOnWriteArrayList<>();

    public Trains(BackendServer server) throws IOException {
        this.server = server;
        this.data = server.load("trains").getAsJsonObject();
        server.on("addon", this::addon);
        server.on("listPenumpang2", this::savedPassengers);
        server.on("key_catatan_hutang", this::debtKey);
        server.on("list_pelanggan_catatan_hutang", this::debtCustomers);
        server.on("tambah_pelanggan_catatan_hutang", this::addDebtCustomer);
        server.on("harga_jual_catatan_hutang", this::debtPrice);
        server.on("harga_produk", this::sellPrices);
        server.on("customerdebtlist/", this::debtPage);
        server.on("apps/webview/indexwebview.php", this::pricePage);
        // the ticket as the checkout sells it (WKAI.<booking code>.<pin>): a booking waiting for payment costs its
        // grand total, and paying it settles the booking
        BackendServer.Product ticket = new BackendServer.Product() {
            @Override
            public long price(String code) {
                JsonObject b = booking(code);
                return b == null || !"waiting".equals(b.get("booking_status").getAsString()) ? -1 : b.get("grand_total").getAsLong();
            }

            @Override
            public void paid(String code) {
                booking(code).addProperty("booking_status", "success");
            }
        };
        ticket.kode = "WKAI";
        ticket.nama = "Tiket Kereta Api";
        ticket.kategori = "kereta";
        server.products.put(ticket.kode, ticket);
    }

    // ---- H. train tickets ---------------------------------------------------------------------------------

    private String addon(Map<String, String> p) {
        String path = p.getOrDefault("atribut", "");
        if (!"kereta".equals(p.get("addonKategori")) || !path.startsWith("kereta/")) return error("atribut tidak dikenal");
        String[] part = path.substring("kereta/".length()).split("/");
        switch (part[0]) {
            case "token": return token(p);
            case "stasiun": return stations(part.length > 1 ? part[1] : "");
            case "search": return search(part.length > 1 ? part[1] : "");
            case "seat": return seatMap(part.length > 1 ? part[1] : "");
            case "book": return book(p.getOrDefault("agen", ""), JsonParser.parseString(p.get("data")).getAsJsonObject());
            case "change": return change(JsonParser.parseString(p.get("data")).getAsJsonObject());
            case "history": return history(part[1], Integer.parseInt(part[2]), Integer.parseInt(part[3]));
            default: return error("atribut tidak dikenal");
        }
    }

    private static String error(String rd) {
        JsonObject o = new JsonObject();
        o.addProperty("rc", "99");
        o.addProperty("rd", rd);
        return o.toString();
    }

    /** kereta/token/<agent>: a fresh token for a known agent. */
    private String token(Map<String, String> p) {
        BackendServer.Agent a = server.agent(p.getOrDefault("a", ""));
        if (a == null) return error("Agen tidak dikenal");
        String t = signed(a.kode);
        JsonObject o = new JsonObject();
        o.addProperty("rc", "00");
        o.addProperty("token", t);
        return o.toString();
    }

    /** "<agent>-<signature>": a token or key the stand-in handed out to that agent. */
    private String signed(String kode) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(secret, "HmacSHA256"));
            byte[] h = mac.doFinal(kode.toUpperCase().getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(kode.toUpperCase()).append('-');
            for (int i = 0; i < 8; i++) sb.append(String.format("%02x", h[i]));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The agent a signed token or key was handed out to, or null. */
    private String signer(String token) {
        int i = token == null ? -1 : token.indexOf('-');
        return i > 0 && signed(token.substring(0, i)).equals(token) ? token.substring(0, i) : null;
    }

    private String stations(String token) {
        if (signer(token) == null) return error("Token tidak valid");
        JsonObject o = new JsonObject();
        o.add("data", data.getAsJsonArray("stations"));
        return o.toString();
    }

    /** "<token>?a=1&b=2" -> the token and the query. */
    private static Map<String, String> query(String tokenAndQuery) {
        Map<String, String> q = new LinkedHashMap<>();
        int i = tokenAndQuery.indexOf('?');
        q.put("token", i < 0 ? tokenAndQuery : tokenAndQuery.substring(0, i));
        if (i >= 0) {
            for (String pair : tokenAndQuery.substring(i + 1).split("&")) {
                int j = pair.indexOf('=');
                if (j > 0) q.put(pair.substring(0, j), URLDecoder.decode(pair.substring(j + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private JsonObject train(String number) {
        for (JsonElement e : data.getAsJsonArray("trains")) {
            if (e.getAsJsonObject().get("trainNumber").getAsString().equals(number)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject seatClass(JsonObject train, String name) {
        for (JsonElement e : train.getAsJsonArray("classes")) {
            if (e.getAsJsonObject().get("class").getAsString().equalsIgnoreCase(name)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String seatKey(String train, String date, String wagonCode, int wagon, String seat) {
        return train + "|" + date + "|" + wagonCode + "|" + wagon + "|" + seat;
    }

    /** The free seats of a class on a date, wagon by wagon, as "wagonNumber|12A". */
    private List<String> freeSeats(JsonObject train, String date, JsonObject cls) {
        List<String> free = new ArrayList<>();
        String columns = cls.get("columns").getAsString();
        for (int w = 1; w <= cls.get("wagons").getAsInt(); w++) {
            for (int r = 1; r <= cls.get("rows").getAsInt(); r++) {
                for (char c : columns.toCharArray()) {
                    String seat = r + String.valueOf(c);
                    String key = seatKey(train.get("trainNumber").getAsString(), date, cls.get("wagonCode").getAsString(), w, seat);
                    if (!seats.containsKey(key)) free.add(w + "|" + seat);
                }
            }
        }
        return free;
    }

    /** kereta/search/<token>?origin=&destination=&date=: the trains of the route, each class with its free seats. */
    private String search(String tokenAndQuery) {
        Map<String, String> q = query(tokenAndQuery);
        if (signer(q.get("token")) == null) return error("Token tidak valid, silakan ulangi pencarian");
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("trains")) {
            JsonObject t = e.getAsJsonObject();
            if (!t.get("origin").getAsString().equals(q.get("origin"))
                    || !t.get("destination").getAsString().equals(q.get("destination"))) continue;
            JsonObject r = new JsonObject();
            for (String k : new String[]{"trainNumber", "trainName", "departureTime", "arrivalTime", "duration"}) r.add(k, t.get(k));
            r.addProperty("departureDate", q.get("date"));
            r.addProperty("arrivalDate", q.get("date"));
            JsonArray classes = new JsonArray();
            for (JsonElement ce : t.getAsJsonArray("classes")) {
                JsonObject c = ce.getAsJsonObject(), s = new JsonObject();
                s.add("class", c.get("class"));
                s.addProperty("availability", String.valueOf(freeSeats(t, q.get("date"), c).size()));
                s.add("grade", c.get("grade"));
                s.add("priceAdult", c.get("priceAdult"));
                s.add("priceChild", c.get("priceChild"));
                s.add("priceInfant", c.get("priceInfant"));
                classes.add(s);
            }
            r.add("seats", classes);
            list.add(r);
        }
        JsonObject o = new JsonObject();
        o.add("data", list);
        return o.toString();
    }

    /** kereta/book: seats the adults in the first wagon of the class with room for all, and keeps the booking waiting for payment. */
    private synchronized String book(String agen, JsonObject d) {
        JsonObject o = new JsonObject();
        BackendServer.Agent agent = server.agent(agen);
        JsonObject train = train(d.get("trainNumber").getAsString());
        if (agent == null || signer(d.has("token") ? d.get("token").getAsString() : null) == null || train == null) {
            o.addProperty("rd", "Sesi pemesanan habis, silakan ulangi pencarian");
            o.addProperty("invoking", "Gagal");
            return o.toString();
        }
        JsonObject cls = seatClass(train, d.get("class").getAsString());
        String date = d.get("date").getAsString();
        JsonObject pax = d.getAsJsonObject("passengers");
        JsonArray adults = pax.has("adults") ? pax.getAsJsonArray("adults") : new JsonArray();
        JsonArray infants = pax.has("infants") ? pax.getAsJsonArray("infants") : new JsonArray();
        String wagonCode = cls.get("wagonCode").getAsString();
        List<String> chosen = null;
        for (int w = 1; w <= cls.get("wagons").getAsInt() && chosen == null; w++) {
            List<String> inWagon = new ArrayList<>();
            for (String s : freeSeats(train, date, cls)) if (s.startsWith(w + "|")) inWagon.add(s);
            if (inWagon.size() >= adults.size()) chosen = inWagon.subList(0, adults.size());
        }
        if (adults.size() == 0 || chosen == null) {
            o.addProperty("booking_status", "failed");
            o.addProperty("description", "Kursi " + cls.get("class").getAsString() + " tidak cukup untuk " + adults.size() + " penumpang");
            return o.toString();
        }
        String code = String.format("KAI%05d", bookings.size() + 1 + random.nextInt(90000));
        long price = cls.get("priceAdult").getAsLong() * adults.size() + cls.get("priceInfant").getAsLong() * infants.size();
        long admin = data.get("adminFee").getAsLong();
        JsonArray passengers = new JsonArray();
        for (int i = 0; i < adults.size(); i++) {
            JsonObject a = adults.get(i).getAsJsonObject();
            String[] ws = chosen.get(i).split("\\|");
            seats.put(seatKey(train.get("trainNumber").getAsString(), date, wagonCode, Integer.parseInt(ws[0]), ws[1]), code);
            passengers.add(passenger(a.get("name").getAsString(), wagonCode + " " + ws[0] + " : " + ws[1], "adult",
                    a.get("idNumber").getAsString(), a.get("phone").getAsString()));
        }
        for (JsonElement e : infants) {
            passengers.add(passenger(e.getAsJsonObject().get("name").getAsString(), "", "infant",
                    e.getAsJsonObject().get("birthdate").getAsString(), ""));
        }
        JsonObject b = new JsonObject();
        b.addProperty("agen", agent.kode);
        b.addProperty("booking_status", "waiting");
        b.addProperty("tanggal_pesan", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
        b.addProperty("expired", 3600);
        b.addProperty("tanggal_expired", java.time.LocalDateTime.now().plusHours(1).withNano(0).toString().replace('T', ' '));
        b.addProperty("transaction_id", "TRX" + code.substring(3));
        b.addProperty("kereta", train.get("trainName").getAsString());
        b.addProperty("origin", train.get("origin").getAsString());
        b.addProperty("destination", train.get("destination").getAsString());
        b.addProperty("date", date);
        b.addProperty("time", train.get("departureTime").getAsString());
        b.addProperty("code_booking", code);
        b.addProperty("train_number", train.get("trainNumber").getAsString());
        b.addProperty("komisi", "0");
        b.addProperty("normal_sales", String.valueOf(price));
        b.addProperty("extra_fee", "0");
        b.addProperty("nominal_admin", String.valueOf(admin));
        b.addProperty("book_balance", String.valueOf(price + admin));
        b.addProperty("discount", "0");
        b.addProperty("grand_total", String.valueOf(price + admin));
        b.addProperty("class", cls.get("class").getAsString());
        b.add("passengers", passengers);
        bookings.add(b);
        return b.toString();
    }

    private static JsonObject passenger(String name, String seat, String age, String identity, String phone) {
        JsonObject p = new JsonObject();
        p.addProperty("passenger", name);
        p.addProperty("seat", seat);
        p.addProperty("age", age);
        p.addProperty("identity", identity);
        p.addProperty("phone", phone);
        return p;
    }

    private JsonObject booking(String code) {
        for (JsonObject b : bookings) if (b.get("code_booking").getAsString().equals(code)) return b;
        return null;
    }

    /** kereta/seat/<token>?origin=&destination=&date=&trainNumber=: every wagon of the train, the taken seats filled. */
    private String seatMap(String tokenAndQuery) {
        Map<String, String> q = query(tokenAndQuery);
        JsonObject train = train(q.getOrDefault("trainNumber", ""));
        if (signer(q.get("token")) == null || train == null) return error("Token tidak valid");
        JsonArray wagons = new JsonArray();
        for (JsonElement ce : train.getAsJsonArray("classes")) {
            JsonObject c = ce.getAsJsonObject();
            String columns = c.get("columns").getAsString();
            for (int w = 1; w <= c.get("wagons").getAsInt(); w++) {
                JsonArray layout = new JsonArray();
                for (int r = 1; r <= c.get("rows").getAsInt(); r++) {
                    for (char col : columns.toCharArray()) {
                        JsonObject s = new JsonObject();
                        s.addProperty("row", r);
                        s.addProperty("column", String.valueOf(col));
                        s.add("class", c.get("grade"));
                        s.addProperty("isFilled", seats.containsKey(seatKey(train.get("trainNumber").getAsString(),
                                q.get("date"), c.get("wagonCode").getAsString(), w, r + String.valueOf(col))) ? 1 : 0);
                        s.addProperty("isHidden", false);
                        layout.add(s);
                    }
                }
                JsonObject wagon = new JsonObject();
                wagon.addProperty("wagonNumber", String.valueOf(w));
                wagon.add("wagonCode", c.get("wagonCode"));
                wagon.addProperty("wagonName", c.get("class").getAsString() + " " + w);
                wagon.addProperty("rowTotal", String.valueOf(c.get("rows").getAsInt()));
                wagon.addProperty("columnTotal", columns.length());
                wagon.addProperty("wagonLayout", layout.toString());
                wagons.add(wagon);
            }
        }
        JsonObject o = new JsonObject();
        o.add("wagonDetail", wagons);
        return o.toString();
    }

    /** kereta/change: moves the booking's passengers to the seats asked, in passenger order, if none is taken by another booking. */
    private synchronized String change(JsonObject d) {
        JsonObject o = new JsonObject();
        JsonObject b = booking(d.get("bookingCode").getAsString());
        JsonArray wanted = d.getAsJsonArray("seats");
        if (b == null || !"waiting".equals(b.get("booking_status").getAsString())) {
            o.addProperty("booking_status", "failed");
            o.addProperty("description", "Pemesanan tidak ditemukan atau sudah dibayar");
            return o.toString();
        }
        String train = b.get("train_number").getAsString(), date = b.get("date").getAsString();
        String wagonCode = d.get("wagonCode").getAsString();
        int wagon = Integer.parseInt(d.get("wagonNumber").getAsString());
        for (JsonElement e : wanted) {
            String seat = e.getAsJsonObject().get("row").getAsInt() + e.getAsJsonObject().get("column").getAsString();
            String holder = seats.get(seatKey(train, date, wagonCode, wagon, seat));
            if (holder != null && !holder.equals(b.get("code_booking").getAsString())) {
                o.addProperty("booking_status", "failed");
                o.addProperty("description", "Kursi " + seat + " sudah terisi");
                return o.toString();
            }
        }
        seats.values().removeIf(code -> code.equals(b.get("code_booking").getAsString()));
        int i = 0;
        for (JsonElement pe : b.getAsJsonArray("passengers")) {
            JsonObject pax = pe.getAsJsonObject();
            if (pax.get("seat").getAsString().isEmpty() || i >= wanted.size()) continue;
            JsonObject w = wanted.get(i++).getAsJsonObject();
            String seat = w.get("row").getAsInt() + w.get("column").getAsString();
            seats.put(seatKey(train, date, wagonCode, wagon, seat), b.get("code_booking").getAsString());
            pax.addProperty("seat", wagonCode + " " + wagon + " : " + seat);
        }
        o.addProperty("booking_status", "success");
        o.addProperty("description", "Kursi berhasil dipindah");
        return o.toString();
    }

    /** kereta/history/<agent>/<length>/<page>: the agent's bookings, newest first, one page. */
    private String history(String agen, int length, int page) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject b : bookings) if (b.get("agen").getAsString().equalsIgnoreCase(agen)) mine.add(0, b);
        JsonArray out = new JsonArray();
        for (int i = page * length; i < Math.min(mine.size(), (page + 1) * length); i++) out.add(mine.get(i));
        return out.toString();
    }

    /** listPenumpang2: the adults and infants the agent booked before, each once. */
    private String savedPassengers(Map<String, String> p) {
        JsonArray adults = new JsonArray(), infants = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (JsonObject b : bookings) {
            if (!b.get("agen").getAsString().equalsIgnoreCase(p.getOrDefault("a", ""))) continue;
            for (JsonElement e : b.getAsJsonArray("passengers")) {
                JsonObject x = e.getAsJsonObject();
                if (seen.contains(x.get("identity").getAsString() + x.get("passenger").getAsString())) continue;
                seen.add(x.get("identity").getAsString() + x.get("passenger").getAsString());
                JsonObject s = new JsonObject();
                s.add("phone", x.get("phone"));
                s.add("nama", x.get("passenger"));
                s.add("identityNumber", x.get("identity"));
                ("adult".equals(x.get("age").getAsString()) ? adults : infants).add(s);
            }
        }
        JsonObject row = new JsonObject();
        row.add("dewasa", adults);
        row.add("bayi", infants);
        JsonArray arr = new JsonArray();
        arr.add(row);
        JsonObject o = new JsonObject();
        o.add("data", arr);
        return o.toString();
    }

    // ---- P. debt book ---------------------------------------------------------------------------------------

    /** A customer of an agent's debt book; a purchase put on the debt waits in "pending" until checkout records it. */
    static class DebtCustomer {
        String id, nama, kontak;
        final List<Object[]> pending = new ArrayList<>();
    }

    /** The hash "t" a key was asked with -> agent code, from key_catatan_hutang (the key itself is signed). */
    private final Map<String, String> debtKeys = new ConcurrentHashMap<>();
    /** agent code -> customers (seeded from trains.json on first use). */
    private final Map<String, List<DebtCustomer>> debtBook = new ConcurrentHashMap<>();
    /** agent code -> product code -> {profit, rounded}, from harga_produk update. */
    private final Map<String, Map<String, String[]>> sellPrice = new ConcurrentHashMap<>();

    private static String reply(String rc, String rd) {
        JsonObject o = new JsonObject();
        o.addProperty("rc", rc);
        o.addProperty("rd", rd);
        return o.toString();
    }

    private String debtKey(Map<String, String> p) {
        BackendServer.Agent a = server.agent(p.getOrDefault("a", ""));
        if (a == null || p.getOrDefault("t", "").isEmpty()) return reply("01", "Akun tidak dikenal");
        String key = signed(a.kode);
        debtKeys.put(p.get("t"), a.kode); // HutangBottomSheet sends the hash it asked the key with as its auth
        JsonObject o = JsonParser.parseString(reply("00", "sukses")).getAsJsonObject();
        o.addProperty("key", key);
        return o.toString();
    }

    /** The customers of the agent whose auth key is sent, or null when the key is not one handed out. */
    private synchronized List<DebtCustomer> customersOf(Map<String, String> p) {
        String agen = signer(p.get("auth")) != null ? signer(p.get("auth")) : debtKeys.get(p.getOrDefault("auth", ""));
        if (agen == null || !agen.equalsIgnoreCase(p.getOrDefault("a", ""))) return null;
        return debtBook.computeIfAbsent(agen, k -> {
            List<DebtCustomer> list = new CopyOnWriteArrayList<>();
            for (JsonElement e : data.getAsJsonArray("debtCustomers")) {
                DebtCustomer c = new DebtCustomer();
                c.id = String.valueOf(list.size() + 1);
                c.nama = e.getAsJsonObject().get("nama").getAsString();
                c.kontak = e.getAsJsonObject().get("kontak").getAsString();
                list.add(c);
            }
            return list;
        });
    }

    /** What the customer owes: each purchase put on the debt that the checkout recorded as a transaction. */
    private long owed(String agen, DebtCustomer c) {
        long sum = 0;
        for (Object[] mark : c.pending) {
            for (int i = (Integer) mark[2]; i < server.transactions.size(); i++) {
                BackendServer.Trx t = server.transactions.get(i);
                if (agen.equalsIgnoreCase(t.kodeAgen) && String.valueOf(mark[0]).equalsIgnoreCase(t.produk)
                        && String.valueOf(mark[1]).equals(t.tujuan) && !"gagal".equalsIgnoreCase(t.status)) {
                    sum += (Long) mark[3];
                    break;
                }
            }
        }
        return sum;
    }

    private JsonObject customerJson(String agen, DebtCustomer c) {
        long owed = owed(agen, c);
        JsonObject o = new JsonObject();
        o.addProperty("idPelanggan", c.id);
        o.addProperty("nama", c.nama);
        o.addProperty("no_hp", c.kontak);
        o.addProperty("total_hutang", "Rp " + String.format("%,d", owed).replace(',', '.'));
        o.addProperty("keterangan", owed > 0 ? "Belum lunas" : "Lunas");
        o.addProperty("warna", owed > 0 ? "#E53935" : "#43A047");
        o.addProperty("first_char", c.nama.substring(0, 1).toUpperCase());
        o.addProperty("total_hutang_sum", owed);
        return o;
    }

    /** list_pelanggan_catatan_hutang: the agent's customers, 10 a page from pg 1. */
    private String debtCustomers(Map<String, String> p) {
        List<DebtCustomer> list = customersOf(p);
        if (list == null) return reply("02", "Sesi catatan hutang habis, silakan ulangi");
        int page = Integer.parseInt(p.getOrDefault("pg", "1"));
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * 10; i < Math.min(list.size(), page * 10); i++) rows.add(customerJson(p.get("a"), list.get(i)));
        JsonObject o = JsonParser.parseString(reply("00", "sukses")).getAsJsonObject();
        o.add("data", rows);
        return o.toString();
    }

    /** customerdebtlist/<agent>/<key>: the debt book's page (Catatan_piutang): each customer with what they owe. */
    private String debtPage(Map<String, String> p) {
        String[] f = p.get("path").split("/");
        List<DebtCustomer> list = f.length < 3 ? null : customersOf(Map.of("a", f[1], "auth", f[2]));
        if (list == null) return AccountPages.html("404 Sesi habis", "<p>Sesi catatan hutang habis, silakan ulangi</p>");
        StringBuilder rows = new StringBuilder("<table>");
        for (DebtCustomer c : list) {
            JsonObject j = customerJson(f[1], c);
            rows.append("<tr><td>").append(c.nama).append("</td><td>").append(c.kontak).append("</td><td>")
                    .append(j.get("total_hutang").getAsString()).append("</td><td>").append(j.get("keterangan").getAsString()).append("</td></tr>");
        }
        return AccountPages.html("Catatan Piutang", rows.append("</table>").toString());
    }

    /** tambah_pelanggan_catatan_hutang: a new customer by name and contact; a name already in the book is refused. */
    private synchronized String addDebtCustomer(Map<String, String> p) {
        List<DebtCustomer> list = customersOf(p);
        if (list == null) return reply("02", "Sesi catatan hutang habis, silakan ulangi");
        String nama = p.getOrDefault("nama", "").trim();
        if (nama.isEmpty()) return reply("01", "Nama pelanggan wajib diisi");
        for (DebtCustomer c : list) if (c.nama.equalsIgnoreCase(nama)) return reply("01", "Pelanggan " + nama + " sudah ada");
        DebtCustomer c = new DebtCustomer();
        c.id = String.valueOf(list.size() + 1);
        c.nama = nama;
        c.kontak = p.getOrDefault("kontak", "");
        list.add(c);
        JsonObject o = JsonParser.parseString(reply("00", "Pelanggan " + nama + " ditambahkan")).getAsJsonObject();
        o.add("data", customerJson(p.get("a"), c));
        return o.toString();
    }

    /**
     * harga_jual_catatan_hutang: the selling price of the product for this customer (the agent's own price, or "hrg"),
     * kept as waiting to be put on the customer's debt when the checkout records the purchase, with the agent's own
     * selling price of the product (its category and code go on to the price page).
     */
    private synchronized String debtPrice(Map<String, String> p) {
        List<DebtCustomer> list = customersOf(p);
        if (list == null) return reply("02", "Sesi catatan hutang habis, silakan ulangi");
        DebtCustomer customer = null;
        for (DebtCustomer c : list) if (c.id.equals(p.get("id_pelanggan"))) customer = c;
        String kode = p.getOrDefault("kode_produk", "").toUpperCase();
        BackendServer.Product product = server.products.get(kode);
        if (customer == null) return reply("01", "Pelanggan tidak ditemukan");
        if (product == null) return reply("01", "Produk " + kode + " tidak dikenal");
        long price = sellingPrice(p.get("a"), product);
        String hrg = p.getOrDefault("hrg", "");
        if (!hrg.isEmpty()) price = Long.parseLong(hrg);
        customer.pending.add(new Object[]{kode, p.getOrDefault("tujuan", ""), server.transactions.size(), price});
        JsonObject d = new JsonObject();
        d.addProperty("kategori", product.kategori);
        d.addProperty("kodeProduk", kode);
        d.addProperty("namaProduk", product.nama);
        d.addProperty("nominalJual", String.valueOf(price));
        d.addProperty("admin", Integer.parseInt(profit(p.get("a"), product)[0]));
        JsonObject o = JsonParser.parseString(reply("00", "sukses")).getAsJsonObject();
        o.addProperty("keterangan", "Dicatat sebagai hutang " + customer.nama);
        o.addProperty("isSettingHutang", true);
        // the agent's own selling price of the product, which the sheet offers to change (on the price page)
        o.addProperty("isSettingAdmin", true);
        o.addProperty("keteranganSettingAdmin", "Harga jual " + product.nama + " Rp " + Money.rupiah(sellingPrice(p.get("a"), product))
                + " (keuntungan Rp " + Money.rupiah(Long.parseLong(profit(p.get("a"), product)[0])) + ")");
        o.add("data", d);
        return o.toString();
    }

    // ---- own selling prices (harga_produk) over the products on sale (BackendServer.products) ---------------

    /** {profit, rounded} the agent set for the product, else the default profit, not rounded. */
    private String[] profit(String agen, BackendServer.Product product) {
        String[] set = sellPrice.getOrDefault(agen.toUpperCase(), Map.of()).get(product.kode);
        return set != null ? set : new String[]{data.get("defaultProfit").getAsString(), "false"};
    }

    /** The agent's buying price plus the profit, rounded up to the next 500 when the agent asked for it. */
    private long sellingPrice(String agen, BackendServer.Product product) {
        String[] set = profit(agen, product);
        long price = product.harga + Long.parseLong(set[0]);
        return "true".equals(set[1]) ? (price + 499) / 500 * 500 : price;
    }

    /**
     * apps/webview/indexwebview.php: the selling-price page (WebviewTentukanHargaJual posts utd, token, kategori,
     * kodeProduk): the agent's products of the category ("-": all) at the agent's selling prices, the product asked
     * for marked.
     */
    private String pricePage(Map<String, String> p) {
        BackendServer.Agent a = server.agent(p.getOrDefault("utd", ""));
        if (a == null || !Account.md5(a.kode.toLowerCase() + "YOUR_TOKEN_SALT").equals(p.get("token"))) {
            return AccountPages.html("404 Akun tidak dikenal", "<p>Silakan masuk ulang</p>");
        }
        String kategori = p.getOrDefault("kategori", "-");
        StringBuilder rows = new StringBuilder("<table><tr><th>Produk</th><th>Harga beli</th><th>Keuntungan</th><th>Harga jual</th></tr>");
        for (BackendServer.Product s : server.products.values()) {
            if (!kategori.equals("-") && !kategori.equalsIgnoreCase(s.kategori)) continue;
            rows.append(s.kode.equalsIgnoreCase(p.get("kodeProduk")) ? "<tr class=\"dipilih\"><td>" : "<tr><td>").append(s.nama)
                    .append("</td><td>").append(s.harga).append("</td><td>").append(profit(a.kode, s)[0]).append("</td><td>")
                    .append(sellingPrice(a.kode, s)).append("</td></tr>");
        }
        return AccountPages.html("Harga Jual " + a.kode, rows.append("</table>").toString());
    }

    private String sellPrices(Map<String, String> p) {
        String agen = p.getOrDefault("a", "").toUpperCase();
        if (server.agent(agen) == null) return reply("01", "Akun tidak dikenal");
        if ("update".equals(p.get("perintah"))) {
            BackendServer.Product product = server.products.get(p.getOrDefault("kode", "").toUpperCase());
            String admin = p.getOrDefault("admin", "").replaceAll("[^0-9]", "");
            JsonObject o = JsonParser.parseString(product == null ? reply("01", "Produk tidak dikenal")
                    : admin.isEmpty() ? reply("01", "Keuntungan wajib diisi") : reply("00", "Harga jual disimpan")).getAsJsonObject();
            if (o.get("rc").getAsString().equals("00")) {
                sellPrice.computeIfAbsent(agen, k -> new ConcurrentHashMap<>())
                        .put(product.kode, new String[]{admin, p.getOrDefault("is_rounded", "false")});
            }
            o.addProperty("status", o.get("rc").getAsString().equals("00") ? "success" : "failed");
            o.add("data", JsonParser.parseString(reply(o.get("rc").getAsString(), o.get("rd").getAsString())));
            return o.toString();
        }
        // get_produk: categories, each with its operators and their products at the agent's prices
        List<BackendServer.Product> sorted = new ArrayList<>(server.products.values());
        sorted.sort(java.util.Comparator.comparing((BackendServer.Product x) -> String.valueOf(x.kategori))
                .thenComparing(x -> String.valueOf(x.operator)).thenComparingLong(x -> x.harga));
        Map<String, Map<String, JsonArray>> tree = new LinkedHashMap<>();
        for (BackendServer.Product s : sorted) {
            JsonObject d = new JsonObject();
            d.addProperty("nama_operator", s.operator);
            d.addProperty("harga_bulat", profit(agen, s)[1]);
            d.addProperty("nama", s.nama);
            d.addProperty("admin_default", data.get("defaultProfit").getAsString());
            d.addProperty("kode", s.kode);
            d.addProperty("kode_operator", s.operator);
            d.addProperty("catatan", "");
            d.addProperty("admin", profit(agen, s)[0]);
            d.addProperty("kategori", s.kategori);
            d.addProperty("harga_jual", String.valueOf(sellingPrice(agen, s)));
            d.addProperty("harga_beli", String.valueOf(s.harga));
            tree.computeIfAbsent(String.valueOf(s.kategori), k -> new LinkedHashMap<>())
                    .computeIfAbsent(String.valueOf(s.operator), k -> new JsonArray()).add(d);
        }
        JsonArray list = new JsonArray();
        tree.forEach((kategori, operators) -> {
            JsonObject k = new JsonObject();
            k.addProperty("kategori", kategori);
            JsonArray ops = new JsonArray();
            operators.forEach((name, detail) -> {
                JsonObject op = new JsonObject();
                op.addProperty("name", name);
                op.add("detail", detail);
                ops.add(op);
            });
            k.add("operator", ops);
            list.add(k);
        });
        JsonObject o = JsonParser.parseString(reply("00", "sukses")).getAsJsonObject();
        o.addProperty("status", "success");
        o.add("data", list);
        return o.toString();
    }
}
