/*
 * Shows a message next to a close image. Tapping the image finishes the owning activity and then
 * dismisses the dialog. The two views are kept in package-visible fields once onCreate has bound
 * them.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources2.LayoutIds;
import app.resources2.ResourceIds;
import app.resources2.StyleIds;

public class ImageMessageDialog extends Dialog {

    private String message, title;
    private Activity activity;

    /**
     * Null until onCreate binds it from the dialog_image_message layout, along with messageText.
     */
    ImageView closeImage;
    TextView messageText;

    public ImageMessageDialog(Activity activity, String message, String title) {
        super(activity, StyleIds.finish_dialog_theme);
        this.message = message;
        this.title = title;
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(LayoutIds.dialog_image_message);
        closeImage = (ImageView) findViewById(ResourceIds.close_button);
        messageText = (TextView) findViewById(ResourceIds.message_text);
        messageText.setText(message);

            closeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close image never leaves the activity running, because it always
                    // finishes the screen along with the dialog.
                    activity.finish();
                    dismiss();
                }
            });

    }
}
