/*
 * Shows a notice dialog with a single button. The button records the last activity through
 * UserSessionHelper, finishes the activity when the constructor flag is set, and then dismisses
 * the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jalravo.utils.UserSessionHelper;

import app.resources2.LayoutIds;
import app.resources2.StyleIds;
import app.resources2.ResourceIds;

public class SingleActionDialog extends Dialog {

    Button ya;
    /**
     * Set by the caller; false leaves the activity running after the dialog closes.
     */
    private boolean finish;
    private Activity activity;

    public SingleActionDialog(Activity context, boolean isFinish){
        super(context,StyleIds.confirmDialog);
        this.activity = context;
        this.finish = isFinish;
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        setContentView(LayoutIds.dialogNotice);
        ya = (Button) findViewById(ResourceIds.yesButton);
        ya.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session save runs on every click, whether or not the activity is finished.
                new UserSessionHelper(activity).saveLastActivity();
                if(finish) {
                    activity.finish();
                }
                dismiss();
            }
        });
    }
}
