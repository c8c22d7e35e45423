/*
 * Confirmation dialog that ends a chat session on the server. Confirm sends the session id, the
 * user's account value and a finish action through ApiClient2 on a background task. A reply code
 * of "00" flags pending chats for refresh, removes the session from the local chat database and
 * finishes the activity. Any other reply shows its text in an info dialog. onCreate must run
 * before a request completes, because it creates the database used on success.
 */
package chat;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jalravo.utils.AppConstants;
import com.jalravo.utils.SessionManager;
import com.jalravo.utils.UserSessionHelper;

import app.database.ChatDatabase;

import app.dialog.InfoDialog;

import app.network.ApiClient2;

import java.util.HashMap;

import org.json.JSONObject;

import app.resources2.Ids;
import app.resources2.Layouts;
import app.resources2.Strings;
import app.resources2.Styles;

public class ChatFinishDialog extends Dialog {

    TextView closeButton, sendButton;
    private Activity activity;
    /**
     * Created in onCreate, so it stays null until the dialog has been created.
     */
    ChatDatabase sessionStore;
    String gasTag, sessionId;

    public ChatFinishDialog(Activity activity, String sessionId) {
        super(activity, Styles.dialogTheme);
        this.activity = activity;
        this.sessionId=sessionId;

    }
    /**
     * The request runs off the main thread through AsyncTask, and onPostExecute handles the result
     * string back on the main thread.
     */
    private void finishSession(String sessionId) {
        class FinishSession extends AsyncTask {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                String text = "GAS" + gasTag;
            }

            @Override
            protected Object doInBackground(Object[] params) {
                HashMap<String, String> data = new HashMap<>();
                UserSessionHelper sm = new UserSessionHelper(activity);
                data.put("a", sm.getAcUpper());
                data.put("sessiID", sessionId);
                data.put("aksi", AppConstants.layanan_pelanggan_v1_finish);
                // Returns the raw response, which onPostExecute casts back to String.
                return new ApiClient2().request(data,activity);

            }

            protected void onPostExecute(Object result) {
                String s = (String) result;
                super.onPostExecute(s);
                try {
                    // A parse failure or a missing rc or rd field lands in the catch below, which
                    // shows the generic request-failed message.
                    JSONObject json = new JSONObject(s);
                    String rc = json.getString("rc");
                    String rd = json.getString("rd");
                    if (rc.equalsIgnoreCase("00")) {
                        SessionManager sm=new SessionManager(activity);
                        // On success the steps run in this order: mark pending chats for refresh,
                        // drop this session from the local store, then close the activity that
                        // owns the dialog.
                        sm.createrefresh_pending_chat("1");
                        sessionStore.deleteBySession(sessionId);
                        activity.finish();
                    } else {
                        // Any other code shows the server's rd text to the user.
                        Dialog alert = new InfoDialog(activity, rd, "Laporan");
                        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        alert.show();
                    }

                } catch (Exception e) {
                    Dialog alert = new InfoDialog(activity, activity.getResources().getString(Strings.requestFailed), "Laporan");
                    alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alert.show();
                }


            }
        }
        FinishSession sendPostReqAsyncTask = new FinishSession();

        sendPostReqAsyncTask.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(Layouts.dialogFinishChat);
        sessionStore=new ChatDatabase(activity.getApplicationContext());
        sendButton = (TextView) findViewById(Ids.confirmButton);
        closeButton = (TextView) findViewById(Ids.cancelButton);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; no request is sent.
                ChatFinishDialog.this.dismiss();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts its own background request.
                finishSession(sessionId);
            }
        });

    }
}
