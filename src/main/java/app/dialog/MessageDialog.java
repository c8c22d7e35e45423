/*
 * Builds a themed dialog whose layout shows the title and message passed in, and whose one button
 * closes the dialog and, when asked, the activity that owns it.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalravo.R;

/**
 * Message with an optional title and one dismiss button. When finishOnClose is set, closing also
 * finishes the owning activity.
 */
public class MessageDialog extends Dialog {

    private Activity activity;
    private boolean finishOnClose;
    private String message, title;

    public MessageDialog(Activity activity, boolean finishOnClose, String message) {
        this(activity, finishOnClose, message, null);
    }

    public MessageDialog(Activity activity, boolean finishOnClose, String message, String title) {
        // The style resource is passed to Dialog, which uses it as the dialog's theme.
        super(activity, R.style.message_dialog_theme);
        this.activity = activity;
        this.finishOnClose = finishOnClose;
        this.message = message;
        this.title = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_message);
        TextView titleView = (TextView) findViewById(R.id.dialog_title_text);
        TextView bodyView = (TextView) findViewById(R.id.body_text);
        // A null title hides the title view with GONE, so it takes no space; an empty string still
        // shows an empty title row.
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        bodyView.setText(message);

        Button dismissButton = (Button) findViewById(R.id.dismiss_button);
        dismissButton.setOnClickListener(v -> {
            // Dismissing first closes the dialog's window before the owning activity is finished.
            dismiss();
            if (finishOnClose)
                activity.finish();
        });
    }
}
