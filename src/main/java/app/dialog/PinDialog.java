/*
 * Shows the reward name over a PIN field. The send button passes the typed text to the
 * PinSubmitListener and closes, while the close icon only dismisses without calling the listener.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravo.R;
import com.jalravo.menu_akun.poinReward.PinSubmitListener;

/**
 * Asks for the transaction PIN before a reward is redeemed, then hands it to the listener and
 * closes.
 */
public class PinDialog extends Dialog {

    /**
     * Receives the PIN once per successful send; it is not called when the dialog is closed with
     * the icon.
     */
    private final PinSubmitListener listener;
    private final String rewardName;

    public PinDialog(Activity activity, PinSubmitListener listener, String rewardName) {
        super(activity);
        this.listener = listener;
        this.rewardName = rewardName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pin);

        TextView title = findViewById(R.id.title);
        final EditText pin = findViewById(R.id.editPin);
        Button send = findViewById(R.id.btnSend);
        ImageView close = findViewById(R.id.imgClose);

        title.setText(rewardName);

        close.setOnClickListener(v -> dismiss());

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty string is refused: a PIN of spaces has a length above zero and is
                // passed on unchanged, with no trimming or digit check.
                String pinText = pin.getText().toString();
                // An empty PIN only shows a toast; the dialog stays open.
                if (pinText.length() > 0) {
                    // The listener runs before dismiss, so it is called while the dialog is still
                    // showing.
                    listener.submitPin(pinText);
                    dismiss();
                } else {
                    Toast.makeText(getContext(), "Isi pin transaksi", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
