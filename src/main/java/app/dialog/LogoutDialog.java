package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jalravo.R;
import com.jalravo.utils.UserSessionHelper;

/**
 * Asks the user to confirm logging out of the account page. "Keluar" logs out (the session is
 * cleared and the lock screen opens); "Batal" only closes the dialog.
 */
public class LogoutDialog extends Dialog {
    private final Activity activity;
    private final boolean finishOnLogout;

    public LogoutDialog(Activity activity, boolean finishOnLogout) {
        super(activity);
        this.activity = activity;
        this.finishOnLogout = finishOnLogout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_logout);

        Button logout = findViewById(R.id.btn_logout);
        Button cancel = findViewById(R.id.btn_cancel);

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                new UserSessionHelper(activity).logout();
                if (finishOnLogout) activity.finish();
            }
        });

        cancel.setOnClickListener(v -> dismiss());
    }
}
