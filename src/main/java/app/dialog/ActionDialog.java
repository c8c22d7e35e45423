/*
 * Shows a yes/no confirmation dialog over an activity. Yes records the last activity through
 * UserSessionHelper, then finishes the activity if the constructor flag asked for it, then
 * dismisses the dialog. No only dismisses it.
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

public class ActionDialog extends Dialog {

    Button ya,tidak;
    /**
     * When true, the yes button also finishes the owning activity.
     */
    private boolean finish;
    private Activity activity;

    public ActionDialog(Activity context, boolean isFinish){
        super(context,StyleIds.confirmDialog);
        this.activity = context;
        this.finish = isFinish;
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        setContentView(LayoutIds.dialogConfirm);
        // Views are looked up only after setContentView, because before that call findViewById has
        // no layout to search.
        ya = (Button) findViewById(ResourceIds.yesButton);
        tidak = (Button) findViewById(ResourceIds.noButton);
        ya.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              new UserSessionHelper(activity).saveLastActivity();
                if(finish) {
                    activity.finish();
                }
                dismiss();
            }
        });
        tidak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
