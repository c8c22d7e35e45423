package com.jalravo.layananPelangganChat.data;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Customer-service state read from the server: the pending chats and the live chat.
 */
public class Modellayananchat {

    private JSONArray js_pendingChat;
    private JSONObject liveChat;

    public JSONArray getJs_pendingChat() {
        return js_pendingChat;
    }

    public void setJs_pendingChat(JSONArray js_pendingChat) {
        this.js_pendingChat = js_pendingChat;
    }

    public void setLiveChat(JSONObject liveChat) {
        this.liveChat = liveChat;
    }
}
