// Stand-in (the real backend can't be had): the push-message area of the backend stand-in. It keeps the opens of push
// messages the info page reports (logPushApp: title, page, product code, voucher, link, per agent) and the Firebase
// token each device registers (register_fcm of the older generation: the device id "a" and its token "fcm"), in memory.
// The app ignores both replies. The push messages themselves come from Firebase, which no stand-in plays: tests hand
// them to the app's messaging service as Firebase would.
package stub.backend;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Push {

    private static final Map<BackendServer, Push> areas = new ConcurrentHashMap<>();

    /** The opens each agent reported: {title, halaman, kodeProduk, voucher, link}. */
    private final Map<String, List<Map<String, String>>> opened = new ConcurrentHashMap<>();
    /** device id -> the Firebase token it registered last. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    public Push(BackendServer server) {
        areas.put(server, this);
        server.on("logPushApp", this::logOpen);
        server.on("register_fcm", p -> {
            tokens.put(p.getOrDefault("a", "").toUpperCase(), p.getOrDefault("fcm", ""));
            return "{\"rc\":\"00\",\"rd\":\"sukses\"}";
        });
    }

    /** The push-message area of a running stand-in. */
    public static Push of(BackendServer server) {
        return areas.get(server);
    }

    private String logOpen(Map<String, String> p) {
        if (p.get("a") == null || p.get("a").isEmpty()) return "{\"rc\":\"14\",\"rd\":\"agen tidak dikenal\"}";
        Map<String, String> open = new java.util.LinkedHashMap<>();
        for (String k : new String[]{"title", "halaman", "kodeProduk", "voucher", "link"}) open.put(k, p.get(k) == null ? "" : p.get(k));
        opened.computeIfAbsent(p.get("a").toUpperCase(), k -> new CopyOnWriteArrayList<>()).add(open);
        return "{\"rc\":\"00\",\"rd\":\"sukses\"}";
    }

    /** The push-message opens the agent reported, oldest first. */
    public List<Map<String, String>> opened(String kode) {
        return opened.getOrDefault(kode.toUpperCase(), List.of());
    }

    /** The Firebase token the device registered last, or null. */
    public String token(String deviceId) {
        return tokens.get(deviceId.toUpperCase());
    }
}
