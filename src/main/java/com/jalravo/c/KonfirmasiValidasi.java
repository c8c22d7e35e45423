/*
 * Acts as a lock screen that guards the app with a key code kept in the dbuser table. On creation
 * it loads session values into static fields. If the stored password is still 1234, it hides the
 * login layout and opens a setup dialog where the user chooses a new code or turns the lock off.
 * Both dialog paths end in proceedAfterLogin, which starts background services and moves on to
 * MainActivity2 or the activation screen. A correct code at the login button goes straight to
 * MainActivity2 through openMainActivity. The dbHelper and database fields are shared by onCreate,
 * the dialog and onDestroy, and the dialog replaces them with a fresh connection.
 */
package com.jalravo.c;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravo.MainActivity2;
import com.jalravo.PusatInformasiNew.ServiceIDNew;
import com.jalravo.R;
import com.jalravo.aktifasi.MainAktifasi;
import app.database.UserDatabase;
import com.jalravo.helper.AppSettings;
import app.database.DatabaseHelper2;
import com.jalravo.utils.NetworkChecker;
import com.jalravo.SessionStore;
import com.jalravo.f.Service_sync_favorit_get;
import com.jalravo.gsm.ServiceGSM;
import com.jalravo.koneksi.NotifyService;
import com.jalravo.term_condition.ServiceTransfer;

import java.util.HashMap;

public class KonfirmasiValidasi extends Activity {

    SessionStore session;
    public static String server, franchiseCode, accountCode;

    Button loginButton;
    EditText passwordField;
    DatabaseHelper2 dbHelper;
    SQLiteDatabase database;
    String origin;
    AppSettings config;
    UserDatabase passwordChecker;
    LinearLayout layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.main_validasi);

        try
        {
            // Any failure here, such as an intent with no extras or no "asal" value, is swallowed
            // and creation continues. When the origin is "menu", goHome brings the home screen
            // forward, but this activity still finishes setting itself up.
            Bundle extras =getIntent().getExtras();
            origin=extras.getString("asal");
            if (origin.equals("menu")) {
                goHome();
            }
        }
        catch(Exception e){}

        config = new AppSettings(this);
        session = new SessionStore(getApplicationContext());
        // The static fields are refilled from the session keys "ac", "fr" and "server" on every
        // creation. proceedAfterLogin reads accountCode to choose the next screen.
        HashMap<String, String> userDetails = session.getUserDetails();
        accountCode = userDetails.get("ac");
        franchiseCode = userDetails.get("fr");
        server = userDetails.get("server");
        passwordField = (EditText) findViewById(R.id.et_pw);
        loginButton = (Button) findViewById(R.id.btn_login);
        layout = (LinearLayout) findViewById(R.id.layout);
        passwordChecker = new UserDatabase(this);
        // This opened checker is what the login button's checkLogin call uses.
        passwordChecker.open();
        dbHelper = new DatabaseHelper2(this);
        // This is the connection that showPasswordSetupDialog later closes and replaces.
        database = dbHelper.getWritableDatabase();
        HashMap<String, String> data = new HashMap<String, String>();
        Cursor cursor ;
        // Each row overwrites the "password" entry with column index 3, so only the last row's
        // value is compared. With an empty table nothing is checked and the login layout stays
        // visible.
        cursor = database.rawQuery("SELECT * FROM dbuser", null);
        if (cursor.moveToFirst()) {
            do {
                data.put("password", cursor.getString(3));
            } while (cursor.moveToNext());
            // The value 1234 marks a code that was never set: the login form is hidden and the
            // user must set a code or skip.
            if(data.get("password") .equals("1234") ){
                showPasswordSetupDialog();
                layout.setVisibility(View.INVISIBLE);
            }
        }
        cursor.close();
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
                String password = passwordField.getText().toString();
                // The username is fixed, so the length test only rejects an empty password. If
                // checkLogin throws, the user sees "Apps Error" rather than the wrong-key message.
                String usernamee = "united";

                if (usernamee.length() > 0 && password.length() > 0) {
                    try {
                        Boolean hasil = passwordChecker.checkLogin(usernamee, password);
                        if (hasil) {
                            openMainActivity();
                        } else {
                            Toast.makeText(KonfirmasiValidasi.this, "Kunci Salah", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(KonfirmasiValidasi.this, "Apps Error", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(KonfirmasiValidasi.this, "Password kosong", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the helper held at destroy time, which is the one made in showPasswordSetupDialog
        // if that dialog ran.
        dbHelper.close();
    }

    private void openMainActivity() {
        try {
            // A failure to start the notification service is ignored, so the user still reaches
            // the main screen.
            startService(new Intent(getBaseContext(), NotifyService.class));
        } catch (Exception e) {
        }
        Intent i = new Intent(this, MainActivity2.class);
        startActivity(i);
        // finish removes the lock screen from the back stack, so pressing back in MainActivity2
        // does not return here.
        finish();
    }
    /**
     * With no connection the services are left alone and the main screen opens, as an unlock does.
     */
    private void proceedAfterLogin() {
        showToast("Mohon Tunggu...");
        // The loading layout replaces the content. Every branch below then leaves for another
        // activity, so nothing restores the previous layout.
        setContentView(R.layout.loading);
        NetworkChecker networkChecker = new NetworkChecker(KonfirmasiValidasi.this);
        Boolean isConnected = networkChecker.isConnected();
        if (isConnected) {

            // Without an account code the user goes to activation instead of starting the
            // services.
            if (KonfirmasiValidasi.accountCode != null) {
                try {
                    // NotifyService is stopped here and started again by openMainActivity at the
                    // end of this branch, so it restarts after the broadcast and the other
                    // services.
                    stopService(new Intent(getApplicationContext(), NotifyService.class));
                } catch (Exception e) {
                }
                try {
                    Intent intent = new Intent();
                    intent.setAction("com.jalravo.koneksi.MyBroadcastReceiver");
                    sendBroadcast(intent);
                } catch (Exception e) {
                }
                // Each start is wrapped on its own, so one failing service does not keep the next
                // from starting.
                try {
                    startService(new Intent(getBaseContext(), ServiceTransfer.class));
                } catch (Exception e) {
                }
                try {
                    startService(new Intent(getBaseContext(), Service_sync_favorit_get.class));
                } catch (Exception e) {
                }
                try {
                    startService(new Intent(getBaseContext(), ServiceIDNew.class));
                } catch (Exception e) {
                }
                try {
                    startService(new Intent(getBaseContext(), ServiceGSM.class));
                } catch (Exception e) {
                }
                openMainActivity();

            } else {
                // Without an account code no services are started, and this screen is finished
                // after opening activation.
                Intent a = new Intent(KonfirmasiValidasi.this, MainAktifasi.class);

                startActivity(a);
                finish();
            }
        } else {
            openMainActivity();
        }

    }

    private void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }


    private void goHome() {
        // ACTION_MAIN with CATEGORY_HOME brings up the device home screen. This activity is not
        // finished and stays in its task.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }


    public static boolean hasTripleRepeat(String input) {
        // Splitting on the empty pattern yields the characters as separate strings. Three equal
        // neighbours anywhere, as in "a777b", give true, and input shorter than three characters
        // gives false.
        String[] s = input.split("");
        boolean status = false;
        int a;
        for (a = 0; a < s.length - 2; a++) {
            if (s[a].equals(s[a + 1]) && s[a + 1].equals(s[a + 2])) {
                status = true;
                break;
            }
        }

        return status;
    }

    public static boolean hasAscendingSequence(String input) {
        // input harus terdiri dari digit numerik
        boolean status = true;

        // Windows start at index 0, and the last start is length-3. For "246789" (six digits)
        // starts 0 to 3 are checked, and 6,7,8 at start 2 returns true.
        for (int a = 0; a + 2 < input.length(); a++) {
            int previousDigit = Integer.parseInt(input.substring(a, a + 1));
            int nextDigit = Integer.parseInt(input.substring(a + 1, a + 2));
            int nextNextDigit = Integer.parseInt(input.substring(a + 2, a + 3));
            if (previousDigit + 1 == nextDigit && nextDigit + 1 == nextNextDigit) {
                // status is still true at this point, so the first rising run of three digits
                // returns true. A falling run such as 9,8,7 does not count. A non-digit in a
                // checked window makes parseInt throw NumberFormatException.
                return status;
            }
        }

        status = false;
        return status;
    }


    public void showPasswordSetupDialog() {
        // Closing and reopening the helper points database at a fresh connection for this dialog's
        // updates. Every retry that calls this method again repeats the swap.
        dbHelper.close();
        dbHelper = new DatabaseHelper2(this);
        database = dbHelper.getWritableDatabase();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custom_dialog, null);
        builder.setView(dialogView);

        final EditText edit1 = (EditText) dialogView.findViewById(R.id.edit1);
        final EditText newPassword = (EditText) dialogView.findViewById(R.id.edit2);
        final EditText confirmPassword = (EditText) dialogView.findViewById(R.id.edit3);
        TextView label = (TextView) dialogView.findViewById(R.id.edit4);
        Button button = (Button) dialogView.findViewById(R.id.button);
        // The layout's first field, its label and its own button are hidden. Only the new and
        // confirm fields are used, and the dialog's OK and SKIP buttons do the work.
        label.setVisibility(View.GONE);
        edit1.setVisibility(View.GONE);
        button.setVisibility(View.GONE);

        builder.setTitle("Pengaturan Kode Kunci");
        builder.setMessage("Masukkan Kode Kunci App Anda. Minimal 6 Karakter");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String newPass = newPassword.getText().toString();
                String konfir = confirmPassword.getText().toString();

                // Empty or mismatched entries bring up a new dialog. The builder's buttons close
                // the current dialog on click, so each retry shows a fresh one.
                if (newPass.equals(konfir) && konfir.length() > 0) {
                    HashMap<String, String> data = new HashMap<String, String>();
                    Cursor x;
                    x = database.rawQuery("SELECT * FROM dbuser", null);
                    if (x.moveToFirst()) {
                        do {
                            data.put("password", x.getString(3));

                        } while (x.moveToNext());
                        // The table is read again, and a new code is accepted only while the
                        // stored value is still 1234; otherwise "Mohon ulangi lagi" is shown and
                        // the dialog reopens.
                        if (data.get("password").equals("1234")) {
                            // Patterns are checked before length, and the ascending check runs
                            // only when there is no triple repeat. "112233" passes: no three equal
                            // in a row, no rising run (1,1,2; 1,2,2; 2,2,3; 2,3,3), and 6 > 5.
                            // "123456" fails the ascending check.
                            if(!hasTripleRepeat(konfir) && !hasAscendingSequence(konfir)) {
                                if (konfir.length() > 5) {
                                    ContentValues k = new ContentValues();
                                    // The trimmed code is stored, although the checks above ran on
                                    // the untrimmed text.
                                    k.put("password", konfir.trim());
                                    String crud = "1";
                                    // The where clause "1 = 1" matches every row, so all rows of
                                    // dbuser get the new password.
                                    database.update("dbuser", k, crud + " = 1", null);
                                    showToast("Setting kode kunci berhasil");
                                    session.setMode("online");
                                    proceedAfterLogin();
                                    dialog.dismiss();
                                } else {
                                    showToast("Gagal Minimal 6 Karakter");
                                    showPasswordSetupDialog();
                                }
                            }else {showToast("Karakter tidak boleh berulang dan urut"); showPasswordSetupDialog();}
                        } else {
                            showToast("Mohon ulangi lagi");
                            showPasswordSetupDialog();
                        }
                    }
                    x.close();
                } else {
                    // Inform the user that the new passwords do not match
                    showToast("Kode kunci baru tidak cocok");
                    showPasswordSetupDialog();
                }
            }
        });
        builder.setNegativeButton("SKIP", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ContentValues k = new ContentValues();
                // Skipping writes status 0 to every row but leaves the password at 1234, so
                // onCreate shows this dialog again on the next launch.
                k.put("status", "0");
                String crud = "1";
                database.update("dbuser", k, crud + " = 1", null);
                showToast("Kunci app OFF");
                dialog.dismiss();
                proceedAfterLogin();
            }
        });

        AlertDialog alertDialog = builder.create();
        // The dialog is not cancelable, so back or an outside tap cannot close it; the user must
        // pick OK or SKIP.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean keyDown = false;
        // The back key opens a confirmation list instead of passing to super, and the method
        // returns false for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder build = new AlertDialog.Builder(this);
            build.setTitle("Anda Yakin Akan Keluar ?");
            final CharSequence[] item = new CharSequence[] {"Ya","Tidak"};
            build.setItems(item, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch(which)
                    {
                        // "Ya" brings the home screen forward without finishing this activity;
                        // "Tidak" only closes the list.
                        case 0 : goHome();break;
                        case 1 : break;
                    }
                }
            });
            AlertDialog a = build.create();
            a.show();
        } else {
            keyDown = super.onKeyDown(keyCode, event);
        }
        return keyDown;
    }
}
