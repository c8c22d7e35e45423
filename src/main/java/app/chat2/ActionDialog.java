package app.chat2;

import android.content.Context;
import android.content.Intent;

import com.jalravo.utils.NotificationHelper;

/**
 * Pops a chat report up from the connection service. A service has no window for a dialog, so the
 * message is shown as a notification that opens the given intent.
 */
public class ActionDialog {

    private final Context context;

    public ActionDialog(Context context) {
        this.context = context;
    }

    public void show(String message, String time, Intent intent) {
        new NotificationHelper(context).sendNotification("transaksi", "Transaksi", message, time, intent);
    }
}
