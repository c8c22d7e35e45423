/*
 * Shows a titled error message in a dialog styled by message_dialog_theme.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.jalravo.R;

/**
 * Error message under a short title ("Upss", "Laporan"...), closed by its OK button.
 */
public class ErrorDialog extends Dialog {

    private String message, title;

    public ErrorDialog(Activity activity, String message, String title) {
        super(activity, R.style.message_dialog_theme);
        this.message = message;
        this.title = title;
    }

    /**
     * Title and message are written here, when the dialog is first created, so they are set once
     * per dialog object; the OK button only dismisses.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_error);
        TextView titleView = (TextView) findViewById(R.id.dialog_title_text);
        TextView bodyView = (TextView) findViewById(R.id.body_text);
        titleView.setText(title);
        bodyView.setText(message);

        Button okButton = (Button) findViewById(R.id.dismiss_button);
        okButton.setOnClickListener(v -> dismiss());
    }
}
