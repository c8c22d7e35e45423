// Stand-in for the app's backend (the real one can't be had): a small HTTP server on this machine that takes what
// app.network.ApiClient2 sends (the 01010110 AES envelope, or plain form fields), dispatches on "aksi", keeps its
// state in memory (agents, OTPs, balances, menus... seeded from stubs/backend/data.json) and answers in the shapes
// the app parses. Tests start it in-process on a free port; the start command starts it too. Run alone:
//   java -cp <test class path> stub.backend.BackendServer [port]
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {

    /** The envelope's key and IV: those of the app's com.jalravo.utils.AesUtils (the protocol needs them). */
    private static final byte[] KEY = "AES_KEY_PLACEHOLDER_32_BYTES_000".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "IV_PLACEHOLDER16".getBytes(StandardCharsets.UTF_8);

    /** An agent of the stand-in, seeded from data.json or registered through daftarNew5. */
    public static class Agent {
        public String kode, hp, nama, pin, level, kodeLevel, upline, tglDaftar, password;
        /** The OTP the agent logged in with: the app keeps it as "fr" and derives its transaction key from it. */
        public String fr;
        public long saldo, komisi;
        /** The cashback a referral agent has earned (saldo_profile reports it). */
        public long cashback;
        /** What the level check (cekappnew) tells of the agent: a master dealer, may upgrade to Pro, a referral agent, and the referral's share text. */
        public boolean upgradeMD, upgradePremium, userReferal;
        public String ketBagikanReferral;
        /** Whether the agent's ID was verified (on the verification page, AccountPages); saldo_profile reports it. */
        public boolean verified;
        /** The last location the app reported (upLok), as it sent it; null before any. */
        public String lokasi;
        /** Whether the agent chooses how to pay (QRIS, virtual account...) instead of paying from the balance. */
        public boolean pilihMetodePembayaran;
    }

    /** A transaction the stand-in recorded (checkout, transfers, ...): what history and reports read. */
    public static class Trx {
        public String id, kodeAgen, produk, tujuan, status, sn, tanggal, keterangan;
        public long harga;
    }

    /** A move of an agent's balance (+ in, - out), as the statement lists it. */
    public static class Move {
        public String kodeAgen, tanggal, keterangan;
        public long jumlah;
    }

    /** A product the stand-in sells; each product area adds its own from its data file. */
    public static class Product {
        public String kode, nama, operator, kategori;
        public long harga;

        /** What buying it for this destination costs; -1 when there is nothing to pay for there. */
        public long price(String tujuan) {
            return harga;
        }

        /** Told once a purchase for this destination is paid (a bill, a booking). */
        public void paid(String tujuan) {
        }
    }

    private final Path dataDir;
    private final JsonObject data;
    public final List<Trx> transactions = new CopyOnWriteArrayList<>();
    /** Every move of the agents' balances, oldest first: what the statement lists. */
    public final List<Move> moves = new CopyOnWriteArrayList<>();
    /** product code -> product, filled by the product areas. */
    public final Map<String, Product> products = new ConcurrentHashMap<>();
    private final Map<String, Agent> agents = new ConcurrentHashMap<>();
    /** device id -> the agent last registered from it by daftarNew5. */
    private final Map<String, String> devices = new ConcurrentHashMap<>();
    /** phone -> the OTP last sent to it by aktifasi_new2. */
    private final Map<String, String> otps = new ConcurrentHashMap<>();
    private final Map<String, Function<Map<String, String>, String>> actions = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private HttpServer server;
    /** The checkout area; its reports go to the agents as "center". */
    public final Checkout checkout;
    /** The money area (transfers, deposit tickets); checkout hands it the command texts it does not sell. */
    public final Money money;
    /** The account area (downlines, PIN, commission); checkout hands it the account command texts of kirim. */
    public final Account account;
    /** The older main screen's area (its replication setting). */
    public final OldMain oldMain;
    /** The history area (its scheduled transactions run when due: history.runDueSchedules()). */
    public final History history;
    /** The customer-service area; its accounts answer the agents over XMPP once started (chat.xmpp()). */
    public final Chat chat;

    public BackendServer(Path dataFile) throws IOException {
        dataDir = dataFile.toAbsolutePath().getParent();
        data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("agents")) {
            Agent a = gson.fromJson(e, Agent.class);
            agents.put(a.kode.toUpperCase(), a);
        }
        actions.put("cekappnew", this::cekApp);
        actions.put("menuAppv6", p -> list("menus"));
        actions.put("sliderHomeApp", p -> list("sliders"));
        actions.put("getRss", p -> list("rss"));
        actions.put("dataBank", this::dataBank);
        actions.put("config_regex", p -> "{\"useRegex\":false,\"data\":{}}");
        actions.put("upLok", p -> "ok");
        actions.put("logPushApp", p -> "ok");
        actions.put("aktifasi_new2", this::login);
        actions.put("tokenNew", this::verifyToken);
        actions.put("daftarNew5", this::register);
        actions.put("saldo_profile", this::saldoProfile);
        // the other areas, each in its own file, register their actions here (one line each)
        checkout = new Checkout(this);
        new Home(this);
        new Products(this);
        new Bills(this);
        money = new Money(this);
        history = new History(this);
        account = new Account(this);
        new Trains(this);
        chat = new Chat(this);
        new Push(this);
        new OldApp(this);
        oldMain = new OldMain(this);
        new AccountPages(this);
    }

    /** Adds (or replaces) the handler of an "aksi"; each area of the stand-in registers its actions here. */
    public void on(String aksi, Function<Map<String, String>, String> action) {
        actions.put(aksi, action);
    }

    /** The handler of an "aksi" (null when none), for an area that serves another request on the same path. */
    Function<Map<String, String>, String> action(String aksi) {
        return actions.get(aksi);
    }

    /** Another data file of the stand-in, stubs/backend/<name>.json, parsed. */
    public JsonElement load(String name) throws IOException {
        return JsonParser.parseString(Files.readString(dataDir.resolve(name + ".json")));
    }

    /** Starts on the given port of 127.0.0.1 (0 = a free one) and returns the base URL the app posts to. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api2/public/";
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public Agent agent(String kode) {
        return agents.get(kode.toUpperCase());
    }

    /** Every agent of the stand-in. */
    public java.util.Collection<Agent> agents() {
        return agents.values();
    }

    /** Adds an agent (a downline registered by another area). */
    public void add(Agent a) {
        agents.put(a.kode.toUpperCase(), a);
    }

    /** Moves the agent's balance by jumlah (+ in, - out) and records the move for the statement. */
    public void move(Agent a, long jumlah, String keterangan) {
        Move m = new Move();
        m.kodeAgen = a.kode;
        m.tanggal = java.time.LocalDateTime.now(java.time.ZoneId.of("Asia/Jakarta")).format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        m.keterangan = keterangan;
        m.jumlah = jumlah;
        synchronized (a) {
            a.saldo += jumlah;
            moves.add(m);
        }
    }

    /** The OTP the stand-in last sent to a phone (what the agent reads in the SMS or WhatsApp message). */
    public String otpSentTo(String hp) {
        return otps.get(hp);
    }

    private void handle(HttpExchange ex) throws IOException {
        String reply;
        try {
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            // a multipart form (a page's file upload) is read by its page from the body
            Map<String, String> p = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("multipart/")
                    ? new LinkedHashMap<>() : parseForm(body);
            if (p.containsKey("01010110")) p = parseForm(decrypt(p.get("01010110")));
            if (ex.getRequestURI().getRawQuery() != null) p.putAll(parseForm(ex.getRequestURI().getRawQuery()));
            if (!p.containsKey("aksi")) p = byPath(ex.getRequestURI().getPath(), body, p);
            Function<Map<String, String>, String> action = actions.get(p.getOrDefault("aksi", ""));
            reply = action == null ? "{\"rc\":\"99\",\"rd\":\"aksi tidak dikenal\"}" : action.apply(p);
        } catch (Exception e) {
            reply = "errormas";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", (reply.startsWith("<!DOCTYPE html") ? "text/html" : "text/plain") + "; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * A request without "aksi" (the JSON calls of the reward add-on): its action is the one registered under the
     * longest name its path (after the base URL) starts with; "path" holds that path, "body" the request body, beside
     * the form's fields.
     */
    private Map<String, String> byPath(String path, String body, Map<String, String> fields) {
        String rest = path.substring(path.indexOf("/api2/public/") + "/api2/public/".length());
        Map<String, String> p = new LinkedHashMap<>(fields);
        for (String name : actions.keySet()) {
            if (rest.startsWith(name) && name.length() > p.getOrDefault("aksi", "").length()) p.put("aksi", name);
        }
        p.put("path", rest);
        p.put("body", body);
        return p;
    }

    // ---- A. start-up and configuration -----------------------------------------------------------------

    private String list(String name) {
        JsonObject o = new JsonObject();
        o.add("data", data.getAsJsonArray(name));
        return o.toString();
    }

    private String cekApp(Map<String, String> p) {
        Agent a = agent(p.getOrDefault("a", ""));
        JsonObject d = new JsonObject();
        d.addProperty("levelUSer", a == null ? "baru" : a.level);
        d.addProperty("levelUpline", a == null ? "" : a.upline);
        d.addProperty("kodeLevelUSer", a == null ? "baru" : a.kodeLevel);
        d.addProperty("upgradeMD", a != null && a.upgradeMD);
        d.addProperty("saldoUser", a == null ? "0" : String.valueOf(a.saldo));
        d.addProperty("upgradePremium", a != null && a.upgradePremium);
        d.addProperty("userReferal", a != null && a.userReferal);
        d.addProperty("tampilReward", true);
        d.addProperty("minDeposit", false);
        d.addProperty("parameterUpdate", false);
        d.addProperty("appPremium", false);
        d.addProperty("status", "aktif");
        d.addProperty("kodeReferal", a == null ? "" : a.kode);
        d.addProperty("info", "");
        d.addProperty("penjelasanCashback", "");
        d.addProperty("saldoDownline", "0");
        d.addProperty("nama", a == null ? "" : a.nama);
        d.addProperty("hidenVoucher", false);
        d.addProperty("tglDaftar", a == null ? "" : a.tglDaftar);
        d.addProperty("syaratUpgrade", "[]");
        d.addProperty("allFee", "0");
        d.addProperty("kategoriMitra", "Agen");
        JsonArray sms = new JsonArray();
        JsonObject nomor = new JsonObject();
        nomor.addProperty("nomor", "SMS " + data.get("smsCenter").getAsString());
        sms.add(nomor);
        d.addProperty("smsCenter", sms.toString());
        d.addProperty("maxDeposit", 10000000);
        d.addProperty("modeTransaksi", "0");
        d.addProperty("ketBagikanReferral", a == null || a.ketBagikanReferral == null ? "" : a.ketBagikanReferral);
        d.addProperty("tag_line", "");
        d.addProperty("isAllowRateApp", false);
        d.addProperty("isAllowCloudFirestore", false);
        d.addProperty("metodeTopUpSaldo", data.getAsJsonArray("topUpMethods").toString());
        d.addProperty("chatVersi", "1");
        d.addProperty("isPilihMetodePembayaran", a != null && a.pilihMetodePembayaran);
        JsonArray arr = new JsonArray();
        arr.add(d);
        JsonObject o = new JsonObject();
        o.add("data", arr);
        return o.toString();
    }

    private String dataBank(Map<String, String> p) {
        JsonObject o = new JsonObject();
        o.add("data", data.getAsJsonArray("banks"));
        o.addProperty("isPopup", false);
        o.addProperty("judul", "");
        o.addProperty("subJudul", "");
        o.add("keterangan", new JsonArray());
        return o.toString();
    }

    // ---- B. login ----------------------------------------------------------------------------------------

    /** aktifasi_new2: a known phone gets a fresh 6-digit OTP (kept as "sent"); an unknown one is refused. */
    private String login(Map<String, String> p) {
        String hp = p.getOrDefault("nm", "");
        Agent a = agentWithPhone(hp);
        JsonObject o = new JsonObject();
        if (a == null) {
            o.addProperty("data", "Nomor belum terdaftar, silakan daftar baru");
            o.addProperty("kodeAgen", "");
            return o.toString();
        }
        otps.put(hp, String.format("%06d", random.nextInt(1000000)));
        o.addProperty("data", "success");
        o.addProperty("kodeAgen", a.kode);
        return o.toString();
    }

    /**
     * The SMS center: what the agent's SMS app sends to the stand-in's number. "loginapps#hp#tujuan#pin" (mintaOTP,
     * own number) and "loginapps2#..." (another number) resend the login OTP: with the agent's PIN, a fresh OTP
     * replaces the one sent before (which then fails); returns the reply SMS.
     */
    public String smsReceived(String body) {
        String[] f = body.split("#");
        Agent a = f.length == 4 ? agentWithPhone(f[1]) : null;
        if (a == null || !f[0].toLowerCase().startsWith("loginapps")) return "Format salah";
        if (!a.pin.equals(f[3])) return "PIN salah";
        String otp;
        do otp = String.format("%06d", random.nextInt(1000000)); while (otp.equals(otps.get(f[1])));
        otps.put(f[1], otp);
        return "Kode OTP " + otp + " dikirim ke " + f[2];
    }

    /** Sends a phone a fresh login OTP, as aktifasi_new2 does (the older activation asks for it so). */
    public String issueOtp(String hp) {
        String otp = String.format("%06d", random.nextInt(1000000));
        otps.put(hp, otp);
        return otp;
    }

    /** The agent registered with a phone, or null. */
    public Agent agentWithPhone(String hp) {
        return agents.values().stream().filter(x -> x.hp.equals(hp)).findFirst().orElse(null);
    }

    /**
     * daftarNew5: a new phone becomes a new agent (next free code, the name, phone and PIN sent, balance 0) and the
     * reply says "sukses" (the app then logs in with aktifasi_new2); a phone already registered, or a form without
     * name, phone or a 6-digit PIN, is refused with the reason; a device that already registered an agent waits
     * ("tunggu") for the admin's check, and no agent is made.
     */
    private synchronized String register(Map<String, String> p) {
        String hp = p.getOrDefault("tlp", ""), nama = p.getOrDefault("alias", "").trim(), pin = p.getOrDefault("pin", "");
        JsonObject o = new JsonObject();
        if (agentWithPhone(hp) != null) {
            o.addProperty("status", "gagal");
            o.addProperty("keterangan", "Nomor " + hp + " sudah terdaftar, silakan login");
        } else if (nama.isEmpty() || hp.length() < 6 || pin.length() < 6) {
            o.addProperty("status", "gagal");
            o.addProperty("keterangan", "Data pendaftaran tidak lengkap");
        } else if (devices.containsKey(p.getOrDefault("deviceId", ""))) {
            o.addProperty("status", "tunggu");
            o.addProperty("keterangan", "Perangkat ini sudah mendaftarkan agen " + devices.get(p.get("deviceId"))
                    + ", pendaftaran " + nama + " menunggu verifikasi admin");
        } else {
            Agent a = new Agent();
            int n = agents.size() + 1;
            while (agent(String.format("AG%04d", n)) != null) n++;
            a.kode = String.format("AG%04d", n);
            a.hp = hp;
            a.nama = nama;
            a.pin = pin;
            a.level = "Agen";
            a.kodeLevel = "A1";
            a.upline = p.getOrDefault("ref", "-").isEmpty() ? "-" : p.get("ref");
            a.tglDaftar = java.time.LocalDate.now(java.time.ZoneId.of("Asia/Jakarta")).toString();
            agents.put(a.kode, a);
            devices.put(p.getOrDefault("deviceId", ""), a.kode);
            o.addProperty("status", "sukses");
            o.addProperty("keterangan", "Pendaftaran " + nama + " berhasil, kode agen " + a.kode);
        }
        return o.toString();
    }

    /** tokenNew: the OTP typed must be the one sent; success hands out the session password. */
    private String verifyToken(Map<String, String> p) {
        String hp = p.getOrDefault("nm", "");
        Agent a = agent(p.getOrDefault("username", ""));
        String sent = otps.get(hp);
        JsonObject o = new JsonObject();
        if (a == null || sent == null) {
            o.addProperty("data", "gagal");
        } else if (!sent.equals(p.get("r_token"))) {
            o.addProperty("data", "token beda");
        } else {
            otps.remove(hp);
            a.fr = sent;
            a.password = Long.toHexString(random.nextLong());
            try {
                checkout.loggedIn(a);
            } catch (Exception e) {
                // no XMPP account: the reports wait until the next login
            }
            o.addProperty("data", "success*" + a.password);
        }
        return o.toString();
    }

    // ---- C. balance and profile --------------------------------------------------------------------------

    private String saldoProfile(Map<String, String> p) {
        Agent a = agent(p.getOrDefault("a", ""));
        JsonObject o = new JsonObject();
        JsonArray arr = new JsonArray();
        if (a != null) {
            JsonObject d = new JsonObject();
            d.addProperty("nama", a.nama);
            d.addProperty("saldo", String.valueOf(a.saldo));
            d.addProperty("komisi", String.valueOf(a.komisi));
            d.addProperty("reward", String.valueOf(account.points.getOrDefault(a.kode, 0L)));
            d.addProperty("cashback", String.valueOf(a.cashback));
            d.addProperty("isVerified", a.verified);
            d.addProperty("keteranganVerifikasi", "");
            arr.add(d);
        }
        o.add("data", arr);
        return o.toString();
    }

    // ---- wire format -------------------------------------------------------------------------------------

    static String decrypt(String base64) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5PADDING");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return new String(c.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = new BackendServer(Paths.get("stubs/backend/data.json"));
        System.out.println("backend stand-in: " + s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }
}
