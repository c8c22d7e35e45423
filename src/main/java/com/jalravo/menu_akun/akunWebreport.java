/*
 * Registers a webreport account. The user enters a webreport ID, prefilled from the session phone
 * number, and an account number, and submitting sends the combined "idweb*" command to the kirim
 * activity. A switch controls whether the account number is stored in the session and locked, and
 * tapping the banner opens the webreport site in a browser. On every layout pass the visible
 * window frame is checked, and the banner is hidden while the soft keyboard takes up much of the
 * screen.
 */
package com.jalravo.menu_akun;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import app.dialog.InfoDialog;

import com.jalravo.R;
import com.jalravo.kirim;
import com.jalravo.utils.UserSessionHelper;

public class akunWebreport extends AppCompatActivity {
    /**
     * Hands the command string to kirim under the "formats" extra.
     */
    private void openKirim(String format) {
        Intent intent = new Intent(getApplicationContext(), kirim.class);
        intent.putExtra("formats", format);
        startActivity(intent);
    }

    Button submitButton;
    EditText accountInput;
    EditText webreportInput;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_akun_webreport);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Registrasi Webreport");


        submitButton = (Button) findViewById(R.id.btnSend);
        accountInput = (EditText) findViewById(R.id.etPermata);
        webreportInput = (EditText) findViewById(R.id.etWeb);

        final UserSessionHelper sessionHelper = new UserSessionHelper(this);

        if (sessionHelper.getHp() != null) {
            webreportInput.setText(sessionHelper.getHp());
            webreportInput.setSelection(webreportInput.getText().toString().length());
        }

        final RelativeLayout bannerView = (RelativeLayout)findViewById(R.id.iklanSpajak);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String permata = accountInput.getText().toString();
                String web = webreportInput.getText().toString();
                // For web "0812" and account "ABC" the command becomes "idweb*0812*ABC". It is
                // sent only when both fields are non-empty; otherwise an info dialog asks for
                // complete data.
                String format = "idweb*" + web;
                try {
                    if (permata.length() > 0 && web.length() > 0) {
                        format += "*" + permata;
                        openKirim(format);
                    } else {
                        Dialog d = new InfoDialog(akunWebreport.this, "Mohon data dilengkapi", "Upss");
                        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        d.show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getBaseContext(), "Mohon Data Diisi Dengan Benar", Toast.LENGTH_SHORT).show();
                }
            }
        });

        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://webreport.example"));
                startActivity(browserIntent);
            }
        });

        final SwitchCompat switchView = (SwitchCompat) findViewById(R.id.soft_opt_status_switch);

        final View rootView = findViewById(android.R.id.content).getRootView();
        // Runs on every global layout change of the root view.
        rootView.findViewById(android.R.id.content).getRootView().getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        rootView.getWindowVisibleDisplayFrame(r);

                        int screenHeight = rootView.getRootView().getHeight();
                        // The gap between the visible frame's bottom and the root height is taken
                        // as the keyboard height. With a 2000 px root and a frame ending at 1500,
                        // 500 exceeds 15% (300), so the banner is hidden.
                        double keypadHeight = screenHeight - r.bottom;

                        // hide the banner while the soft keyboard takes up the screen
                        if (keypadHeight > screenHeight * 0.15) {
                            bannerView.setVisibility(View.GONE);
                        } else {
                            bannerView.setVisibility(View.VISIBLE);
                        }
                    }
                });

        try {
            // With no saved account number the status flag is reset to true, and the field opens
            // empty and editable.
            if (sessionHelper.getEnip() == null) {
                sessionHelper.setEnipStatus(true);
            }

            // The field is locked and filled only when the flag is false and an account number is
            // saved. Every other case, including an exception from the session helper, clears the
            // field and checks the switch.
            if (!sessionHelper.isEnipAplikasi() && sessionHelper.getEnip() != null) {
                accountInput.setEnabled(false);
                accountInput.setFocusable(false);
                accountInput.setText(sessionHelper.getEnip());
                accountInput.setVisibility(View.VISIBLE);
            } else {
                accountInput.setText("");
                accountInput.setVisibility(View.VISIBLE);
                switchView.setChecked(true);
            }
        } catch (Exception e) {
            accountInput.setText("");
            accountInput.setVisibility(View.VISIBLE);
            switchView.setChecked(true);
        }

        // Attached after the initial setChecked calls above, so setting up the starting state does
        // not trigger it.
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Any status other than "on" shows the off message.
            private void showStatusDialog(String status) {
                AlertDialog.Builder builder = new AlertDialog.Builder(akunWebreport.this);
                String message = "";
                if (status.equalsIgnoreCase("on")){
                    message = getResources().getString(R.string.message_enip_on);
                }
                else {
                    message = getResources().getString(R.string.message_enip_off);
                }
                builder.setMessage(message);
                builder.setNegativeButton("TUTUP", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int whichButton) {
                        d.dismiss();
                    }
                });

                builder.setCancelable(true);
                builder.show();
            }
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changes apply only when the field holds more than two characters; otherwise the
                // off message is shown and the switch is forced back to checked.
                if(accountInput.getText().toString().length() > 2) {
                    // Checking unlocks and clears the field, then stores an empty account number
                    // with the flag set to true.
                    if (isChecked) {
                        accountInput.setClickable(true);
                        accountInput.setFocusableInTouchMode(true);
                        accountInput.setEnabled(true);
                        accountInput.setFocusable(true);
                        accountInput.setVisibility(View.VISIBLE);
                        accountInput.setText("");
                        sessionHelper.setEnipStatus(true);
                        sessionHelper.saveEnip("");
                        switchView.setEnabled(true);
                    } else {
                        // Unchecking locks the field and saves its current text as the account
                        // number with the flag set to false, which is the state onCreate later
                        // restores as a locked, filled field.
                        accountInput.setEnabled(false);
                        accountInput.setFocusable(false);
                        showStatusDialog("on");
                        accountInput.setVisibility(View.VISIBLE);
                        sessionHelper.setEnipStatus(false);
                        sessionHelper.saveEnip(accountInput.getText().toString());
                        accountInput.setText(accountInput.getText().toString());
                    }
                } else {
                    showStatusDialog("gagal");
                    switchView.setChecked(true);
                }
            }
        });

    }


    /**
     * Any menu item goes back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        onBackPressed();
        return true;
    }
}
