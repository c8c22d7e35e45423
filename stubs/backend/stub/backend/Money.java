// Stand-in for the backend's money area (the real one can't be had): the bank list of the money transfer and the
// balance-transfer products, the account-name inquiry and the transfer itself, balance moved between the stand-in's
// agents, and the deposit (top-up) tickets: a ticket gets a unique amount, the transfer of exactly that amount
// reaching the bank account (transferReceived) pays it and raises the agent's balance; a ticket can be cancelled.
// Its data: stubs/backend/money.json. The command texts come in through the checkout's apiPay / apiPay2, which hand
// them to command() (the reply text is what the centre then reports to the agent).
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Money {

    /** A deposit ticket: the agent is to pay "total" (the amount asked plus the unique code) before "akhir". */
    public static class Ticket {
        public String kodeAgen, kategori, pesan, marchant, kodeUnik, status = "menunggu pembayaran";
        public long nominal, total;
        public LocalDateTime akhir;
    }

    private static final ZoneId WIB = ZoneId.of("Asia/Jakarta");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final BackendServer server;
    private final JsonObject data;
    public final List<Ticket> tickets = new CopyOnWriteArrayList<>();
    /** Uploaded pictures (proof of transfer), by the URL handed out for them. */
    public final Map<String, String> images = new java.util.concurrent.ConcurrentHashMap<>();
    private final Random random = new Random();

    public Money(BackendServer server) {
        this.server = server;
        try {
            data = server.load("money").getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.on("transfer uang", p -> data.get("transferBanks").toString());
        server.on("transfer saldo", p -> data.get("transferSaldo").toString());
        server.on("config_regex", p -> regex());
        server.on("tiket_deposit_create", this::createTicket);
        server.on("statusTiket", this::ticketStatus);
        server.on("ambilSemuaTiket", this::allTickets);
        server.on("batalkan_tiket", this::cancelTicket);
        server.on("bank", p -> "Transfer ke bank " + data.getAsJsonObject("bankAccounts").get("bank").getAsString()
                + " " + data.getAsJsonObject("bankAccounts").get("rekening").getAsString() + " a.n. "
                + data.getAsJsonObject("bankAccounts").get("atasNama").getAsString());
        server.on("p_deposit", p -> "Panduan deposit: buat tiket, transfer sesuai nominal tiket, saldo masuk otomatis");
        server.on("dataBankVA", p -> banks("vaBanks"));
        server.on("dataBankAlfa", p -> banks("vaBanks"));
        server.on("listAllMerchantDeposit", this::merchants);
        server.on("depVA", this::virtualAccount);
        server.on("winpayIndomart", this::indomaret);
        server.on("depAlfamart", this::alfamartPage);
        // ImageUploader posts {image, filename} without an "aksi"
        server.on("", this::upload);
    }

    private BackendServer.Agent agent(Map<String, String> p) {
        return server.agent(p.getOrDefault("a", ""));
    }

    private static String now() {
        return LocalDateTime.now(WIB).format(TIME);
    }

    static String rupiah(long n) {
        return String.format("%,d", n).replace(',', '.');
    }

    static long digits(String s) {
        String d = s == null ? "" : s.replaceAll("[^0-9]", "");
        return d.isEmpty() ? 0 : Long.parseLong(d);
    }

    // ---- config_regex: one entry per kind of report the stand-in sends (its key as it occurs in the report, the
    // popup myDialog opens for it, the patterns that popup reads the report with) --------------------------------

    private String regex() {
        JsonObject o = new JsonObject();
        o.addProperty("useRegex", true);
        o.add("data", data.get("regex"));
        return o.toString();
    }

    // ---- command texts (from the checkout's apiPay / apiPay2) --------------------------------------------------

    private JsonObject bank(String code) {
        for (JsonElement e : data.getAsJsonObject("transferBanks").getAsJsonArray("data")) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("kodeCek").getAsString().equalsIgnoreCase(code) || b.get("kodeTransaksi").getAsString().equalsIgnoreCase(code)) return b;
        }
        return null;
    }

    private String accountName(String bank, String rekening) {
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("bank").getAsString().equalsIgnoreCase(bank) && a.get("rekening").getAsString().equals(rekening)) return a.get("nama").getAsString();
        }
        return null;
    }

    /** The agent a number names: its code or its phone. */
    BackendServer.Agent target(String number) {
        BackendServer.Agent t = server.agent(number);
        return t != null ? t : server.agentWithPhone(number);
    }

    private BackendServer.Trx record(BackendServer.Agent a, String produk, String tujuan, long harga, String keterangan) {
        BackendServer.Trx t = new BackendServer.Trx();
        t.id = "TRX" + System.nanoTime();
        t.kodeAgen = a.kode;
        t.produk = produk;
        t.tujuan = tujuan;
        t.harga = harga;
        t.status = "SUKSES";
        t.sn = t.id;
        t.tanggal = now();
        t.keterangan = keterangan;
        server.transactions.add(t);
        return t;
    }

    /**
     * The reply to a command text of the money area, or null when the text is none of them: bank inquiry
     * "[n.]CEKBCA.rek.nominal.pin", bank transfer "BCA.rek.nominal.pin", balance transfer "[n.]TS.number.nominal.pin"
     * and its check "[n.]CTS.number.pin", member transfer "TD.nominal.number.pin", member balance "csal.number.pin",
     * bank deposit ticket "Tiket.amount.pin", QRIS deposit "[n.]QRIS.phone.amount.pin". Balance moves at once.
     */
    public synchronized String command(BackendServer.Agent a, String text) {
        String[] f = text.split("\\.");
        int i = f.length > 0 && f[0].matches("\\d+") ? 1 : 0;
        if (f.length - i < 2) return null;
        String code = f[i];
        String pin = f[f.length - 1];
        if (code.equalsIgnoreCase("TD") && f.length - i == 4) return memberTransfer(a, digits(f[i + 1]), f[i + 2], pin);
        if (code.equalsIgnoreCase("csal") && f.length - i == 3) return memberBalance(a, f[i + 1], pin);
        if (code.equalsIgnoreCase("Tiket") && f.length - i == 3) return bankTicket(a, digits(f[i + 1]), pin);
        if (code.equalsIgnoreCase("QRIS") && f.length - i == 4) return qrisTicket(a, digits(f[i + 2]), pin);
        if (code.equalsIgnoreCase("TS") && f.length - i == 4) return balanceTransfer(a, f[i + 1], digits(f[i + 2]), pin);
        if (code.equalsIgnoreCase("CTS") && f.length - i == 3) return balanceCheck(a, f[i + 1], pin);
        JsonObject b = bank(code);
        if (b != null && f.length - i == 4) {
            return b.get("kodeCek").getAsString().equalsIgnoreCase(code)
                    ? inquiry(a, b, f[i + 1], digits(f[i + 2]), pin)
                    : bankTransfer(a, b, f[i + 1], digits(f[i + 2]), pin);
        }
        return null;
    }

    static String wrongPin() {
        return "PIN yang anda masukkan salah";
    }

    private static String tooLittle(BackendServer.Agent a) {
        return "Saldo tidak cukup. Sal: " + rupiah(a.saldo) + ",";
    }

    private String inquiry(BackendServer.Agent a, JsonObject b, String rekening, long nominal, String pin) {
        if (!pin.equals(a.pin)) return wrongPin();
        String kode = b.get("kodeTransaksi").getAsString();
        String nama = accountName(kode, rekening);
        if (nama == null) return "Cek rekening " + rekening + " " + b.get("nama").getAsString() + " GAGAL, nomor rekening tidak ditemukan";
        long admin = digits(b.get("fee").getAsString());
        return "CEKTRF " + b.get("nama").getAsString() + "." + rekening + " SUKSES. Nama: " + nama + ", Tagihan: " + rupiah(nominal)
                + ", Admin: " + rupiah(admin) + ", Total: " + rupiah(nominal + admin) + ", Kode: " + b.get("kodeCek").getAsString();
    }

    private String bankTransfer(BackendServer.Agent a, JsonObject b, String rekening, long nominal, String pin) {
        if (!pin.equals(a.pin)) return wrongPin();
        String kode = b.get("kodeTransaksi").getAsString();
        String nama = accountName(kode, rekening);
        if (nama == null) return "Transfer ke " + b.get("nama").getAsString() + " " + rekening + " GAGAL, nomor rekening tidak ditemukan";
        long total = nominal + digits(b.get("fee").getAsString());
        if (a.saldo < total) return tooLittle(a);
        server.move(a, -total, "Transfer ke " + nama + " " + rekening);
        BackendServer.Trx t = record(a, kode, rekening, total, "Transfer ke " + nama);
        return "SUKSES Transfer Rp " + rupiah(nominal) + " ke " + b.get("nama").getAsString() + " " + rekening + " a.n. " + nama
                + ". Ref: " + t.id + ". Sal: " + rupiah(a.saldo) + ",";
    }

    private String balanceTransfer(BackendServer.Agent a, String number, long nominal, String pin) {
        if (!pin.equals(a.pin)) return wrongPin();
        BackendServer.Agent t = target(number);
        if (t == null || t == a) return "Transfer saldo ke " + number + " GAGAL, nomor tujuan tidak terdaftar";
        if (nominal <= 0) return "Transfer saldo ke " + number + " GAGAL, format salah";
        if (a.saldo < nominal) return tooLittle(a);
        server.move(a, -nominal, "Transfer saldo ke " + number);
        server.move(t, nominal, "Transfer saldo dari " + a.kode);
        record(a, "TS", number, nominal, "Transfer saldo ke " + t.nama);
        return "SUKSES Transfer saldo Rp " + rupiah(nominal) + " ke " + number + " (" + t.nama + "). Sal: " + rupiah(a.saldo) + ",";
    }

    private String balanceCheck(BackendServer.Agent a, String number, String pin) {
        if (!pin.equals(a.pin)) return wrongPin();
        BackendServer.Agent t = target(number);
        return t == null ? "Cek nomor " + number + " GAGAL, nomor tujuan tidak terdaftar"
                : "SUKSES Cek nomor " + number + " a.n. " + t.nama;
    }

    private String memberTransfer(BackendServer.Agent a, long nominal, String number, String pin) {
        return balanceTransfer(a, number, nominal, pin);
    }

    private String memberBalance(BackendServer.Agent a, String number, String pin) {
        if (!pin.equals(a.pin)) return wrongPin();
        BackendServer.Agent t = target(number);
        return t == null ? "Cek saldo " + number + " GAGAL, nomor tidak terdaftar"
                : "SUKSES Saldo " + number + " (" + t.nama + ") Rp " + rupiah(t.saldo);
    }

    // ---- deposit tickets ---------------------------------------------------------------------------------

    private Ticket open(BackendServer.Agent a, long total) {
        for (Ticket t : tickets) {
            if (t.kodeAgen.equals(a.kode) && t.total == total && t.status.startsWith("menunggu")) return t;
        }
        return null;
    }

    /** A new ticket for the amount, with a unique code no other waiting ticket's total shares. */
    private Ticket issue(BackendServer.Agent a, String kategori, long nominal, boolean unique) {
        Ticket t = new Ticket();
        t.kodeAgen = a.kode;
        t.kategori = kategori;
        t.nominal = nominal;
        long code = 0;
        while (unique && (code == 0 || taken(nominal + code))) code = 1 + random.nextInt(999);
        t.total = nominal + code;
        t.kodeUnik = String.valueOf(code);
        t.marchant = kategori.equals("tiket") ? "bank" : "0";
        t.akhir = LocalDateTime.now(WIB).plusHours(6);
        tickets.add(t);
        return t;
    }

    private boolean taken(long total) {
        return tickets.stream().anyMatch(t -> t.total == total && t.status.startsWith("menunggu"));
    }

    private String bankTicket(BackendServer.Agent a, long nominal, String pin) {
        if (!pin.equals(a.pin)) return wrongPin();
        if (nominal < 10000) return "Tiket deposit GAGAL, minimal deposit Rp 10.000";
        Ticket t = issue(a, "tiket", nominal, true);
        JsonObject acc = data.getAsJsonObject("bankAccounts");
        t.pesan = "Tiket deposit: Silakan trf Rp " + rupiah(t.total) + " ke " + acc.get("bank").getAsString() + " "
                + acc.get("rekening").getAsString() + " a.n. " + acc.get("atasNama").getAsString() + " sebelum "
                + t.akhir.format(TIME) + " WIB";
        return t.pesan;
    }

    private String qrisTicket(BackendServer.Agent a, long nominal, String pin) {
        if (!pin.equals(a.pin)) return wrongPin();
        if (nominal < 10000) return "Deposit QRIS GAGAL, minimal deposit Rp 10.000";
        long admin = data.get("qrisAdmin").getAsLong(), adminApp = data.get("qrisAdminApp").getAsLong();
        Ticket t = issue(a, "qris", nominal, false);
        t.total = nominal + admin + adminApp;
        String ref = "QR" + Long.toString(System.nanoTime(), 36).toUpperCase();
        t.marchant = ref;
        t.pesan = "Deposit QRIS Rp " + rupiah(nominal) + ", Admin QRIS Rp " + rupiah(admin) + ", Admin Jalravo Rp " + rupiah(adminApp)
                + ", Total Rp " + rupiah(t.total) + ", Berlaku s/d " + t.akhir.format(TIME) + ", Status: menunggu, Ref: " + ref
                + ", QR: 00020101021226570011ID.PUSAT.WWW0215" + ref + "5204481253033605405" + t.total + "5802ID6304";
        return t.pesan;
    }

    /**
     * The bank account received a transfer of this amount: the waiting bank ticket with that total is paid and the
     * agent's balance rises by it (what the bank's mutation check does on the real backend). False: no such ticket.
     */
    public synchronized boolean transferReceived(long amount) {
        for (Ticket t : tickets) {
            if (t.total == amount && t.status.startsWith("menunggu")) {
                paid(t);
                return true;
            }
        }
        return false;
    }

    /** A paid ticket credits what it names: a bank ticket the amount with its unique code, the others the amount asked. */
    private void paid(Ticket t) {
        BackendServer.Agent a = server.agent(t.kodeAgen);
        long credit = t.kategori.equals("tiket") ? t.total : t.nominal;
        t.status = "sukses";
        server.move(a, credit, "Deposit " + t.kategori);
        record(a, "DEPOSIT", t.kategori, credit, "Deposit " + t.kategori + " Rp " + rupiah(credit));
    }

    private static JsonObject json(Ticket t) {
        JsonObject d = new JsonObject();
        d.addProperty("nominal", String.valueOf(t.total));
        d.addProperty("kode_unik", t.kodeUnik);
        d.addProperty("pesan", t.pesan);
        long left = Math.max(0, java.time.Duration.between(LocalDateTime.now(WIB), t.akhir).getSeconds());
        d.addProperty("sisaWaktu", left > 0 ? String.format("%02d:%02d:%02d", left / 3600, left % 3600 / 60, left % 60) : "");
        d.addProperty("status", t.status);
        d.addProperty("tanggalAkhir", t.akhir.format(TIME));
        d.addProperty("kategori", t.kategori);
        d.addProperty("idMarchant", t.marchant);
        return d;
    }

    private static String list(List<JsonObject> rows) {
        JsonArray arr = new JsonArray();
        rows.forEach(arr::add);
        JsonObject o = new JsonObject();
        o.add("data", arr);
        return o.toString();
    }

    /**
     * tiket_deposit_create: the screen showing a ticket stores it; the ticket the command issued is found by its
     * text (a ticket the stand-in has not issued is made from the text: the amount after "rp" up to " ke ").
     */
    private synchronized String createTicket(Map<String, String> p) {
        BackendServer.Agent a = agent(p);
        String pesan = p.getOrDefault("pesan", "");
        if (a == null || pesan.isEmpty()) return list(List.of());
        Ticket found = null;
        for (Ticket t : tickets) if (t.kodeAgen.equals(a.kode) && pesan.equals(t.pesan)) found = t;
        if (found == null) {
            String m = pesan.toLowerCase().split(" ke ")[0];
            long total = m.contains(" rp ") ? digits(m.substring(m.lastIndexOf(" rp ") + 4)) : digits(p.get("nominal"));
            found = issue(a, p.getOrDefault("kategori", "tiket"), total, false);
            found.pesan = pesan;
            found.kodeUnik = p.getOrDefault("kode_unik", "0");
            found.marchant = p.getOrDefault("marchant", "0");
        }
        return list(List.of(json(found)));
    }

    /**
     * statusTiket: the state of the agent's ticket as the hub's row names it: its total, or (a virtual-account row) the
     * amount asked with the ticket's reference (REFF / idMerchant).
     */
    private String ticketStatus(Map<String, String> p) {
        BackendServer.Agent a = agent(p);
        long total = digits(p.get("nominal"));
        String ref = p.getOrDefault("idMerchant", "");
        Ticket found = null;
        if (a != null) for (Ticket t : tickets) if (t.kodeAgen.equals(a.kode) && (t.total == total || t.nominal == total && t.marchant.equals(ref))) found = t;
        return list(found == null ? List.of() : List.of(json(found)));
    }

    private String allTickets(Map<String, String> p) {
        BackendServer.Agent a = agent(p);
        List<JsonObject> rows = new java.util.ArrayList<>();
        for (Ticket t : tickets) if (a != null && t.kodeAgen.equals(a.kode) && t.status.startsWith("menunggu")) rows.add(json(t));
        return list(rows);
    }

    /** batalkan_tiket: the agent's waiting ticket of that amount is cancelled ("sukses"); a paid or unknown one is not. */
    private synchronized String cancelTicket(Map<String, String> p) {
        BackendServer.Agent a = agent(p);
        long amount = digits(p.get("amount"));
        JsonObject o = new JsonObject();
        Ticket t = a == null ? null : open(a, amount);
        if (t == null) {
            o.addProperty("rc", "01");
            o.addProperty("rd", "Tiket deposit Rp " + rupiah(amount) + " tidak ditemukan atau sudah dibayar");
        } else {
            t.status = "dibatalkan";
            o.addProperty("rc", "00");
            o.addProperty("rd", "sukses");
        }
        return o.toString();
    }

    // ---- virtual account, Alfamart, Indomaret ------------------------------------------------------------

    private String banks(String name) {
        JsonObject o = new JsonObject();
        o.add("data", data.getAsJsonArray(name));
        o.addProperty("isPopup", false);
        o.addProperty("judul", "");
        o.addProperty("subJudul", "");
        o.addProperty("img2", "");
        return o.toString();
    }

    private String merchants(Map<String, String> p) {
        JsonObject o = new JsonObject();
        JsonArray rows = data.getAsJsonObject("merchants").getAsJsonArray(p.getOrDefault("channel", ""));
        o.addProperty("rc", rows == null ? "01" : "00");
        o.addProperty("rd", rows == null ? "Channel " + p.get("channel") + " belum tersedia" : "sukses");
        o.add("data", rows == null ? new JsonArray() : rows);
        return o.toString();
    }

    /** depVA: a virtual account number for the amount (plus the bank's admin), as a waiting ticket. */
    private synchronized String virtualAccount(Map<String, String> p) {
        BackendServer.Agent a = agent(p);
        JsonObject o = new JsonObject();
        JsonObject bank = null;
        for (JsonElement e : data.getAsJsonArray("vaBanks")) {
            if (e.getAsJsonObject().get("kode").getAsString().equals(p.get("BANKCD"))) bank = e.getAsJsonObject();
        }
        long nominal = digits(p.get("AMOUNT"));
        if (a == null || bank == null || nominal <= 0) {
            o.addProperty("resultCd", "9999");
            o.addProperty("resultMsg", "Permintaan virtual account tidak valid");
            return o.toString();
        }
        String reff = p.getOrDefault("REFF", "VA" + System.nanoTime());
        for (Ticket t : tickets) {
            if (reff.equals(t.marchant)) {
                o.addProperty("resultCd", "0000");
                o.addProperty("resultMsg", t.status.equals("sukses") ? "PAYED" : "DOUBLE");
                return o.toString();
            }
        }
        long admin = bank.get("admin").getAsLong();
        Ticket t = issue(a, "va|" + bank.get("namaBank").getAsString(), nominal, false);
        t.total = nominal + admin;
        t.marchant = reff;
        String va = "8808" + a.hp.replaceAll("[^0-9]", "");
        LocalDateTime now = LocalDateTime.now(WIB);
        o.addProperty("resultCd", "0000");
        o.addProperty("resultMsg", "SUCCESS");
        o.addProperty("tXid", UUID.randomUUID().toString().replace("-", "").substring(0, 20));
        o.addProperty("referenceNo", reff);
        o.addProperty("amt", String.valueOf(t.total));
        o.addProperty("transDt", now.format(DateTimeFormatter.BASIC_ISO_DATE));
        o.addProperty("transTm", now.format(DateTimeFormatter.ofPattern("HHmmss")));
        o.addProperty("description", "Top up saldo " + a.kode);
        o.addProperty("kode", bank.get("kode").getAsString());
        o.addProperty("bankCd", bank.get("kode").getAsString());
        o.addProperty("vacctNo", va);
        o.addProperty("mitraCd", "");
        o.addProperty("payNo", va);
        o.addProperty("currency", "IDR");
        o.addProperty("goodsNm", a.kode + "-" + a.nama);
        o.addProperty("billingNm", a.nama);
        o.addProperty("payValidDt", t.akhir.format(DateTimeFormatter.BASIC_ISO_DATE));
        o.addProperty("payValidTm", t.akhir.format(DateTimeFormatter.ofPattern("HHmmss")));
        o.addProperty("vacctValidDt", t.akhir.format(DateTimeFormatter.BASIC_ISO_DATE));
        o.addProperty("vacctValidTm", t.akhir.format(DateTimeFormatter.ofPattern("HHmmss")));
        o.addProperty("tglKadaluarsa", t.akhir.format(DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss")));
        o.addProperty("sisaWaktu", "06:00:00");
        o.addProperty("metode_pembayaran", bank.get("namaBank").getAsString());
        o.addProperty("nominal", String.valueOf(nominal));
        o.addProperty("admin", String.valueOf(admin));
        o.addProperty("adminTronik", "0");
        o.addProperty("linkPanduan", "");
        o.addProperty("img2", "");
        t.pesan = o.toString();
        return t.pesan;
    }

    /** winpayIndomart: "payload" issues a payment code for the amount; "status" tells whether it was paid. */
    private synchronized String indomaret(Map<String, String> p) {
        BackendServer.Agent a = agent(p);
        JsonObject o = new JsonObject();
        if (a == null) {
            o.addProperty("rc", "01");
            o.addProperty("rd", "Agen tidak dikenal");
            return o.toString();
        }
        if ("status".equals(p.get("index"))) {
            Ticket found = null;
            for (Ticket t : tickets) if (t.kodeAgen.equals(a.kode) && t.marchant.equals(p.get("payment_code"))) found = t;
            o.addProperty("rc", found == null ? "01" : "00");
            o.addProperty("rd", found == null ? "Kode pembayaran tidak ditemukan"
                    : found.status.equals("sukses") ? "Pembayaran sukses, saldo sudah ditambahkan" : "Menunggu pembayaran di Indomaret");
            return o.toString();
        }
        long nominal = digits(p.get("amount"));
        long admin = 5000;
        Ticket t = issue(a, "indomaret", nominal, false);
        t.total = nominal + admin;
        t.marchant = String.valueOf(100000000000L + Math.abs(random.nextLong() % 900000000000L));
        JsonObject d = new JsonObject();
        d.addProperty("reff_id", "IDM" + System.nanoTime());
        d.addProperty("payment_code", t.marchant);
        d.addProperty("order_id", a.kode + System.currentTimeMillis());
        d.addProperty("request_key", UUID.randomUUID().toString());
        d.addProperty("url_listener", "");
        d.addProperty("payment_method", "INDOMARET");
        d.addProperty("payment_method_code", "INDOMARET");
        d.addProperty("amount", String.valueOf(nominal));
        d.addProperty("fee_admin", String.valueOf(admin));
        d.addProperty("fee_united", "0");
        d.addProperty("total_amount", String.valueOf(t.total));
        d.addProperty("sisaWaktu", "06:00:00");
        d.addProperty("tglAkhir", t.akhir.format(TIME));
        d.addProperty("imgMerchant", "");
        d.addProperty("spi_status_url", "");
        d.addProperty("cara_bayar", "Sebutkan kode pembayaran " + t.marchant + " ke kasir Indomaret");
        d.addProperty("tglIndo", t.akhir.format(DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm")));
        o.addProperty("rc", "00");
        o.addProperty("rd", "sukses");
        o.add("data", d);
        t.pesan = o.toString();
        return t.pesan;
    }

    /** depAlfamart: the page the Alfamart screen posts its form to; it shows the payment code of a new ticket. */
    private synchronized String alfamartPage(Map<String, String> p) {
        BackendServer.Agent a = server.agent(p.getOrDefault("AGENT", p.getOrDefault("a", "")));
        long nominal = digits(p.get("AMOUNT"));
        if (a == null || nominal <= 0) return "<html><body><h3>Permintaan tidak valid</h3></body></html>";
        Ticket t = issue(a, "alfamart", nominal, false);
        t.marchant = p.getOrDefault("TRANSIDMERCHANT", "AX" + System.nanoTime());
        t.pesan = "Bayar di Alfamart kode " + t.marchant + " Rp " + rupiah(nominal);
        return "<html><body><h3>Pembayaran Alfamart</h3><p>Kode pembayaran: <b>" + t.marchant + "</b></p><p>Nominal: Rp "
                + rupiah(nominal) + "</p></body></html>";
    }

    // ---- pictures ---------------------------------------------------------------------------------------

    /** An upload (ImageUploader: image = base64, filename) is kept and answered with its URL. */
    private String upload(Map<String, String> p) {
        JsonObject o = new JsonObject();
        if (!p.containsKey("image") || p.getOrDefault("image", "").isEmpty()) {
            o.addProperty("rc", "99");
            o.addProperty("rd", "aksi tidak dikenal");
            return o.toString();
        }
        // the chat screens tell a picture's link by "id/images/" in it
        String url = "http://127.0.0.1/id/images/" + p.getOrDefault("filename", "gambar").replaceAll("[^A-Za-z0-9._-]", "") + ".jpg";
        images.put(url, p.get("image"));
        o.addProperty("url", url);
        return o.toString();
    }
}
