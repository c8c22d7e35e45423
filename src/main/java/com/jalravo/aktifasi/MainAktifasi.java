/*
 * Collects an agent code and phone number. If the network is up and the terms box is checked, it
 * posts them with device, SIM, operator and account identifiers to the server through ApiClient2
 * as an insert_token action. The request runs in a local AsyncTask whose progress dialog is opened
 * in onPreExecute and closed in handleResult. A success reply resets the SessionStore with the
 * device id and activation time and opens TokenVerifyFragment for SMS verification; other replies
 * end in a toast or dialog. onCreate must run first, since onClick reads the views it binds, and
 * Back leads to the home screen.
 */
package com.jalravo.aktifasi;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import androidx.fragment.app.FragmentActivity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.network.ApiClient2;
import com.jalravo.utils.NetworkChecker;
import com.jalravo.R;
import com.jalravo.SessionStore;
import com.jalravo.a.Pendaftaran_member;
import com.jalravo.pendaftaran.bantuan_login;
import app.dialog.CustomerServiceDialog;
import com.jalravo.koneksi.NotifyService;
import com.jalravo.pendaftaran.TokenVerifyFragment;
import com.jalravo.term_condition.MainTerm;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class MainAktifasi extends FragmentActivity implements View.OnClickListener {
    /**
     * Compared by reference in onClick to pick the action, so each must be the instance bound in
     * onCreate.
     */
    private Button submitButton, registerButtonPrimary, registerButtonSecondary, helpButton;
    /**
     * Assigned only after a success reply, when it is cleared and refilled.
     */
    SessionStore session;
    private CheckBox termsCheckBox;
    private TextView termsText;
    private EditText usernameField, phoneField;
    /**
     * Shared by the task: opened in onPreExecute on the UI thread and dismissed first thing in
     * handleResult.
     */
    ProgressDialog progressDialog;

    /**
     * Parameters are final so handleResult can still read them; they are also passed to execute in
     * the order the task reads them as params[0] to params[3].
     */
    private void submitActivation(final String username, final String phone, final String date, final String deviceId) {
        class InsertTokenTask extends AsyncTask<String, Void, String> {
            /**
             * Runs on the background thread; each identifier starts from a placeholder that is
             * kept whenever its lookup throws, so a failed lookup does not stop the request.
             */
            private String sendInsertToken(final String... params) {
                String operator = "operator";
                try {
                    // Every character other than letters, digits and spaces is removed; the empty
                    // catch leaves the placeholder in place.
                    operator = ((TelephonyManager) null).getNetworkOperatorName().replaceAll("[^A-Za-z0-9 ]", "");
                } catch (Exception e) {
                }
                String operator2 = "operator2";
                try {
                    operator2 = ((TelephonyManager) null).getSimOperatorName().replaceAll("[^A-Za-z0-9 ]", "");
                } catch (Exception e) {
                }
                String simserial = "simid";
                try {
                    simserial = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber().replaceAll("[^A-Za-z0-9 ]", "");
                } catch (Exception e) {
                }
                String nohp = "Nomorhp";
                try {
                    // Unlike the other fields, this keeps only digits and dots: +62 812-345
                    // becomes 62812345.
                    nohp = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number().replaceAll("[^\\d.]", "");
                } catch (Exception e) {
                }
                String gmail = "gmail";
                try {

                    AccountManager am = (AccountManager) getSystemService(ACCOUNT_SERVICE);
                    // Without GET_ACCOUNTS the value becomes Need Permission; with it, the first
                    // account of type com.google supplies its name and the loop stops, and if none
                    // matches the gmail placeholder stays.
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                        for (Account a : am.getAccounts()) {
                            if (a.type.equalsIgnoreCase("com.google")) {
                                gmail = a.name;
                                break;
                            }
                        }
                    } else {
                        gmail = "Need Permission";
                    }

                } catch (Exception e) {
                }

                // UTF-8 is a charset every Java platform must support, so the fallback to the
                // default-charset bytes of mail only covers the checked exception.
                byte[] gmailBytes = null;
                try {
                    gmailBytes = gmail.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    gmailBytes = "mail".getBytes();
                }
                // Base64 DEFAULT can add line breaks and '=' padding. The next
                // replaceAll drops those along with '+' and '/', so the server gets only
                // alphanumerics.
                String mail = Base64.encodeToString(gmailBytes, Base64.DEFAULT);
                // Short keys map as: us username, nm phone, tgl formatted time, sa device id, plus
                // device serial, encoded account, SIM serial, both operator names and line number.
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("us", params[0]);
                data.put("nm", params[1]);
                // Build.SERIAL is cleaned with the same letters-digits-spaces filter as the other
                // identifiers.
                data.put("sr", Build.SERIAL.toString().replaceAll("[^A-Za-z0-9 ]", ""));
                data.put("mail", mail.replaceAll("[^A-Za-z0-9 ]", ""));
                data.put("sim", simserial);
                data.put("op1", operator);
                data.put("op2", operator2);
                data.put("hp", nohp);
                data.put("tgl", params[2]);
                data.put("sa", params[3]);
                data.put("aksi", "insert_token");

                // Returns the server reply as a string, which becomes the argument of
                // onPostExecute.
                return new ApiClient2().request(data, getApplicationContext());
            }

            @Override
            protected String doInBackground(String... strings) {
                return sendInsertToken(strings);
            }

            @Override
            protected void onPostExecute(String result) {
                handleResult(result);
            }

            protected void onPreExecute() {
                super.onPreExecute();
                // Not cancelable by touch or Back, so the form cannot be resubmitted until
                // handleResult dismisses it.
                progressDialog = ProgressDialog.show(MainAktifasi.this, "", "Sinkronisasi Data", false, false);
            }

            protected void handleResult(final String result) {
                super.onPostExecute(result);
                progressDialog.dismiss();
                // Replies are matched case-insensitively: success, salah and gagal each have their
                // own branch, and any other text is shown verbatim in a dialog.
                if (result.equalsIgnoreCase("success")) {
                    session = new SessionStore(getApplicationContext());
                    try {
                        // A failure while clearing is ignored so the new device id and time are
                        // still saved.
                        session.clear();
                    } catch (Exception e) {
                    }
                    // Stores the cleaned device id and the b/a-encoded activation time built in
                    // onClick.
                    session.save(deviceId, date);
                    // username was already trimmed in onClick; the code entry is shown as a dialog
                    // fragment tagged token, using the static gcmToken field of
                    // TokenVerifyFragment.
                    TokenVerifyFragment.newInstance(MainAktifasi.this, TokenVerifyFragment.gcmToken, username.trim(), phone, "sms")
                            .show(getSupportFragmentManager(), "token");

                } else if (result.equalsIgnoreCase("salah")) {
                    Toast.makeText(getApplicationContext(), "Kode agen atau nomor tidak valid", Toast.LENGTH_LONG).show();
                } else if (result.equalsIgnoreCase("gagal")) {
                    Toast.makeText(getApplicationContext(), "Tidak dapat melanjutkan, silahkan klik menu bantuan", Toast.LENGTH_LONG).show();
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainAktifasi.this);
                    alertDialog.setTitle("Gagal");
                    alertDialog.setMessage(result);
                    alertDialog.setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // Showing Alert Message
                    alertDialog.show();

                }
            }

        }
        new InsertTokenTask().execute(username, phone, date, deviceId);
    }

    /**
     * Requests, under request code 1, only those of READ_SMS and GET_ACCOUNTS not yet granted;
     * when both are granted no prompt appears.
     */
    private void checkAndRequestPermissions() {
        String[] perm = {android.Manifest.permission.READ_SMS, android.Manifest.permission.GET_ACCOUNTS};
        List<String> listPermissionNeeded = new ArrayList<>();
        for (String p : perm) {
            int result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionNeeded.add(p);
            }
        }

        if (!listPermissionNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionNeeded.toArray(new String[listPermissionNeeded.size()]), 1);
        }

    }


    public void hideKeyboard() {
        // Check if no view has focus:
        InputMethodManager inputManager = (InputMethodManager) this
                .getSystemService(INPUT_METHOD_SERVICE);

        // Nothing to hide when no view has focus; otherwise the focused view's window token is
        // passed to the input method manager.
        if (this.getCurrentFocus() != null) {

            inputManager.hideSoftInputFromWindow((null == this.getCurrentFocus()) ? null : this
                    .getCurrentFocus().getApplicationWindowToken(), 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_aktifasi);

        // Stops NotifyService before activation; any exception from stopping it is swallowed.
        try {
            stopService(new Intent(getApplicationContext(), NotifyService.class));
        } catch (Exception e) {}

        // Runtime permission prompts exist only from Android 6.0 (M); older versions grant
        // permissions at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermissions();
        }
        submitButton = (Button) findViewById(R.id.proses);
        LinearLayout bantuan = (LinearLayout) findViewById(R.id.bantuan);
        bantuan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(),
                        bantuan_login.class);

                startActivity(i);
            }
        });

        LinearLayout lupakodeAgenButton = (LinearLayout) findViewById(R.id.lupakodeagen);
        // Shows a customer service dialog with a fixed title and message instead of starting
        // another screen.
        lupakodeAgenButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CustomerServiceDialog dialog = new CustomerServiceDialog(MainAktifasi.this, "Lupa Kode Agen", "Hubungi customer service untuk mendapatkan kode agen anda.", false);
                dialog.show();
            }
        });

        registerButtonPrimary = (Button) findViewById(R.id.buttondaftar1);
        registerButtonSecondary = (Button) findViewById(R.id.buttondaftar2);
        helpButton = (Button) findViewById(R.id.hlp);
        termsCheckBox = (CheckBox) findViewById(R.id.checkBox);
        termsText = (TextView) findViewById(R.id.term);

        // Five views share this activity as listener and onClick tells them apart by reference.
        submitButton.setOnClickListener(this);
        termsText.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        registerButtonSecondary.setOnClickListener(this);
        registerButtonPrimary.setOnClickListener(this);

        usernameField = (EditText) findViewById(R.id.user);
        phoneField = (EditText) findViewById(R.id.no);
        usernameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // When the field loses focus and has no t in any case, utd is prefixed: 12345
                // becomes utd12345. The prefix itself contains t, so a later focus loss leaves it
                // alone; an empty field becomes utd.
                if (!hasFocus && !usernameField.getText().toString().toLowerCase().contains("t")) {
                    String kodeagen = usernameField.getText().toString().trim();
                    usernameField.setText("utd" + kodeagen);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            NetworkChecker networkChecker = new NetworkChecker(this);
            // Without a connection no input is read and only the Koneksi Gagal dialog appears.
            if (networkChecker.isConnected()) {
                String username = usernameField.getText().toString().trim();
                String phone = phoneField.getText().toString().trim();
                Calendar c = Calendar.getInstance();
                // Time is always formatted in Asia/Jakarta, whatever the device's zone.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                df.setTimeZone(TimeZone.getTimeZone("Asia/Jakarta"));
                String waktuaktifasi = df.format(c.getTime());
                // Each - becomes b and each : becomes a, so the pattern yyyy-MM-dd HH:mm:ss yields
                // yyyybMMbdd HHammass; the space is kept.
                String formatted = waktuaktifasi.replace("-", "b").replace(":", "a");
                String deviceId = "Mobile";
                try {
                    // getDeviceId is cleaned to letters, digits and spaces; the placeholder Mobile
                    // stays if the call throws.
                    deviceId = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId().replaceAll("[^A-Za-z0-9 ]", "");
                } catch (Exception e) {
                }


                // If either field is empty the click silently does nothing besides hiding the
                // keyboard.
                if (username.length() > 0 && phone.length() > 0) {
                    if (termsCheckBox.isChecked()) {
                        // Proceed with activation if input is valid and terms are agreed to
                        submitActivation(username, phone, formatted, deviceId);
                    } else {
                        Toast.makeText(getApplicationContext(), "Check Term and Condition untuk melanjutkan", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("Koneksi Gagal");
                alertDialog.setMessage("Mohon cek koneksi iternet anda");
                alertDialog.setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }

                });
                // Showing Alert Message
                alertDialog.show();

            }

        } else if (v == helpButton) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://apps.example"));
            startActivity(intent);
        } else if (v == registerButtonSecondary || v == registerButtonPrimary) {
            // finish closes this screen so Back from registration does not return here.
            startActivity(new Intent(getApplicationContext(), Pendaftaran_member.class));
            finish();
        } else if (v == termsText) {
            startActivity(new Intent(getApplicationContext(), MainTerm.class));
        } else {
            // Fallback for any other view sent to this listener.
            Toast.makeText(this, "Upss Terjadi Kesalahan", Toast.LENGTH_LONG).show();
        }
        // Runs after every branch, including the failed-network and navigation ones.
        hideKeyboard();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // No action is taken on the outcome; sendInsertToken checks GET_ACCOUNTS again at
                // send time and uses a placeholder when it is missing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rv = false;
        // Same Back handling as LupaKodeAgen: super is skipped, so the activity is not finished by
        // this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        } else {
            rv = super.onKeyDown(keyCode, event);
        }
        return rv;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item runs the default onBackPressed, which, unlike the hardware Back key
        // handled above, is not redirected to home.
        onBackPressed();
        return true;
    }
}
