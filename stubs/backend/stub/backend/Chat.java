// Stand-in for the backend's customer-service area (the real backend can't be had): the complaint categories the chat
// screens offer, the customer-service accounts on duty, the aspects of a rating (stubs/backend/chat.json), each agent's
// complaint chats (live, pending, finished; seeded from the same file) and their ratings, kept in memory. The chat
// messages themselves go over XMPP: once xmpp() is called, each customer-service account on duty logs in to prosody (see
// Reports) and answers the agents as the app's CS would: it records each message in its session, looks the complaint's
// transaction up in the shared transactions (by the destination number the agent names; the deposit desk, the agent's
// deposit ticket by the amount it names) and answers with its status;
// once it has answered, it closes the chat with the marker the app reads (tutup "Æ"). A picture the agent sends (the
// link of its upload) is acknowledged. The app ends the session (layanan_pelanggan_v1_finish) and rates it
// (historiChat, rate_complain); the deposit confirmation asks whether a session still runs (cek_sesi_chat).
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import java.io.IOException;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Chat {

    /** A complaint chat of an agent: the entry layanan_pelanggan_v1 lists, its messages, its end and its rating. */
    private static class Session {
        String agent;
        /** sessiID, tipeChat ("liveChat"/"pendingChat"), topik, subTopik, max_time, mining_time, sla, sisa_waktu, detail. */
        JsonObject chat;
        boolean closed, finished;
        String cs, rate, aspek, pesan;
    }

    private static final ZoneId WIB = ZoneId.of("Asia/Jakarta");

    private final BackendServer server;
    private final JsonArray kategori;
    /** The customer-service accounts: {user, nama, trafik, kategori ("cs transaksi", "cs deposit", ...), image}. */
    private final JsonArray cs;
    /** The aspects a rating names. */
    private final JsonArray aspek;
    /** sessiID -> session, in the order they began. */
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final List<XMPPTCPConnection> onDuty = new ArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();

    public Chat(BackendServer server) throws IOException {
        this.server = server;
        JsonObject data = server.load("chat").getAsJsonObject();
        kategori = data.getAsJsonArray("kategori");
        cs = data.getAsJsonArray("cs");
        aspek = data.getAsJsonArray("aspek");
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("pendingChat").entrySet()) {
            for (JsonElement c : e.getValue().getAsJsonArray()) seed(e.getKey(), c.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("liveChat").entrySet()) seed(e.getKey(), e.getValue().getAsJsonObject());
        server.on("komplainKategori", p -> kategori.toString());
        server.on("layanan_pelanggan_v1", this::customerService);
        server.on("userKomplainv4", p -> {
            JsonObject reply = new JsonObject();
            reply.add("data", cs);
            return reply.toString();
        });
        server.on("layanan_pelanggan_v1_finish", this::finish);
        server.on("cek_sesi_chat", this::sessionCheck);
        server.on("historiChat", this::history);
        server.on("rate_complain", this::rate);
    }

    /** A chat of the seed data: its customer service is the last one who wrote in it; a closing message closed it. */
    private void seed(String agent, JsonObject chat) {
        Session s = new Session();
        s.agent = agent.toUpperCase();
        s.chat = chat;
        for (JsonElement m : chat.getAsJsonArray("detail")) {
            if (!m.getAsJsonObject().get("isMine").getAsBoolean()) s.cs = m.getAsJsonObject().get("sender").getAsString();
            if ("Æ".equals(text(m.getAsJsonObject(), "tutup"))) s.closed = true;
        }
        sessions.put(chat.get("sessiID").getAsString(), s);
    }

    /**
     * Starts the XMPP side (prosody, through the checkout's Reports): each customer-service account on duty gets its
     * account, logs in and answers the agents' messages.
     */
    public synchronized void xmpp(Path stubs) throws Exception {
        if (!onDuty.isEmpty()) return;
        Reports xmpp = server.checkout.xmpp(stubs);
        for (JsonElement e : cs) {
            JsonObject account = e.getAsJsonObject();
            String password = Long.toHexString(new SecureRandom().nextLong());
            xmpp.account(account.get("user").getAsString(), password);
            XMPPTCPConnection c = xmpp.login(account.get("user").getAsString(), password);
            c.addAsyncStanzaListener(stanza -> answer(c, account, (Message) stanza), MessageTypeFilter.CHAT);
            onDuty.add(c);
        }
    }

    public synchronized void stop() {
        for (XMPPTCPConnection c : onDuty) c.disconnect();
        onDuty.clear();
    }

    /** The agent's pending complaint chats and its live chat (the one not finished yet), with their messages. */
    private synchronized String customerService(Map<String, String> p) {
        JsonObject reply = new JsonObject();
        if (server.agent(p.getOrDefault("a", "")) == null) {
            reply.addProperty("rc", "14");
            return reply.toString();
        }
        JsonArray pending = new JsonArray();
        JsonObject live = new JsonObject();
        for (Session s : sessions.values()) {
            if (!s.agent.equalsIgnoreCase(p.get("a")) || s.finished) continue;
            if ("pendingChat".equals(s.chat.get("tipeChat").getAsString())) {
                pending.add(s.chat);
            } else {
                live = new JsonObject();
                live.add("sessiID", s.chat.get("sessiID"));
                live.add("detail", s.chat.get("detail"));
            }
        }
        reply.addProperty("rc", "00");
        reply.add("pendingChat", pending);
        reply.add("liveChat", live);
        return reply.toString();
    }

    /** The agent's ("a") chat session under the given field, or null when there is none of that agent. */
    private Session own(Map<String, String> p, String field) {
        Session s = sessions.get(p.getOrDefault(field, ""));
        return s != null && s.agent.equalsIgnoreCase(p.getOrDefault("a", "")) ? s : null;
    }

    /** layanan_pelanggan_v1_finish: the agent ends one of its chats. */
    private synchronized String finish(Map<String, String> p) {
        Session s = own(p, "sessiID");
        JsonObject reply = new JsonObject();
        if (s == null) {
            reply.addProperty("rc", "14");
            reply.addProperty("rd", "Sesi chat tidak ditemukan");
        } else {
            s.finished = true;
            reply.addProperty("rc", "00");
            reply.addProperty("rd", "Sesi chat selesai");
        }
        return reply.toString();
    }

    /** cek_sesi_chat: whether a chat of the agent is still running (rc "01"), before the deposit confirmation opens another. */
    private synchronized String sessionCheck(Map<String, String> p) {
        Session s = own(p, "sessiID");
        JsonObject reply = new JsonObject();
        if (s != null && !s.finished) {
            reply.addProperty("rc", "01");
            reply.addProperty("rd", "Sesi chat " + s.chat.get("topik").getAsString() + " belum selesai, selesaikan dulu sebelum memulai chat baru.");
        } else {
            reply.addProperty("rc", "00");
            reply.addProperty("rd", "Tidak ada sesi chat yang berjalan");
        }
        return reply.toString();
    }

    /** historiChat: what the rating screen shows of a chat, and the agent's rating once given. */
    private synchronized String history(Map<String, String> p) {
        Session s = own(p, "id");
        JsonObject reply = new JsonObject();
        if (s == null) {
            reply.addProperty("rc", "14");
            return reply.toString();
        }
        reply.addProperty("status", s.rate == null ? "0" : "1");
        reply.add("aspek", aspek);
        reply.addProperty("keterangan", "Bagaimana pelayanan " + csName(s.cs) + " pada chat " + s.chat.get("topik").getAsString() + "?");
        reply.addProperty("keterangan2", s.rate == null ? "" : "Chat ini sudah Anda nilai " + s.rate + " (" + s.aspek + ")");
        reply.addProperty("rate", s.rate == null ? "" : s.rate);
        return reply.toString();
    }

    /** rate_complain: the agent's rating of a chat (nilai "1".."4", aspek, pesan). */
    private synchronized String rate(Map<String, String> p) {
        Session s = own(p, "sessiID");
        JsonObject reply = new JsonObject();
        if (s == null) {
            reply.addProperty("rc", "14");
            reply.addProperty("rd", "Sesi chat tidak ditemukan");
        } else {
            s.rate = p.get("nilai");
            s.aspek = p.get("aspek");
            s.pesan = p.get("pesan");
            reply.addProperty("rc", "00");
            reply.addProperty("rd", "Terima kasih atas penilaian Anda");
        }
        return reply.toString();
    }

    /** A message to a customer-service account: recorded in its session, then answered (typing states carry no text). */
    private void answer(XMPPTCPConnection c, JsonObject account, Message m) {
        if (m.getBody() == null) return;
        JsonObject in;
        try {
            in = JsonParser.parseString(m.getBody()).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        if (!in.has("body") || in.get("body").getAsString().isEmpty() || !in.has("sessiID")) return;
        String agent = m.getFrom().split("@")[0].toUpperCase();
        List<String[]> replies = new ArrayList<>();
        Session s;
        synchronized (this) {
            String id = in.get("sessiID").getAsString();
            s = sessions.get(id);
            if (s == null) {
                s = new Session();
                s.agent = agent;
                s.chat = new JsonObject();
                s.chat.addProperty("sessiID", id);
                s.chat.addProperty("tipeChat", in.has("tipeChat") ? in.get("tipeChat").getAsString() : "liveChat");
                s.chat.addProperty("topik", text(in, "topik"));
                s.chat.addProperty("subTopik", text(in, "subtopik"));
                s.chat.addProperty("max_time", "1440");
                s.chat.addProperty("mining_time", "60");
                s.chat.addProperty("sla", "1x24 jam");
                s.chat.addProperty("sisa_waktu", "24 jam");
                s.chat.add("detail", new JsonArray());
                sessions.put(id, s);
            }
            if (!s.agent.equals(agent) || s.closed || s.finished) return;
            s.cs = account.get("user").getAsString();
            s.chat.getAsJsonArray("detail").add(in);
            // the deposit desk reads the amounts the agent names against its deposit tickets, the others the numbers
            boolean deposit = "cs deposit".equals(account.get("kategori").getAsString());
            String t = null;
            String nomor = null;
            for (JsonElement e : s.chat.getAsJsonArray("detail")) {
                JsonObject said = e.getAsJsonObject();
                if (!said.has("isMine") || !said.get("isMine").getAsBoolean() || picture(text(said, "body"))) continue;
                Matcher n = Pattern.compile(deposit ? "\\d{5,}" : "\\d{6,}").matcher(text(said, "body"));
                while (n.find()) {
                    String found = deposit ? ticket(agent, n.group()) : transaction(agent, n.group());
                    if (found != null || t == null) {
                        nomor = n.group();
                        if (found != null) t = found;
                    }
                }
            }
            if (picture(text(in, "body"))) {
                replies.add(new String[]{"Gambar sudah kami terima, akan kami periksa.", ""});
            } else if (t != null) {
                replies.add(new String[]{t, ""});
                replies.add(new String[]{"Terima kasih telah menghubungi kami, sesi chat ini kami tutup.", "Æ"});
                s.closed = true;
            } else if (nomor != null) {
                replies.add(new String[]{(deposit ? "Deposit Rp " : "Transaksi ke ") + nomor + " tidak ditemukan di akun " + agent
                        + ". Mohon periksa kembali " + (deposit ? "nominalnya." : "nomor tujuan."), ""});
            } else {
                replies.add(new String[]{"Mohon kirimkan " + (deposit ? "nominal deposit" : "nomor tujuan transaksi") + " yang Anda keluhkan.", ""});
            }
        }
        for (String[] r : replies) {
            JsonObject out = new JsonObject();
            LocalDateTime now = LocalDateTime.now(WIB);
            out.addProperty("body", r[0]);
            out.addProperty("Date", now.format(DateTimeFormatter.ofPattern("dd MM yyyy")));
            out.addProperty("Time", now.format(DateTimeFormatter.ofPattern("HH:mm")));
            out.addProperty("app", "backend");
            out.addProperty("topik", text(in, "topik"));
            out.addProperty("subtopik", text(in, "subtopik"));
            out.addProperty("isMine", false);
            out.addProperty("kategori", text(in, "kategori"));
            out.addProperty("msgid", account.get("user").getAsString() + "-" + ids.incrementAndGet() + "-" + System.currentTimeMillis());
            out.addProperty("receiver", agent);
            out.addProperty("sender", account.get("user").getAsString());
            out.addProperty("senderName", account.get("nama").getAsString());
            out.addProperty("sessiID", in.get("sessiID").getAsString());
            out.addProperty("tag", "ups");
            out.addProperty("tipeChat", s.chat.get("tipeChat").getAsString());
            out.addProperty("tutup", r[1]);
            // the chat history keeps the desk as the receiver of its replies, where the app's readers of it take the desk
            JsonObject record = out.deepCopy();
            record.addProperty("receiver", account.get("user").getAsString());
            synchronized (this) {
                s.chat.getAsJsonArray("detail").add(record);
            }
            Message reply = new Message(m.getFrom(), Message.Type.chat);
            reply.setBody(out.toString());
            try {
                c.sendStanza(reply);
            } catch (Exception e) {
                return;
            }
        }
    }

    /** The agent's latest transaction to a destination number, as the desk tells it, or null. */
    private String transaction(String agent, String tujuan) {
        BackendServer.Trx t = null;
        for (BackendServer.Trx x : server.transactions) {
            if (agent.equalsIgnoreCase(x.kodeAgen) && tujuan.equals(x.tujuan)) t = x;
        }
        return t == null ? null : "Transaksi " + (t.keterangan == null ? t.produk : t.keterangan) + " ke " + t.tujuan
                + " tanggal " + t.tanggal + " berstatus " + t.status + (t.sn == null ? "" : ", SN " + t.sn) + ".";
    }

    /** The agent's latest deposit ticket of an amount (the one to transfer, or the one asked), as the desk tells it, or null. */
    private String ticket(String agent, String amount) {
        Money.Ticket t = null;
        for (Money.Ticket x : server.money.tickets) {
            if (agent.equalsIgnoreCase(x.kodeAgen) && (amount.equals(String.valueOf(x.total)) || amount.equals(String.valueOf(x.nominal)))) t = x;
        }
        return t == null ? null : "Deposit Rp " + Money.rupiah(t.total) + " lewat " + t.kategori + " berstatus " + t.status + ".";
    }

    /** A picture the agent uploaded, sent as its link (the app's own test of a picture link). */
    private static boolean picture(String body) {
        return body.toLowerCase().contains("id/images/") && !body.contains(" ");
    }

    private String csName(String user) {
        for (JsonElement e : cs) {
            if (e.getAsJsonObject().get("user").getAsString().equals(user)) return e.getAsJsonObject().get("nama").getAsString();
        }
        return "CS";
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
