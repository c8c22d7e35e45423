/*
 * Shows a fixed-title warning with the given message and three exits, each of which finishes the
 * host activity. The close icon and the dismiss button just close. The update button first opens
 * the app's store listing through an ACTION_VIEW intent.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import resources.Layouts;
import resources.Styles;
import app.resources2.ResourceIds;

import com.jalravo.zplugin_firebase.CloseAppMain;

public class WarningDialog extends Dialog {
    Activity activity;
    String message;

    /**
     * Takes only a CloseAppMain but keeps it as a plain Activity, which is all the handlers need.
     */
    public WarningDialog(CloseAppMain activity, String message) {
        super(activity, Styles.warning_dialog);
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onCreate(Bundle bundle) {

        setContentView(Layouts.dialog_warning);

        TextView header = (TextView)findViewById(ResourceIds.text_title);
        TextView note = (TextView)findViewById(ResourceIds.text_note);

        header.setText("Peringatan");
        note.setText(message);

        Button update = (Button)findViewById(ResourceIds.button_update);
        Button dismiss = (Button)findViewById(ResourceIds.button_dismiss);
        ImageView close = findViewById(ResourceIds.button_close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon and the dismiss button behave identically: dismiss the dialog,
                // then finish the activity.
                dismiss();
                activity.finish();
            }
        });
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                activity.finish();
            }
        });
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                try {
                    // Opens the store app; falls back to the web page when no store app handles it
                    intent.setData(Uri.parse("market://details?id=com.example.topup"));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.topup"));
                    activity.startActivity(intent);
                }
                // Runs after whichever of the two store URIs started.
                activity.finish();
                dismiss();
            }
        });
    }
}
