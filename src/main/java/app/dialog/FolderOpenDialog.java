/*
 * Confirms that a file was saved and offers to open it. The caller builds the view intent, and the
 * dialog only launches it or closes.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.resources2.LayoutIds;
import app.resources2.StyleIds;
import app.resources2.ResourceIds;

/**
 * Tells that a file was saved. "Buka" hands the view intent of the file to another app, "Tutup"
 * only closes the dialog.
 */
public class FolderOpenDialog extends Dialog {

    private final Context context;
    /**
     * Started as is from context; the dialog adds nothing to it.
     */
    private final Intent openIntent;
    private final String message;

    public FolderOpenDialog(Context context, Intent openIntent, String message) {
        // Styled with the confirmDialog theme.
        super(context, StyleIds.confirmDialog);
        this.context = context;
        this.openIntent = openIntent;
        this.message = message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(LayoutIds.dialogFolderOpen);
        TextView messageText = findViewById(ResourceIds.messageText);
        Button open = findViewById(ResourceIds.openButton);
        Button close = findViewById(ResourceIds.closeButton);
        messageText.setText(message);
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the launch, so the dialog is gone whether the start succeeds or
                // fails.
                dismiss();
                // startActivity throws ActivityNotFoundException when no app can take the intent;
                // this catch shows a short toast instead of crashing.
                try {
                    context.startActivity(openIntent);
                } catch (Exception e) {
                    Toast.makeText(context, "Tidak ada aplikasi untuk membuka file", Toast.LENGTH_SHORT).show();
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
