/*
 * Shows a dialog for typing a custom amount for one list position and reports the result as a
 * local broadcast with the TRANSFER_SALDO_CUSTOM_NOMINAL action. Each exit that dismisses the
 * dialog sends the "nominal" and "posisi" extras as strings. The close icon and the dismiss button
 * send "0", and the OK button sends the typed digits once they pass its checks. Input that fails a
 * check only shows a centered toast and leaves the dialog open.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import resources.Layouts;
import app.resources2.ResourceIds;

import com.jalravo.utils.AppConstants;
import com.jalravo.utils.ThousandSeparatorWatcher;

public class NominalInputDialog extends Dialog {
    /**
     * Serves as the context for both the toasts and LocalBroadcastManager.
     */
    private Activity activity;
    /**
     * Sent back unchanged as the "posisi" extra of every broadcast.
     */
    int position;

    /**
     * Centers the short toast instead of using its default bottom placement.
     */
    private void showToast(String msg) {
        Toast oToast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
        oToast.setGravity(Gravity.CENTER, 0, 0);
        oToast.show();
    }

    public NominalInputDialog(Activity activity, int position) {
        super(activity);
        this.activity = activity;
        this.position = position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.dialog_nominal_input);

        // Applied after the content view, so the dialog spans the full window width and is only as
        // tall as its layout.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView header = (TextView)findViewById(ResourceIds.text_title);
        EditText nominalInput = findViewById(ResourceIds.input_nominal);
        ImageView close = findViewById(ResourceIds.button_close);
        // Whatever characters the watcher inserts are removed again by the OK handler, which keeps
        // only digits.
        nominalInput.addTextChangedListener(new ThousandSeparatorWatcher(nominalInput));

        RelativeLayout layoutA = (RelativeLayout)findViewById(ResourceIds.layout_input);
        RelativeLayout layoutB = (RelativeLayout)findViewById(ResourceIds.layout_actions);

        // Closing reports a nominal of "0" for this position
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = AppConstants.TRANSFER_SALDO_CUSTOM_NOMINAL;
                Intent intent = new Intent(key);
                intent.putExtra("nominal", "0");
                // Concatenating with an empty string turns the int into text, e.g. 2 becomes "2".
                intent.putExtra("posisi", position + "");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                dismiss();
            }
        });

        Button oke = (Button)findViewById(ResourceIds.button_ok);
        Button dismiss = (Button)findViewById(ResourceIds.button_dismiss);

        // Sends the same "0" broadcast as the close icon before dismissing.
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = AppConstants.TRANSFER_SALDO_CUSTOM_NOMINAL;
                Intent intent = new Intent(key);
                intent.putExtra("nominal", "0");
                intent.putExtra("posisi", position + "");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                dismiss();
            }
        });
        header.setText("Nominal Lain");
        oke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops every non-digit, so "Rp 12.500" becomes "12500".
                String strResult = nominalInput.getText().toString().replaceAll("[^0-9]", "");

                // Requires at least four digits, so "500" has length 3 and falls through to the
                // empty-amount toast below.
                if (strResult.length() > 3) {
                    // Values above 2147483647 make parseInt throw NumberFormatException, which
                    // is caught below and reported with a toast.
                    int temp;
                    try {
                        temp = Integer.parseInt(ThousandSeparatorWatcher.stripSeparators(strResult));
                    } catch (NumberFormatException e) {
                        showToast("Nominal tidak boleh : Rp. " + strResult);
                        return;
                    }
                    // "0000" passes the length check but parses to 0 and gets the toast. The
                    // broadcast carries strResult rather than temp, so "01500" is sent as "01500".
                    if(temp>0) {
                        String key = AppConstants.TRANSFER_SALDO_CUSTOM_NOMINAL;
                        Intent intent = new Intent(key);
                        intent.putExtra("nominal", strResult);
                        intent.putExtra("posisi", position + "");
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                        dismiss();
                    }else{
                        showToast("Nominal tidak boleh : Rp. " + temp );
                    }
                } else {
                    showToast("Nominal tidak boleh kosong");
                }
            }
        });
    }
}
