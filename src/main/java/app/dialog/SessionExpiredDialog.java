/*
 * Shows a message whose only button logs out: it restarts at the kunciAppNew screen in a fresh
 * task, finishes the owning activity and closes the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalravo.kunciApp.kunciAppNew;
import com.jalravo.utils.FontLoader;

import com.google.android.play.core.appupdate.AppUpdateManager;

import app.resources2.IdsA;
import app.resources2.IdsD;
import app.resources2.ResourceIds;

public class SessionExpiredDialog extends Dialog {

    String message;
    Activity activity;
    /**
     * Optional; when present, completeUpdate() is called on it before the restart.
     */
    AppUpdateManager callback;

    public SessionExpiredDialog(Activity a, AppUpdateManager callback, String message) {
        super(a, IdsD.a);
        this.activity = a;
        this.callback = callback;
        this.message = message;
    }

    private void logout(View view) {
        try {
            if (callback != null) callback.completeUpdate();
            Intent intent = new Intent(getContext(), kunciAppNew.class);
            // NEW_TASK with CLEAR_TASK removes every activity in the existing task before
            // kunciAppNew starts, so Back cannot return to the expired session.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("pindahServer", false);
            getContext().startActivity(intent);
            activity.finish();
        } catch (Exception ignored) {
        }

        dismiss();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(IdsA.e2);

        TextView tvMessage = (TextView) findViewById(ResourceIds.P5);

        tvMessage.setText(message);

        Button btnOk = (Button) findViewById(ResourceIds.aa);
        btnOk.setOnClickListener(this::logout);
        tvMessage.setTypeface(FontLoader.loadRoboto(getContext()));
    }


}
