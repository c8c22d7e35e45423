// Stand-in for the backend's home-page actions (the real backend can't be had): the home banner notifications
// NotifViewModel asks for, from stubs/backend/home.json. The menus, sliders and RSS of the home page are the start-up
// actions of BackendServer (data.json).
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

public class Home {

    private final BackendServer server;
    private final JsonObject data;

    public Home(BackendServer server) throws IOException {
        this.server = server;
        data = server.load("home").getAsJsonObject();
        server.on("notif_home", this::notifications);
    }

    /** notif_home: the notifications of the agent's level (or of every level), in the banner's shape. */
    private String notifications(Map<String, String> p) {
        BackendServer.Agent a = server.agent(p.getOrDefault("a", ""));
        JsonObject o = new JsonObject();
        if (a == null) {
            o.addProperty("rc", "14");
            o.addProperty("rd", "agen tidak dikenal");
            return o.toString();
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("notifications")) {
            String level = e.getAsJsonObject().get("level").getAsString();
            if (level.equals("all") || level.equalsIgnoreCase(a.kodeLevel)) list.add(e);
        }
        o.addProperty("rc", "00");
        o.addProperty("rd", "sukses");
        o.add("data", list);
        return o.toString();
    }
}
