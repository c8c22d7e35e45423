// Stand-in for the backend's customer-service area (the real backend can't be had): the complaint categories the chat
// screens offer, the customer-service accounts on duty (stubs/backend/chat.json) and each agent's pending complaint
// chats, kept in memory. The chat messages themselves go over XMPP, not through here.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Chat {

    private final BackendServer server;
    private final JsonArray kategori;
    /** The customer-service accounts: {user, nama, trafik, kategori ("cs transaksi", "cs deposit", ...), image}. */
    private final JsonArray cs;
    /** agent -> its pending complaint chats: [{sessiID, topik, detail: [chat messages]}]. */
    final Map<String, JsonArray> pending = new ConcurrentHashMap<>();

    public Chat(BackendServer server) throws IOException {
        this.server = server;
        JsonObject data = server.load("chat").getAsJsonObject();
        kategori = data.getAsJsonArray("kategori");
        cs = data.getAsJsonArray("cs");
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("pendingChat").entrySet()) {
            pending.put(e.getKey().toUpperCase(), e.getValue().getAsJsonArray());
        }
        server.on("komplainKategori", p -> kategori.toString());
        server.on("layanan_pelanggan_v1", this::customerService);
        server.on("userKomplainv4", p -> {
            JsonObject reply = new JsonObject();
            reply.add("data", cs);
            return reply.toString();
        });
    }

    /** The agent's pending complaint chats and its live chat (none open here: those run over XMPP). */
    private String customerService(Map<String, String> p) {
        JsonObject reply = new JsonObject();
        if (server.agent(p.getOrDefault("a", "")) == null) {
            reply.addProperty("rc", "14");
            return reply.toString();
        }
        reply.addProperty("rc", "00");
        reply.add("pendingChat", pending.getOrDefault(p.get("a").toUpperCase(), new JsonArray()));
        reply.add("liveChat", new JsonObject());
        return reply.toString();
    }
}
