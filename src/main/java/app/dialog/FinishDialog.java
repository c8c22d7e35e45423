/*
 * Shows a message dialog whose only outcome is leaving the owning activity. The OK button and the
 * back key both dismiss the dialog and then finish the activity, so the user cannot close just the
 * dialog and stay on the screen.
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

public class FinishDialog extends Dialog {

    private String body, title;
    private Activity activity;

    public FinishDialog(Activity activity, String body, String title) {
        super(activity, StyleIds.finish_dialog_theme);
        this.body = body;
        this.title = title;
        this.activity = activity;
    }

    @Override
    public void onBackPressed() {
        // The superclass cancels the dialog on back. The explicit dismiss and finish that follow
        // make back behave exactly like OK.
        super.onBackPressed();
        dismiss();
        activity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(LayoutIds.dialog_finish);

        TextView textView_title = (TextView) findViewById(ResourceIds.title_text);
        TextView textView_body = (TextView) findViewById(ResourceIds.body_text);

        // A null title leaves the title text that the layout itself defines.
        if (title != null)
            textView_title.setText(title);

        textView_body.setText(body);

            Button dismiss_button = (Button) findViewById(ResourceIds.ok_button);
            dismiss_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing before finishing removes the dialog window while its activity is
                    // still alive.
                    dismiss();
                    activity.finish();
                }
            });
            textView_body.setTypeface(FontLoader.loadRoboto(activity));
    }
}
