// Stand-in (the real backend can't be had): the checkout area of the backend stand-in. It lists the payment methods
// (stubs/backend/checkout.json), takes a purchase from ValidasiTransaksi (apiPay2) or com.jalravo.kirim (apiPay),
// checks the PIN, debits the agent's balance at the product's price, records the transaction, keeps the payments that
// wait for a QRIS / virtual-account transfer (status_apiPay2), flags a repeat of the same product to the same number
// and hands out the repeat counter (perulanganTransaksi), and sends each transaction's report to the agent as the
// "center" account (reports()).
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Checkout {

    /** A payment that waits for the agent's QRIS or bank transfer. */
    static class Payment {
        String idsql, kodeAgen, kodeProduk, tujuan, service, kodeByr, trxid, expired, status;
        /** The purchase's command text, parsed (a free amount rides in it). */
        String[] cmd;
        long harga, admin;
        boolean paid, cancelled;
    }

    private static final ZoneId WIB = ZoneId.of("Asia/Jakarta");

    private final BackendServer server;
    private final JsonArray methods;
    private final List<Payment> payments = new CopyOnWriteArrayList<>();
    /** agent code -> the reports sent to it, oldest first. */
    private final Map<String, List<String>> reports = new ConcurrentHashMap<>();
    /** agent|product|number -> the repeat the agent was granted by perulanganTransaksi. */
    private final Map<String, Integer> repeats = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1000);
    /** agent|id of a price check (TESTCEK) -> the bill product and the customer it checked. */
    private final Map<String, String[]> checks = new ConcurrentHashMap<>();
    /** The XMPP side, once started by xmpp(). */
    private volatile Reports xmpp;

    public Checkout(BackendServer server) {
        this.server = server;
        JsonObject data;
        try {
            data = server.load("checkout").getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        methods = data.getAsJsonArray("methods");
        for (JsonElement e : data.getAsJsonArray("products")) {
            BackendServer.Product p = new com.google.gson.Gson().fromJson(e, BackendServer.Product.class);
            server.products.putIfAbsent(p.kode, p);
        }
        server.on("metode_pembayaran", this::methods);
        server.on("apiPay2", this::pay2);
        server.on("status_apiPay2", this::status);
        server.on("apiPay", this::pay);
        server.on("perulanganTransaksi", this::repeat);
    }

    /** The reports sent to an agent as "center", oldest first. */
    public List<String> reports(String kode) {
        return reports.getOrDefault(kode.toUpperCase(), List.of());
    }

    public void report(BackendServer.Agent a, String text) {
        reports.computeIfAbsent(a.kode, k -> new CopyOnWriteArrayList<>()).add(text);
        if (xmpp != null) xmpp.send(a.kode, text);
    }

    /**
     * Starts the XMPP side (prosody on this machine, see Reports): the agents who logged in get their XMPP accounts,
     * and from now on each report is also sent to the agent as "center".
     */
    public synchronized Reports xmpp(java.nio.file.Path stubs) throws Exception {
        if (xmpp == null) {
            xmpp = new Reports(stubs);
            for (BackendServer.Agent a : server.agents()) loggedIn(a);
        }
        return xmpp;
    }

    /** An agent logged in with a new session password: its XMPP account follows. */
    public void loggedIn(BackendServer.Agent a) throws Exception {
        if (xmpp != null && a.password != null) xmpp.account(a.kode, a.password);
    }

    /**
     * metode_pembayaran: the methods an agent may pay with. The checkout screen tells whether the agent chooses
     * (is_metode_pembayaran): one who does not gets rc "99" with the balance alone, which the app takes at once. The
     * payment-method sheet asks without it: it gets the methods of the agent's own setting (all, or the balance alone).
     */
    private String methods(Map<String, String> p) {
        JsonObject o = new JsonObject();
        BackendServer.Agent a = server.agent(p.getOrDefault("kode_reseller", ""));
        boolean sheet = !p.containsKey("is_metode_pembayaran");
        if (sheet ? a != null && a.pilihMetodePembayaran : "true".equals(p.get("is_metode_pembayaran"))) {
            o.addProperty("rc", "00");
            o.add("data", methods);
        } else {
            JsonArray saldo = new JsonArray();
            for (JsonElement m : methods) {
                if ("saldo".equals(m.getAsJsonObject().get("service").getAsString())) saldo.add(m);
            }
            o.addProperty("rc", sheet ? "00" : "99");
            o.add("data", saldo);
        }
        return o.toString();
    }

    /**
     * The purchase in a command text "[n.]KODE.TUJUAN.PIN" (n = the repeat the agent asked for), a free-amount
     * product's "KODE.TUJUAN.AMOUNT.PIN" or a PLN token's "KODE.METER.PIN.PHONE".
     */
    private String[] parse(String text) {
        if (text == null) return null;
        String[] t = text.split("#")[0].split("\\.");
        if (t.length == 4 && t[0].matches("\\d+")) return t;
        BackendServer.Product free = server.products.get(t[0].toUpperCase());
        if (t.length == 4 && free != null && "bebas".equals(free.kategori)) return new String[]{"", t[0], t[1], t[3], t[2]};
        if (t.length == 3 || t.length == 4) return new String[]{"", t[0], t[1], t[2]};
        return null;
    }

    /**
     * The checks a purchase passes before it is paid: a known agent, the right PIN, a product on sale; a purchase of
     * the product to the same number that already succeeded today is refused unless the agent asked for that repeat.
     * Returns the refusal, or null.
     */
    private String refusal(BackendServer.Agent a, String pin, BackendServer.Product prod, String kode, String tujuan, String n) {
        if (a == null) return "Agen tidak dikenal";
        if (!a.pin.equals(pin)) return "PIN yang anda masukkan salah";
        if (prod == null) return "Produk " + kode + " belum tersedia";
        String key = a.kode + "|" + prod.kode + "|" + tujuan;
        Integer granted = repeats.get(key);
        if (done(a, prod.kode, tujuan) > 0 && prod.price(tujuan) >= 0 && (granted == null || !String.valueOf(granted).equals(n))) {
            BackendServer.Trx last = lastDone(a, prod.kode, tujuan);
            return "Trx " + prod.kode + "." + tujuan + " sdh pernah pd tgl " + last.tanggal + " status SUKSES SN: " + last.sn
                    + ". Jika ingin mengulang gunakan format ke-" + (done(a, prod.kode, tujuan) + 1);
        }
        repeats.remove(key);
        return null;
    }

    private long done(BackendServer.Agent a, String kode, String tujuan) {
        String today = LocalDateTime.now(WIB).toLocalDate().toString();
        return server.transactions.stream().filter(t -> t.kodeAgen.equals(a.kode) && t.produk.equals(kode)
                && t.tujuan.equals(tujuan) && "Sukses".equals(t.status) && t.tanggal.startsWith(today)).count();
    }

    private BackendServer.Trx lastDone(BackendServer.Agent a, String kode, String tujuan) {
        BackendServer.Trx last = null;
        for (BackendServer.Trx t : server.transactions) {
            if (t.kodeAgen.equals(a.kode) && t.produk.equals(kode) && t.tujuan.equals(tujuan) && "Sukses".equals(t.status)) last = t;
        }
        return last;
    }

    /** Pays a product from the balance: debits it, records the transaction and reports it. Null when too little. */
    private BackendServer.Trx debit(BackendServer.Agent a, BackendServer.Product prod, String tujuan, String[] cmd) {
        // a bill or a booking costs what is owed for the destination, a free-amount product its fee plus the amount;
        // a bill check is reported with its answer
        long harga = price(prod, tujuan, cmd);
        String inquiry = prod instanceof Bills.Bill && !prod.kode.startsWith("BYR") ? ((Bills.Bill) prod).inquiry(tujuan) : null;
        if (harga < 0 || (prod instanceof Bills.Bill && !prod.kode.startsWith("BYR") && inquiry == null)) {
            BackendServer.Trx failed = new BackendServer.Trx();
            failed.id = "T" + ids.incrementAndGet();
            failed.status = "Gagal";
            report(a, "GAGAL " + prod.kode + "." + tujuan + " tidak ditemukan atau sudah dibayar");
            return failed;
        }
        BackendServer.Trx t = charge(a, prod, tujuan, harga);
        if (t == null) return null;
        report(a, inquiry != null ? inquiry : "SUKSES " + prod.kode + "." + tujuan + " " + prod.nama + " SN: " + t.sn
                + " Hrg: " + rupiah(harga) + " Sal: " + rupiah(a.saldo) + ", " + t.tanggal + " TrxID: " + t.id);
        return t;
    }

    /** Takes harga from the balance for the product to the destination and records the paid transaction; null when too little. */
    private BackendServer.Trx charge(BackendServer.Agent a, BackendServer.Product prod, String tujuan, long harga) {
        synchronized (a) {
            if (a.saldo < harga) return null;
            server.move(a, -harga, prod.kode + " " + tujuan + " Sukses");
        }
        prod.paid(tujuan);
        BackendServer.Trx t = new BackendServer.Trx();
        t.id = "T" + ids.incrementAndGet();
        t.kodeAgen = a.kode;
        t.produk = prod.kode;
        t.tujuan = tujuan;
        t.harga = harga;
        t.status = "Sukses";
        t.sn = String.format("%016d", Math.abs((long) (t.id + tujuan).hashCode()) * 7919L);
        t.tanggal = LocalDateTime.now(WIB).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        t.keterangan = prod.nama;
        server.transactions.add(t);
        return t;
    }

    private static String rupiah(long n) {
        return NumberFormat.getIntegerInstance(new Locale("id", "ID")).format(n);
    }

    /** What paying the product to the destination costs: its price there, plus a free amount (cmd[4]). */
    private static long price(BackendServer.Product prod, String tujuan, String[] cmd) {
        long harga = prod.price(tujuan);
        return harga >= 0 && cmd != null && cmd.length > 4 ? harga + Long.parseLong(cmd[4]) : harga;
    }

    private static String tooLittle(BackendServer.Agent a, BackendServer.Product prod, String tujuan, String[] cmd) {
        return "Saldo tidak cukup untuk " + prod.nama + " (Rp " + rupiah(price(prod, tujuan, cmd)) + "). Sal: " + rupiah(a.saldo) + ",";
    }

    /**
     * apiPay2 (ValidasiTransaksi): the method's service "saldo" pays at once from the balance; another service
     * (qris, va...) leaves a payment waiting for the agent's transfer, one at a time (rc "03" while one waits).
     */
    private String pay2(Map<String, String> p) {
        BackendServer.Agent a = server.agent(p.getOrDefault("kode_reseller", p.getOrDefault("a", "")));
        String kode = p.getOrDefault("kode_produk", "");
        String tujuanParam = p.getOrDefault("tujuan", "");
        String tujuan = tujuanParam.startsWith(kode + "-") ? tujuanParam.substring(kode.length() + 1) : tujuanParam;
        String text = a == null ? null : text(a, p.get("data"));
        String[] cmd = text == null ? null : parse(text);
        BackendServer.Product prod = server.products.get(kode);
        if (prod == null && cmd != null && server.products.containsKey(cmd[1].toUpperCase())) {
            // a check sent without its product (the PDAM screen's) is the one its command text names
            prod = server.products.get(kode = cmd[1].toUpperCase());
            tujuan = cmd[2];
        }
        JsonObject o = new JsonObject();
        String moved = text == null ? null : server.money.command(a, text);
        if (moved != null) {
            report(a, moved);
            o.addProperty("rc", moved.startsWith("SUKSES") ? "00" : "01");
            o.addProperty("rd", moved);
            return o.toString();
        }
        String refused = refusal(a, p.getOrDefault("pin", ""), prod, kode, tujuan, cmd == null ? "" : cmd[0]);
        if (refused != null) {
            if (a != null && refused.contains("sdh pernah")) report(a, refused);
            o.addProperty("rc", "01");
            o.addProperty("rd", refused);
            return o.toString();
        }
        String service = p.getOrDefault("service", "saldo");
        if (service.equals("saldo")) {
            BackendServer.Trx t = debit(a, prod, tujuan, cmd);
            if (t == null) {
                o.addProperty("rc", "01");
                o.addProperty("rd", tooLittle(a, prod, tujuan, cmd));
                return o.toString();
            }
            o.addProperty("rc", "00");
            o.addProperty("rd", "Transaksi " + prod.nama + " ke " + tujuan + " diproses");
            o.add("produk", produk(t.id, prod, tujuan, t.status));
            return o.toString();
        }
        for (Payment w : payments) {
            if (w.kodeAgen.equals(a.kode) && !w.paid && !w.cancelled) {
                o.addProperty("rc", "03");
                o.addProperty("rd", "Masih ada pembayaran yang belum selesai, selesaikan atau batalkan dulu");
                return o.toString();
            }
        }
        Payment w = new Payment();
        w.idsql = String.valueOf(ids.incrementAndGet());
        w.kodeAgen = a.kode;
        w.kodeProduk = prod.kode;
        w.tujuan = tujuan;
        w.service = service;
        // what paying from the balance would cost: a bill what is owed, a free-amount product its fee plus the amount
        w.harga = price(prod, tujuan, cmd);
        w.cmd = cmd;
        w.admin = service.equals("qris") ? 0 : 2500;
        w.kodeByr = service.equals("qris")
                ? "00020101021226570011ID.STANDIN.WWW0215ID" + w.idsql + "5204481253033605802ID5912JALRAVO AGEN6304" + w.idsql
                : "8808" + a.hp.replaceAll("\\D", "");
        w.trxid = "P" + w.idsql;
        w.expired = LocalDateTime.now(WIB).plusHours(6).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        w.status = "Menunggu Pembayaran";
        payments.add(w);
        JsonObject r = new JsonObject();
        r.addProperty("kodeByr", w.kodeByr);
        r.addProperty("trxid", w.trxid);
        r.addProperty("adminEx", String.valueOf(w.admin));
        r.addProperty("totalByr", String.valueOf(w.harga + w.admin));
        r.addProperty("expired", w.expired);
        r.addProperty("status", w.status);
        o.addProperty("rc", "00");
        o.addProperty("rd", "Silakan selesaikan pembayaran");
        o.add("produk", produk(w.idsql, prod, tujuan, w.status));
        o.addProperty("response", r.toString());
        return o.toString();
    }

    private static JsonObject produk(String id, BackendServer.Product prod, String tujuan, String status) {
        JsonObject d = new JsonObject();
        d.addProperty("idsql", id);
        d.addProperty("harga", prod.harga);
        d.addProperty("gangguan", 0);
        d.addProperty("nama", prod.nama);
        d.addProperty("status", status);
        d.addProperty("tujuan", tujuan);
        d.addProperty("keterangan", prod.nama + " ke " + tujuan);
        d.addProperty("img", "");
        return d;
    }

    /**
     * The payer paid a waiting QRIS / virtual-account payment (the code and the total its instructions show): the
     * payer's money reaches the agent's balance and pays the purchase there, which is recorded and reported as any
     * other; the payment ends paid. False: no such payment waits.
     */
    public synchronized boolean paymentReceived(String kodeByr, long total) {
        for (Payment w : payments) {
            if (w.kodeByr.equals(kodeByr) && w.harga + w.admin == total && !w.paid && !w.cancelled) {
                BackendServer.Agent a = server.agent(w.kodeAgen);
                server.move(a, w.harga, "Pembayaran " + w.kodeByr);
                debit(a, server.products.get(w.kodeProduk), w.tujuan, w.cmd);
                w.paid = true;
                w.status = "Sukses";
                return true;
            }
        }
        return false;
    }

    /** status_apiPay2: the state of the agent's waiting payments ("status", "get"), or cancels them ("cancel"). */
    private String status(Map<String, String> p) {
        String kode = p.getOrDefault("kode_reseller", p.getOrDefault("a", "")).toUpperCase();
        List<String> idsql = new ArrayList<>();
        for (String s : p.getOrDefault("idsql", "").replaceAll("[\\[\\] ]", "").split(",")) if (!s.isEmpty()) idsql.add(s);
        String perintah = p.getOrDefault("perintah", "status");
        JsonObject o = new JsonObject();
        JsonArray data = new JsonArray();
        for (Payment w : payments) {
            if (!w.kodeAgen.equals(kode)) continue;
            if (perintah.equals("get")) {
                if (w.paid || w.cancelled) continue;
            } else if (!idsql.contains(w.idsql)) {
                continue;
            }
            if (perintah.equals("cancel") && !w.paid) {
                w.cancelled = true;
                w.status = "Dibatalkan";
            }
            JsonObject d = new JsonObject();
            d.addProperty("status", w.status);
            d.addProperty("idsql", w.idsql);
            d.addProperty("isTerbayar", w.paid);
            d.addProperty("isTrxSukses", w.paid);
            data.add(d);
        }
        o.addProperty("rc", data.size() == 0 ? "01" : "00");
        o.addProperty("rd", data.size() == 0 ? "Pembayaran tidak ditemukan"
                : perintah.equals("cancel") ? "Pembayaran dibatalkan" : "Status pembayaran");
        o.add("data", data);
        return o.toString();
    }

    /**
     * apiPay (com.jalravo.kirim): the command text comes encrypted with the key of the agent's session; a key that
     * does not open it, or a text whose hash is not "key", ends the session ("gagal"). A purchase is paid from the
     * balance and answered "sukses"; its report follows as "center". The money area's texts (transfers, deposit tickets)
     * go to Money.command, the account's (PIN, commission, downlines) to Account.command, whose reply is reported the
     * same way.
     */
    private String pay(Map<String, String> p) {
        BackendServer.Agent a = server.agent(p.getOrDefault("a", ""));
        String text = a == null ? null : text(a, p.get("data"));
        if (text == null || !sha1(text).equals(p.get("key"))) return kirimReply("gagal", "Token transaksi tidak valid, silakan login ulang");
        String moved = server.money.command(a, text);
        if (moved == null) moved = server.account.command(a, text);
        if (moved == null) moved = test(a, text);
        if (moved != null) {
            report(a, moved);
            return kirimReply("sukses", moved);
        }
        String[] cmd = parse(text);
        if (cmd == null) return kirimReply("error", "Format salah: " + text.replaceAll("\\.[^.]*$", ".****"));
        BackendServer.Product prod = server.products.get(cmd[1].toUpperCase());
        String refused = refusal(a, cmd[3], prod, cmd[1], cmd[2], cmd[0]);
        if (refused != null) {
            if (refused.contains("sdh pernah")) report(a, refused);
            return kirimReply("error", refused);
        }
        BackendServer.Trx t = debit(a, prod, cmd[2], cmd);
        if (t == null) {
            String poor = tooLittle(a, prod, cmd[2], cmd);
            report(a, poor);
            return kirimReply("error", poor);
        }
        return kirimReply("sukses", "Transaksi " + prod.nama + " ke " + cmd[2] + " diproses");
    }

    /**
     * A command text an agent sent center over XMPP (the older send screen, koneksi.Kirim): checked and paid like
     * apiPay's; each answer is reported as center.
     */
    public void command(BackendServer.Agent a, String text) {
        String moved = server.money.command(a, text);
        if (moved == null) moved = test(a, text);
        String[] cmd = parse(text);
        BackendServer.Product prod = cmd == null ? null : server.products.get(cmd[1].toUpperCase());
        String refused = moved != null || cmd == null ? null : refusal(a, cmd[3], prod, cmd[1], cmd[2], cmd[0]);
        if (moved != null) report(a, moved);
        else if (cmd == null) report(a, "Format salah: " + text.replaceAll("\\.[^.]*$", ".****"));
        else if (refused != null) report(a, refused);
        else if (debit(a, prod, cmd[2], cmd) == null) report(a, tooLittle(a, prod, cmd[2], cmd));
    }

    /**
     * The price check and its payment, or null for another text: "TESTCEK.IDPEL.PIN" reports the customer's unpaid bill
     * with the check's id and the code that pays it (what popUpCekHarga reads); "TESTBAYAR.ID.PIN" pays the bill of that
     * check from the balance and reports its receipt (what popUpSuksesBayar reads), the balance also as "Sal: x," (what
     * the connection stores).
     */
    private String test(BackendServer.Agent a, String text) {
        String[] f = text.split("\\.");
        if (f.length != 3 || !f[0].equalsIgnoreCase("TESTCEK") && !f[0].equalsIgnoreCase("TESTBAYAR")) return null;
        if (!a.pin.equals(f[2])) return Money.wrongPin();
        if (f[0].equalsIgnoreCase("TESTCEK")) {
            for (BackendServer.Product p : server.products.values()) {
                long due = p instanceof Bills.Bill && p.kode.startsWith("BYR") ? p.price(f[1]) : -1;
                if (due < 0) continue;
                String id = String.valueOf(ids.incrementAndGet());
                checks.put(a.kode + "|" + id, new String[]{p.kode, f[1]});
                return "TESTCEK." + f[1] + " " + a.kode + " #" + id + " SUKSES SN:" + rupiah(due) + "/" + p.nama + " " + f[1]
                        + " HARGA:" + rupiah(due) + " PRODUK:TESTBAYAR";
            }
            return "TESTCEK." + f[1] + " GAGAL tagihan tidak ditemukan atau sudah dibayar";
        }
        String[] check = checks.get(a.kode + "|" + f[1]);
        BackendServer.Product p = check == null ? null : server.products.get(check[0]);
        long harga = p == null ? -1 : p.price(check[1]);
        if (harga < 0) return "TESTBAYAR." + f[1] + " GAGAL cek harga tidak ditemukan atau sudah dibayar";
        BackendServer.Trx t = charge(a, p, check[1], harga);
        if (t == null) return tooLittle(a, p, check[1], null);
        checks.remove(a.kode + "|" + f[1]);
        LocalDateTime paid = LocalDateTime.parse(t.tanggal, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        return "TESTBAYAR." + f[1] + " SUKSES TGL:" + paid.format(DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss")) + "+0700 NO:"
                + t.id.substring(1) + " ID:" + t.tujuan + " REFF:" + t.sn + " HARGA:" + rupiah(harga) + "/" + p.nama + "/SALDO:" + rupiah(a.saldo)
                + " Sal: " + rupiah(a.saldo) + ",";
    }

    private static String kirimReply(String status, String text) {
        JsonObject d = new JsonObject();
        d.addProperty("status", status);
        d.addProperty("type", "text");
        d.addProperty("responCurl", text);
        JsonArray arr = new JsonArray();
        arr.add(d);
        JsonObject o = new JsonObject();
        o.add("data", arr);
        return o.toString();
    }

    /**
     * perulanganTransaksi (RepeatDialog): grants the agent the next repeat of a product to a number ("ke-2" after one
     * success today); the purchase sent with that number in front passes the repeat check once.
     */
    private String repeat(Map<String, String> p) {
        BackendServer.Agent a = server.agent(p.getOrDefault("a", ""));
        BackendServer.Product prod = server.products.get(p.getOrDefault("kd", "").toUpperCase());
        String tujuan = p.getOrDefault("p", "");
        JsonObject d = new JsonObject();
        if (a == null || prod == null) {
            d.addProperty("perulanganke", "");
            d.addProperty("status", "gagal");
            d.addProperty("harga_produk", "0");
            d.addProperty("nama_produk", "");
            d.addProperty("keteragan", "Produk " + p.getOrDefault("kd", "") + " belum tersedia");
        } else {
            int n = (int) done(a, prod.kode, tujuan) + 1;
            repeats.put(a.kode + "|" + prod.kode + "|" + tujuan, n);
            d.addProperty("perulanganke", "ke-" + n);
            d.addProperty("status", "sukses");
            d.addProperty("harga_produk", String.valueOf(prod.harga));
            d.addProperty("nama_produk", prod.nama);
            d.addProperty("keteragan", "Perulangan ke-" + n + " " + prod.nama + " ke " + tujuan);
        }
        JsonArray arr = new JsonArray();
        arr.add(d);
        JsonObject o = new JsonObject();
        o.add("data", arr);
        return o.toString();
    }

    // ---- the command text: AES with the key the app derives from the session's "fr" (the OTP it logged in with) ----

    private static String text(BackendServer.Agent a, String data) {
        if (data == null || a.fr == null) return null;
        try {
            String ah0 = md5(a.fr.toLowerCase());
            String key = md5(ah0.substring(10) + "janganLupa" + ah0.substring(0, 5) + "Sholat" + ah0.substring(20) + "IngatAllah");
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec("IV_PLACEHOLDER16".getBytes(StandardCharsets.UTF_8)));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(data)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static String md5(String s) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    private static String sha1(String s) {
        try {
            return hex(MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
