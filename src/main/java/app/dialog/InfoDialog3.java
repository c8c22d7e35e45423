/*
 * Shows a themed dialog with a title, a description and a close button. The texts and a cancelable
 * flag are passed to the constructor and applied when onCreate builds the views, and the close
 * button dismisses the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.resources2.LayoutIds;
import app.resources2.ResourceIds;
import app.resources2.StyleIds;

import com.jalravo.utils.UserSessionHelper;

public final class InfoDialog3 extends Dialog {
    private final Activity activity;
    private final String title;
    private final String description;
    private final boolean cancelable;
    private UserSessionHelper utils;

    /**
     * The Activity is both the dialog's context and the context handed to UserSessionHelper in
     * onCreate.
     */
    public InfoDialog3(Activity context, String title, String keterangan, boolean cancelable) {
        super(context, StyleIds.dialogTheme);
        this.activity = context;
        this.title = title;
        this.description = keterangan;
        this.cancelable = cancelable;
    }

    private static final void onDismissClick(InfoDialog3 dialog, View view) {
        dialog.dismiss();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The layout has to be set before the findViewById calls below, because they search the
        // content view it installs.
        setContentView(LayoutIds.infoDialog);
        this.utils = new UserSessionHelper(this.activity);
        TextView titleView = findViewById(ResourceIds.infoTitle);
        TextView descriptionView = findViewById(ResourceIds.infoDescription);
        Button closeButton = findViewById(ResourceIds.infoClose);
        titleView.setText(this.title);
        descriptionView.setText(this.description);
        final InfoDialog3 dialog = this;
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDismissClick(dialog, view);
            }
        });
        // One flag governs both the back key and a touch outside the dialog. With false, the close
        // button is the only thing in this class that dismisses it.
        setCancelable(this.cancelable);
        setCanceledOnTouchOutside(this.cancelable);
    }
}
