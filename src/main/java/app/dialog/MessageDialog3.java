/*
 * Shows a message dialog with a title, a body and one dismiss button. Clicking the button closes
 * the dialog and, when finishOnClose was passed as true, finishes the owning activity. A title
 * equal to Rate CS also changes the button's text colour.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.resources2.ColorIds;
import app.resources2.LayoutIds;
import app.resources2.ResourceIds;
import app.resources2.StyleIds;

public class MessageDialog3 extends Dialog {

    private String body, title;
    private Activity activity;
    boolean finishOnClose;

    public MessageDialog3(Activity activity, String body, String title, boolean finishOnClose) {
        super(activity, StyleIds.message_dialog_theme);
        this.body = body;
        this.title = title;
        this.activity = activity;
        this.finishOnClose= finishOnClose;
    }

    /**
     * The dialog is dismissed first. The activity is finished only when finishOnClose was set in
     * the constructor.
     */
    private void onDismissClicked(View v) {
        dismiss();

        if (finishOnClose)
            activity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(LayoutIds.dialog_message);
        TextView textView_title = (TextView) findViewById(ResourceIds.dialog_title_text);
        TextView textView_body = (TextView) findViewById(ResourceIds.body_text);
        // title must be non-null, because it is both shown here and compared with equalsIgnoreCase
        // below.
        textView_title.setText(title);
        textView_body.setText(body);

            Button dismiss_button = (Button) findViewById(ResourceIds.dismiss_button);
            // The comparison ignores case, so a title of "rate cs" or "RATE CS" also gets the
            // special button text colour.
            if (title.equalsIgnoreCase("Rate CS")) {
                dismiss_button.setTextColor(activity.getResources().getColor(ColorIds.rate_cs_button_text));
            }

            dismiss_button.setOnClickListener(v -> onDismissClicked(v));

    }
}
