/*
 * Asks the user to rate the app. The rate button records a marker through CacheFiles, opens the
 * app's store page and closes the dialog. The later button closes the dialog and, when
 * closeAppOnDismiss was set, also finishes the owning activity.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jalravo.utils.CacheFiles;

import app.resources2.IdsA;
import app.resources2.IdsD;
import app.resources2.ResourceIds;

public class RateAppDialog extends Dialog {
    private Activity activity;
    private boolean closeAppOnDismiss;

    public RateAppDialog(Activity activity, boolean closeAppOnDismiss) {
        super(activity, IdsD.c);
        this.activity = activity;
        this.closeAppOnDismiss = closeAppOnDismiss;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(IdsA.d2);

        Button rate = (Button) findViewById(ResourceIds.rb);
        Button later = (Button) findViewById(ResourceIds.u6);

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The marker is written before the store page is opened, so it is kept even if the
                // launch fails.
                CacheFiles.writeFile(activity, "sample-cache-key", "sudahrate");
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                try {
                    intent.setData(Uri.parse("market://details?id=" + "com.example.sampleapp"));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + "com.example.sampleapp"));
                    activity.startActivity(intent);
                }
                dismiss();
            }
        });

        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeAppOnDismiss) activity.finish();
                dismiss();
            }
        });
    }

}
