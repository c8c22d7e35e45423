/*
 * Shows a dialog with a title, a message and two labelled buttons. Each click is handed, together
 * with the dialog itself, to a ButtonCallback supplied by the caller. The dialog never dismisses
 * itself on a click, so the callback decides whether it closes. The cancelable flag controls both
 * back-key cancelling and cancelling on an outside touch.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.resources2.LayoutIds;
import app.resources2.ResourceIds;
import app.resources2.StyleIds;

public final class TwoButtonDialog extends Dialog {
    private final String positiveLabel;

    private final String negativeLabel;

    private final String message;

    private final String title;

    private final boolean cancelable;

    /**
     * Set through setCallback, which must be called before either button is clicked, since both
     * click handlers call into it without a null check.
     */
    private ButtonCallback callback;

    /**
     * Each method receives this dialog, so the callback can dismiss it or leave it open.
     */
    public interface ButtonCallback {
        void onPositive(Dialog dialog);

        void onNegative(Dialog dialog);
    }

    /**
     * The callback is read at click time, so one set or replaced after the dialog is shown still
     * takes effect.
     */
    private static final void onNegativeClicked(TwoButtonDialog dialog, View v) {
        ButtonCallback buttonCallback = dialog.callback;
        buttonCallback.onNegative((Dialog)dialog);
    }

    private static final void onPositiveClicked(TwoButtonDialog dialog, View v) {
        ButtonCallback buttonCallback = dialog.callback;
        buttonCallback.onPositive((Dialog)dialog);
    }

    /**
     * positiveText and negativeText become the button labels. cancelable is only stored here and
     * is applied in onCreate.
     */
    public TwoButtonDialog(Context context, String positiveText, String negativeText, String title, String message, boolean cancelable) {
        super(context, StyleIds.info_dialog_theme);
        this.positiveLabel = positiveText;
        this.negativeLabel = negativeText;
        this.title = title;
        this.message = message;
        this.cancelable = cancelable;
    }

    public final void setCallback(ButtonCallback onButtonClickCallback) {
        this.callback = onButtonClickCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before the lookups, which search only this content.
        this.setContentView(LayoutIds.dialog_two_button);
        TextView tv_title = (TextView)this.findViewById(ResourceIds.two_button_title);
        TextView tv_message = (TextView)this.findViewById(ResourceIds.two_button_message);
        Button btnPositive = (Button)this.findViewById(ResourceIds.positive_button);
        Button btnNegative = (Button)this.findViewById(ResourceIds.negative_button);
        tv_message.setText(this.message);
        tv_title.setText(this.title);
        btnNegative.setText(this.negativeLabel);
        btnPositive.setText(this.positiveLabel);
        btnNegative.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            public final void onClick(View v) {
                TwoButtonDialog.onNegativeClicked(TwoButtonDialog.this,v);
            }
        }));
        btnPositive.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            public final void onClick(View v) {
                TwoButtonDialog.onPositiveClicked(TwoButtonDialog.this,v);
            }
        }));
        // One flag drives both back-key cancelling and outside-touch cancelling. With false,
        // neither closes the dialog, so the buttons' callback has to dismiss it.
        this.setCancelable(this.cancelable);
        this.setCanceledOnTouchOutside(this.cancelable);
    }
}
