/*
 * Shows a screen where the user edits profile name, address and email, and sets the receipt note
 * kept in the session. On creation a background request fetches the profile, fills the three
 * fields, caches the raw response under "akunProfile" and stores the name in the session. Saving
 * sends the three values in another background request; a "sukses" status shows a message and
 * closes the screen. Both requests show a non-cancelable spinner held in one shared field, which
 * dismissProgress closes and clears. A switch decides whether the receipt note is editable or
 * locked and stored.
 */
package com.jalravo.menu_akun;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import androidx.appcompat.app.AppCompatActivity;

import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.UserSessionHelper;

import app.dialog.InfoDialog;

import java.util.HashMap;

import app.network.ApiClient2;

import org.json.JSONArray;
import org.json.JSONObject;

import app.resources2.IdsA;
import app.resources2.IdsC;
import app.resources2.ResourceIds;

public class editProfile extends AppCompatActivity {
    /**
     * Spinner of whichever request started last; set in each onPreExecute and cleared by
     * dismissProgress.
     */
    private ProgressDialog progressDialog;
    /**
     * Filled by the profile load and read by the save button.
     */
    EditText nameField;
    EditText addressField;
    EditText emailField;

    /**
     * Fetches the profile with the session's access values in doInBackground. The response is
     * parsed in onPostExecute, which AsyncTask runs on the main thread, so the fields can be set
     * there.
     */
    private void loadProfile() {
        class ProfileLoadTask extends AsyncTask<String, Integer, String> {

            @Override
            protected String doInBackground(String... voids) {
                UserSessionHelper session = new UserSessionHelper(getApplicationContext());
                String accessKey = session.getAcUpper();
                String fb = session.getFb();
                HashMap<String, String> body = new HashMap<String, String>();
                body.put("a", accessKey);
                body.put("f", fb);
                body.put("aksi", AppConstants.akunProfile);
                ApiClient2 client = new ApiClient2();
                String response = client.request(body, getApplicationContext());
                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    // A response without a "data" array, or any other parse error, is caught below
                    // and leaves the fields unchanged; an empty array also changes nothing.
                    JSONArray res = new JSONObject(result).getJSONArray("data");
                    if (res.length() > 0) {
                        String name = "", address = "", email = "";
                        // Each row overwrites the fields, cache and session name, so the last row
                        // wins; rows named A then B leave B in the name field.
                        for (int i = 0; i < res.length(); i++) {
                            JSONObject row = res.getJSONObject(i);
                            name = row.getString("nama");
                            address = row.getString("alamat");
                            email = row.getString("email");
                            if (name != null || address != null || email != null) {
                                nameField.setText(name);
                                addressField.setText(address);
                                emailField.setText(email);
                                // Caches the whole response text, not just this row, under the
                                // same name saveProfile writes to.
                                CacheFiles.writeFile(getApplicationContext(), result, "akunProfile");
                                UserSessionHelper session = new UserSessionHelper(editProfile.this);
                                session.setSesiNama(name);
                            }
                        }
                    }
                } catch (Exception ex) {
                }
                // Runs after success and after a swallowed error, so the spinner closes in both
                // cases.
                dismissProgress();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Stored in the shared field so that dismissProgress, called from onPostExecute or
                // onDestroy, can close it.
                progressDialog = new ProgressDialog(editProfile.this);
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("loading");
                progressDialog.show();

            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                // Expects two values, done and total; 30 of 120 gives 25 percent.
                float percentageComputed = ((float)values[0].intValue() * 100 / values[1].intValue());
                progressDialog.setProgress((int)percentageComputed);
            }
        }
        ProfileLoadTask task = new ProfileLoadTask();
        task.execute();
    }

    /**
     * Sends the edited fields in the background, passing them through execute as varargs.
     */
    private void saveProfile(String alamat, String nama, String email) {
        class ProfileSaveTask extends AsyncTask<String, Integer, String> {

            @Override
            protected String doInBackground(String... voids) {
                UserSessionHelper session = new UserSessionHelper(getApplicationContext());
                String accessKey = session.getAcUpper();
                String fb = session.getFb();
                HashMap<String, String> body = null;
                ApiClient2 client = null;
                String response = null;
                body = new HashMap<String, String>();
                body.put("a", accessKey);
                body.put("f", fb);
                // arguments arrive as (alamat, nama, email)
                body.put("al", voids[0]);
                body.put("e", voids[2]);
                body.put("n", voids[1]);
                body.put("aksi", AppConstants.ubahProfile);
                client = new ApiClient2();
                response = client.request(body, getApplicationContext());
                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    JSONArray res = new JSONObject(result).getJSONArray("data");
                    if (res.length() > 0) {
                        // The cache is overwritten before the status is checked, so a non-"sukses"
                        // reply with data still replaces the cached profile.
                        CacheFiles.writeFile(getApplicationContext(), result, "akunProfile");
                        // Only the first row's status is read.
                        JSONObject row = res.getJSONObject(0);
                        String status = row.getString("status");
                        // Any other status keeps the screen open with no message; a parse error
                        // shows a short failure message.
                        if (status.equalsIgnoreCase("sukses")) {
                            Toast.makeText(getBaseContext(), "Berhasil simpan", Toast.LENGTH_SHORT).show();
                            // finish only schedules the close, so dismissProgress below still
                            // runs.
                            finish();
                        }
                    }
                } catch (Exception ex) {
                    Toast.makeText(getBaseContext(), "Gagal simpan", Toast.LENGTH_SHORT).show();
                }
                dismissProgress();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(editProfile.this);
                progressDialog.setIndeterminate(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("loading");
                progressDialog.show();

            }
        }
        ProfileSaveTask task = new ProfileSaveTask();
        task.execute(alamat, nama, email);
    }

    /**
     * Closes the current spinner and nulls the field, so a later call from onPostExecute or
     * onDestroy does nothing.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(IdsA.activity_edit_profile);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Edit Keterangan Struk");
        Button submitButton = (Button) findViewById(ResourceIds.btn_save);
        EditText keterangan = (EditText) findViewById(ResourceIds.input_keterangan);
        nameField = (EditText) findViewById(ResourceIds.input_nama);
        addressField = (EditText) findViewById(ResourceIds.input_alamat);
        emailField = (EditText) findViewById(ResourceIds.input_email);
        final SwitchCompat jSwitch = (SwitchCompat) findViewById(ResourceIds.switch_keterangan);
        final UserSessionHelper session = new UserSessionHelper(this);
        RelativeLayout optionalSection = (RelativeLayout) findViewById(ResourceIds.optional_section);
        // The optional section starts hidden, and nothing in this screen makes it visible again.
        optionalSection.setVisibility(View.GONE);
        // The load is asynchronous, so the three fields fill in only when the response arrives;
        // the note setup below does not wait for it.
        loadProfile();
        try {
            // With no stored note the editable flag is forced on, so a first visit starts with an
            // empty, editable note.
            if (session.getKeteranganStruk() == null) {
                session.setKeteranganEditable(true);
            }

            // Editable mode clears the field and checks the switch. The listener is registered
            // only afterwards, so this setChecked does not trigger it.
            if (session.isKeteranganEditable() || session.getKeteranganStruk() == null) {
                keterangan.setText("");
                keterangan.setVisibility(View.VISIBLE);
                jSwitch.setChecked(true);
            } else {
                keterangan.setEnabled(false);
                keterangan.setFocusable(false);
                keterangan.setText(session.getKeteranganStruk());
                keterangan.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            keterangan.setText("");
            keterangan.setVisibility(View.VISIBLE);
            jSwitch.setChecked(true);
        }

        // Checked: the note is editable and cleared; unchecked: the note is locked and stored.
        jSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Shows a closable message: the "on" text after locking the note, and the failure text
            // for any other status.
            private void showInfoDialog(String status) {
                AlertDialog.Builder builder = new AlertDialog.Builder(editProfile.this);
                if (status.equalsIgnoreCase("on")) {
                    builder.setMessage(getResources().getString(IdsC.info_keterangan_on));
                } else {
                    builder.setMessage(getResources().getString(IdsC.info_keterangan_gagal));
                }
                builder.setNegativeButton("TUTUP", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(true);
                builder.show();
            }
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both directions need more than two characters in the note. "abc" passes, while
                // "ab" shows the failure dialog and forces the switch back on.
                if (keterangan.getText().toString().length() > 2) {
                    if (isChecked) {
                        keterangan.setClickable(true);
                        keterangan.setFocusableInTouchMode(true);
                        keterangan.setEnabled(true);
                        keterangan.setFocusable(true);
                        keterangan.setVisibility(View.VISIBLE);
                        // Turning editing on discards both the field text and the stored note.
                        keterangan.setText("");
                        session.setKeteranganEditable(true);
                        session.setKeteranganStruk("");
                        jSwitch.setEnabled(true);
                    } else {
                        keterangan.setEnabled(false);
                        keterangan.setFocusable(false);
                        showInfoDialog("on");
                        keterangan.setVisibility(View.VISIBLE);
                        session.setKeteranganEditable(false);
                        // Turning editing off stores the current text as the receipt note and
                        // keeps the field locked.
                        session.setKeteranganStruk(keterangan.getText().toString());
                        keterangan.setText(keterangan.getText().toString());

                    }
                } else {
                    showInfoDialog("gagal");
                    // If the switch was unchecked, checking it again here calls this listener
                    // again with isChecked true.
                    jSwitch.setChecked(true);
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = nameField.getText().toString();
                String alamat = addressField.getText().toString();
                String email = emailField.getText().toString();
                try {
                    // Only the name is required; an empty address or email is still sent.
                    // Arguments follow the alamat, nama, email order that saveProfile expects.
                    if (name.length() > 0) {
                        saveProfile(alamat, name, email);
                    } else {
                        // A missing name shows an info dialog instead of saving.
                        Dialog dialog = new InfoDialog(editProfile.this, "Mohon data dilengkapi", "Upss");
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.show();
                    }
                }catch (Exception e){
                    // Any exception while reading the fields or starting the save shows this short
                    // message instead.
                    Toast.makeText(getBaseContext(), "Mohon Data Diisi Dengan Benar", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Closes a spinner that is still showing when the activity is destroyed mid-request, so it
        // is not left attached to a finished activity.
        super.onDestroy();
        dismissProgress();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }
}
