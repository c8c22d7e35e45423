/*
 * Shows an info message whose close area dismisses the dialog and, when finishOnClose is true,
 * also finishes the owning activity. The anonymous click listener forwards to a static helper that
 * receives the dialog instance, so all close logic lives in that one place.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources2.LayoutIds;
import app.resources2.ResourceIds;
import app.resources2.StyleIds;

public final class InfoDialog2 extends Dialog {
    private final Activity activity;

    private final String message;

    private final String title;

    private boolean finishOnClose;

    /**
     * The dialog is dismissed first, and the activity is finished only if finishOnClose was true
     * at construction. The View argument is not read.
     */
    private static final void onCloseClicked(InfoDialog2 dialog, View v) {
        dialog.dismiss();
        if (dialog.finishOnClose) dialog.activity.finish();
    }

    /**
     * ket becomes the shown message and judul the stored title. finishOnClose decides whether
     * closing also ends the activity.
     */
    public InfoDialog2(Activity context, String ket, String judul, boolean finishOnClose) {
        super(context, StyleIds.info_dialog_theme);
        this.message= ket;
        this.title= judul;
        this.activity = context;
        this.finishOnClose = finishOnClose;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setContentView(LayoutIds.dialog_info);


        TextView messageView = (TextView)this.findViewById(ResourceIds.info_message_text);
        messageView.setText(message);
        // The whole close layout is the tap target, not a single button inside it.
        RelativeLayout closeLayout = (RelativeLayout)this.findViewById(ResourceIds.close_layout);
        closeLayout.setOnClickListener((new View.OnClickListener() {
            public final void onClick(View v) {
                InfoDialog2.onCloseClicked(InfoDialog2.this,v);
            }
        }));
    }
}
