// Stand-in for the backend's actions of the app's older generation (the real backend can't be had): the older
// registration and activation (register, check_phone, load_provinces, insert_token), the start-up services of Mulai
// (level, informasi_baru, gsm_list, the favourites' addfavorite / deletefavorite / getfavorites) and the older send
// screen koneksi.Kirim (cek, then the command itself over XMPP to "center", answered as "center"). Data from
// stubs/backend/oldapp.json; agents, balances and products are the shared ones of BackendServer.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class OldApp {

    /** A favourite the older screens keep in step with the server (Service_sync_favorit*). */
    static class Favorite {
        String id, name, format, kategori;
    }

    private static final ZoneId WIB = ZoneId.of("Asia/Jakarta");

    private final BackendServer server;
    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    /** agent code -> its favourites, by format. */
    private final Map<String, List<Favorite>> favorites = new ConcurrentHashMap<>();
    private volatile boolean listening;

    public OldApp(BackendServer server) throws IOException {
        this.server = server;
        data = server.load("oldapp").getAsJsonObject();
        data.add("informasi", server.load("oldmain").getAsJsonObject().get("informasi"));
        server.on("register", this::register);
        server.on("check_phone", this::checkPhone);
        server.on("load_provinces", p -> String.join(",", strings(data.getAsJsonArray("provinces"))));
        server.on("insert_token", this::insertToken);
        server.on("level", this::level);
        server.on("informasi_baru", this::newInformation);
        server.on("gsm_list", this::gsmList);
        server.on("addfavorite", this::addFavorite);
        server.on("deletefavorite", this::deleteFavorite);
        server.on("getfavorites", this::getFavorites);
        server.on("cek", this::check);
    }

    private static List<String> strings(JsonArray a) {
        List<String> l = new java.util.ArrayList<>();
        for (JsonElement e : a) l.add(e.getAsString());
        return l;
    }

    // ---- registration and activation -----------------------------------------------------------------

    /**
     * register (Pendaftaran_member): a new phone becomes a new agent with an older-style code ("UTD" and a number),
     * which is the reply; a phone already registered is answered "Nomor sudah terdaftar".
     */
    private synchronized String register(Map<String, String> p) {
        String hp = p.getOrDefault("tlp", "");
        if (server.agentWithPhone(hp) != null) return "Nomor " + hp + " sudah terdaftar";
        BackendServer.Agent a = new BackendServer.Agent();
        int n = server.agents().size() + 1;
        while (server.agent(String.format("UTD%04d", n)) != null) n++;
        a.kode = String.format("UTD%04d", n);
        a.hp = hp;
        a.nama = p.getOrDefault("alias", "");
        a.pin = String.format("%04d", random.nextInt(10000));
        a.level = "Agen";
        a.kodeLevel = "A1";
        a.upline = "-";
        a.lokasi = p.getOrDefault("kab", "") + ", " + p.getOrDefault("prov", "");
        a.tglDaftar = LocalDate.now(WIB).toString();
        server.add(a);
        return a.kode;
    }

    /** check_phone: a registered phone gets its agent code again by SMS ("tunggu"); another is refused. */
    private String checkPhone(Map<String, String> p) {
        String hp = p.getOrDefault("tlp", "");
        return server.agentWithPhone(hp) != null ? "tunggu" : "Nomor " + hp + " belum terdaftar, silakan coba lagi";
    }

    /**
     * insert_token (Pendaftaran_member, MainAktifasi): the agent code and the phone it was registered with; a match
     * gets "success" and the login OTP by SMS (what the token sheet then checks), another "salah".
     */
    private String insertToken(Map<String, String> p) {
        BackendServer.Agent a = server.agent(p.getOrDefault("us", ""));
        String hp = p.getOrDefault("nm", "");
        if (a == null || !a.hp.equals(hp)) return "salah";
        server.issueOtp(hp);
        return "success";
    }

    // ---- start-up services ------------------------------------------------------------------------------

    /** level (ServiceLevel): the agent's level and its deposit limit. */
    private String level(Map<String, String> p) {
        BackendServer.Agent a = server.agent(p.getOrDefault("a", ""));
        JsonObject o = new JsonObject();
        JsonArray arr = new JsonArray();
        if (a != null) {
            JsonObject d = new JsonObject();
            d.addProperty("level", a.level);
            d.addProperty("max_ld", data.getAsJsonObject("maxLd").get(a.kodeLevel).getAsString());
            arr.add(d);
        }
        o.add("levelx", arr);
        return o.toString();
    }

    /** informasi_baru (ServiceIDNew): the information centre's items (oldmain.json) still current today. */
    private String newInformation(Map<String, String> p) {
        String today = LocalDate.now(WIB).toString();
        JsonArray baru = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("informasi")) {
            if (e.getAsJsonObject().get("tgl_akhir").getAsString().compareTo(today) >= 0) baru.add(e);
        }
        JsonObject o = new JsonObject();
        o.add("baru", baru);
        return o.toString();
    }

    /**
     * gsm_list (ServiceGSM, ServiceTransfer): each operator with its prefixes and its credit products on sale
     * ("nominal(CODE)") with their prices.
     */
    private String gsmList(Map<String, String> p) {
        JsonArray gsm = new JsonArray();
        try {
            for (JsonElement e : server.load("products").getAsJsonObject().getAsJsonArray("operators")) {
                String nama = e.getAsJsonObject().get("nama").getAsString();
                JsonArray harga = new JsonArray(), jual = new JsonArray();
                for (BackendServer.Product prod : server.products.values()) {
                    if (nama.equals(prod.operator) && "pulsa".equals(prod.kategori)) {
                        harga.add(prod.nama.replace(nama, "").trim() + "(" + prod.kode + ")");
                        jual.add(String.valueOf(prod.harga));
                    }
                }
                JsonObject op = new JsonObject();
                op.addProperty("nama", nama);
                op.add("hlr", e.getAsJsonObject().getAsJsonArray("hlr"));
                op.add("harga", harga);
                op.add("harga_jual", jual);
                gsm.add(op);
            }
        } catch (IOException ex) {
            throw new java.io.UncheckedIOException(ex);
        }
        JsonObject o = new JsonObject();
        o.add("gsm", gsm);
        return o.toString();
    }

    /** addfavorite: the agent's favourite with this format is added, or renamed when it exists. */
    private String addFavorite(Map<String, String> p) {
        BackendServer.Agent a = server.agent(p.getOrDefault("kd", ""));
        if (a == null) return "GAGAL";
        List<Favorite> list = favorites.computeIfAbsent(a.kode, k -> new CopyOnWriteArrayList<>());
        Favorite f = list.stream().filter(x -> x.format.equals(p.get("format"))).findFirst().orElse(null);
        if (f == null) {
            f = new Favorite();
            f.format = p.getOrDefault("format", "");
            list.add(f);
        }
        f.id = p.getOrDefault("slite", "");
        f.name = p.getOrDefault("name", "");
        f.kategori = p.getOrDefault("kat", "");
        return "OK";
    }

    /** deletefavorite: removes the agent's favourite with this format. */
    private String deleteFavorite(Map<String, String> p) {
        BackendServer.Agent a = server.agent(p.getOrDefault("kd", ""));
        if (a == null) return "GAGAL";
        favorites.getOrDefault(a.kode, List.of()).removeIf(x -> x.format.equals(p.get("format")));
        return "OK";
    }

    /** getfavorites (a plain form post): the agent's favourites. */
    private String getFavorites(Map<String, String> p) {
        BackendServer.Agent a = server.agent(p.getOrDefault("kode", ""));
        JsonArray arr = new JsonArray();
        for (Favorite f : a == null ? List.<Favorite>of() : favorites.getOrDefault(a.kode, List.of())) {
            JsonObject o = new JsonObject();
            o.addProperty("userId", a.kode);
            o.addProperty("userName", f.name);
            o.addProperty("userFormat", f.format);
            o.addProperty("userSQLITE", f.id);
            o.addProperty("userKategori", f.kategori);
            arr.add(o);
        }
        return arr.toString();
    }

    // ---- the older send screen ------------------------------------------------------------------------

    /**
     * cek (koneksi.Kirim, online): a known agent may send ("success"); an unknown one is told it logged in elsewhere
     * ("gagal"). From here on center reads the commands the agents send it over XMPP.
     */
    private String check(Map<String, String> p) {
        BackendServer.Agent a = server.agent(p.getOrDefault("a", ""));
        if (a == null) return "gagal";
        if (!listening) {
            try {
                server.checkout.xmpp(Paths.get("stubs")).listen(this::command);
                listening = true;
            } catch (Exception e) {
                // no XMPP server here: the command waits unanswered, as the app does without a connection
            }
        }
        return "success";
    }

    /**
     * A command an agent sent center (the body of the app's chat message): "S.PIN" is answered with the balance,
     * another text goes to the checkout like the newer send screen's; the answer is reported as center.
     */
    private void command(String from, String body) {
        BackendServer.Agent a = server.agent(from);
        if (a == null) return;
        String text;
        try {
            text = JsonParser.parseString(body).getAsJsonObject().get("body").getAsString();
        } catch (Exception e) {
            text = body;
        }
        String[] t = text.trim().split("\\.");
        if (t.length == 2 && t[0].equalsIgnoreCase("s")) {
            server.checkout.report(a, !a.pin.equals(t[1]) ? "PIN yang anda masukkan salah"
                    : "Saldo " + a.kode + " Sal: " + NumberFormat.getIntegerInstance(new Locale("id", "ID")).format(a.saldo)
                    + ", " + LocalDateTime.now(WIB).format(DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm")));
        } else {
            server.checkout.command(a, text);
        }
    }
}
