/*
 * Pulls single fields out of an inbox JSON response by mapping it onto Dataset_inbox with Gson.
 * Each method first parses the string with JSONObject, so malformed text fails before Gson runs.
 * Any failure is logged as a warning, and the method returns "" in that case.
 */
package app.inbox;

import com.google.gson.Gson;
import com.jalravo.utils.Dataset_inbox;

import org.json.JSONObject;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class InboxParser {

    public static String parseIdPesan(String response) {
        String message = "";
        try {
            JSONObject json = new JSONObject(response);
            message = new Gson().fromJson(json.toString(), Dataset_inbox.class).getIdPesan();
        } catch (Exception err) {
            Logger.getLogger(InboxParser.class.getName()).log(Level.WARNING, "Could not parse inbox id", err);
        }

        return message;
    }

    public static String parsePesan(String response) {
        String message = "";
        try {
            JSONObject json = new JSONObject(response);
            message = new Gson().fromJson(json.toString(), Dataset_inbox.class).getPesan();
        } catch (Exception err) {
            Logger.getLogger(InboxParser.class.getName()).log(Level.WARNING, "Could not parse inbox message", err);
        }

        return message;
    }
}
