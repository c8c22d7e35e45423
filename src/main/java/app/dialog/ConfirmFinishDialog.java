/*
 * Shows a themed confirmation dialog with a body message and two buttons. Cancel only closes the
 * dialog, while OK ends the whole screen: it finishes the owning activity and then dismisses the
 * dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalravo.utils.FontLoader;

import app.resources2.LayoutIds;
import app.resources2.ResourceIds;
import app.resources2.StyleIds;

public class ConfirmFinishDialog extends Dialog {
    private String body,title;
    private Activity activity;
    /**
     * The activity is both the context the dialog is built on and the screen that OK finishes, so
     * it must stay the same activity that shows the dialog.
     */
    public ConfirmFinishDialog(Activity activity, String body, String title) {
        super(activity, StyleIds.finish_dialog_theme);
        this.body= body;
        this.title= title;
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout has to be set before any findViewById call, because the lookups search only
        // the content set here.
        setContentView(LayoutIds.dialog_confirm_finish);
        TextView textBody= (TextView) findViewById(ResourceIds.body_text);
        textBody.setText(body);
        Button btnCancel= (Button) findViewById(ResourceIds.dialog_cancel_button);
        Button btnOk= (Button) findViewById(ResourceIds.ok_button);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing first and dismissing second ends the screen, not just the prompt;
                // cancel takes the other path and leaves the activity running.
                activity.finish();
                dismiss();
            }
        });
        // The Roboto typeface is applied only to the body text, and only after both listeners are
        // wired.
        textBody.setTypeface(FontLoader.loadRoboto(activity));
    }
}
