/*
 * Screen that shows the terms and conditions and takes the transaction PIN to request a pro-level
 * upgrade. loadTerms fills the list from a JSON array stored in the session or, when none is
 * stored, from loadTermsJson (cached file first, bundled asset second). Submitting requires the
 * checkbox ticked and a non-empty PIN; submitUpgrade then runs a background request while a
 * progress dialog, shared through a field and cleared by dismissProgress, blocks the screen. Every
 * entry in the server's "data" array is saved locally through saveNotification, and a "sukses"
 * entry shows a dialog and finishes the screen.
 */
package com.jalravo.menu_akun.upgradePro;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.database.DatabaseHelper;
import app.dialog.MessageDialog3;
import app.network.ApiClient2;
import app.resources2.DrawableRes;
import resources.LayoutRes;
import resources.StringRes;
import app.resources2.ResourceIds;

import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.NonScrollListView;
import com.jalravo.utils.StringHasher;
import com.jalravo.utils.UserSessionHelper;

import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class aksiUpgradePro  extends AppCompatActivity{

    TermsAdapter adapter;
    private NonScrollListView listTerms;
    private ProgressDialog progressDialog;
    LinearLayout layoutContent;
    TextView textTitle, textStatus;
    ImageView imageIcon;

    Button buttonSubmit;
    /**
     * Stored with every saved notification; nothing on this screen changes it from "upgrade".
     */
    String actionType = "upgrade";
    /**
     * Two sources with different shapes: the session value must be a bare JSON array, e.g.
     * ["a","b"] gives two rows, while the fallback text must be an object whose "data" holds a
     * "syaratKetentuan" array. Any failure is swallowed, and the adapter is still set with
     * whatever rows were added, possibly none.
     */
    private void loadTerms(){

        UserSessionHelper session = new UserSessionHelper(aksiUpgradePro.this);
        String terms = session.getSyarat();
        ArrayList items = new ArrayList<String>();
        try {
            if(terms==null){
                JSONObject object = new JSONObject(loadTermsJson());
                JSONObject objData = object.getJSONObject("data");
                JSONArray term = objData.getJSONArray("syaratKetentuan");

                // optString turns non-string elements into their text form instead of failing.
                for(int x=0;x<term.length();x++){
                    String txt = term.optString(x);
                    items.add(txt);
                }
            }else{

                JSONArray terms_ = new JSONArray(terms);
                for(int x=0;x<terms_.length();x++){
                    String txt = terms_.optString(x);
                    items.add(txt);
                }
            }

        }catch (Exception e){

        }

        adapter = new TermsAdapter(this, items);
        listTerms.setAdapter(adapter);
    }
    /**
     * The field is nulled after dismissing, so a second call does nothing.
     */
    private void dismissProgress(){
        if (progressDialog!=null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * getWritableDatabase opens (and if needed creates) the database before the insert. Each row
     * stores the screen title, the server message, fixed labels, the current timestamp and
     * actionType.
     */
    private void saveNotification(String message){
        DatabaseHelper mydb = new DatabaseHelper(getApplicationContext());
        mydb.getWritableDatabase();

        String reportDate = DateUtils.formatDateSpaced();

        mydb.insertTransaction(getTitle().toString(), message, "Customer Services", "Upgrade User Pro", reportDate, "", "Permintaan upgrade menjadi master delaler", actionType, "!favorit, !proses");
    }

    private void submitUpgrade(final String keyLevel){
        class GreetingAsync extends AsyncTask<String, String, String> {

            /**
             * params[0] is the PIN handed to execute() by submitUpgrade.
             */
            private String requestReset(String ...params) {
                UserSessionHelper session = new UserSessionHelper(aksiUpgradePro.this);
                String acut = session.getAcUpper();
                String hpx = session.getHp();



                HashMap<String, String> data = new HashMap<String, String>();
                data.put("a", acut);
                data.put("n", hpx);
                // the PIN is only sent hashed; "kd" ties that hash to the account
                data.put("key", StringHasher.hash(params[0].toLowerCase()).toLowerCase().trim());
                // For account "AB" and PIN hash h (lower-cased and trimmed), "kd" is hash("AB" +
                // h); unlike "key", this outer hash is not lower-cased.
                data.put("kd", StringHasher.hash(acut+StringHasher.hash(params[0].toLowerCase()).toLowerCase().trim()));
                data.put("aksi", AppConstants.updateUserPro);
                ApiClient2 cMk = new ApiClient2();
                return cMk.request(data, getApplicationContext());
            }

            @Override
            protected String doInBackground(String... param) {
                return requestReset(param);
            }


            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);

                // Only the no-internet string is caught here; any other non-JSON reply, such as a
                // timeout message, fails parsing and shows the dialog with code 321.
                if(response.equalsIgnoreCase("no internet connections")){
                    textTitle.setText("Oops");
                    textStatus.setText(getResources().getString(StringRes.message_no_internet));
                    imageIcon.setImageResource(DrawableRes.ic_error);
                    layoutContent.setVisibility(View.VISIBLE);
                }else{
                    try {
                        Dialog alert = null;

                        JSONObject json = new JSONObject(response);
                        // Each entry is saved whatever its status, but only entries whose status
                        // is "sukses" (in any case) show a dialog; other statuses get no on-screen
                        // feedback.
                        JSONArray arrayTrx = json.getJSONArray("data");
                        for (int i = 0; i < arrayTrx.length(); i++) {
                            JSONObject trx = arrayTrx.getJSONObject(i);
                            String status = trx.getString("status");
                            String message = trx.getString("pesan");
                            saveNotification(message);
                            if (status.equalsIgnoreCase("sukses")) {
                                alert = new MessageDialog3(aksiUpgradePro.this, message, status.toUpperCase(), false);
                                alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                alert.setCancelable(false);
                                alert.show();
                                // finish() only marks the screen for closing, so the loop still
                                // processes any later entries.
                                finish();
                            }

                        }

                    } catch (JSONException e) {
                        Dialog alert = new MessageDialog3(aksiUpgradePro.this, "Tidak dapat melakukan upgrade. Error Code : 321", "Gagal", false);
                        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        alert.setCancelable(false);
                        alert.show();
                    }catch (Exception e){
                        Dialog alert = new MessageDialog3(aksiUpgradePro.this, "Tidak dapat melakukan upgrade. Error Code : 322", "Gagal", false);
                        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        alert.setCancelable(false);
                        alert.show();
                    }
                }
                // Runs for every outcome, so the blocking progress dialog never outlives the
                // request.
                dismissProgress();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Non-cancelable so the user cannot act on the screen until the response arrives.
                progressDialog = new ProgressDialog(aksiUpgradePro.this);
                progressDialog.setMessage("loading");
                progressDialog.setCancelable(false);
                progressDialog.show();

            }

        }
        GreetingAsync greetingAsync = new GreetingAsync();
        greetingAsync.execute(keyLevel);
    }


    /**
     * Prefers the cached "syaratKetentuan" file and otherwise reads the bundled asset, taking
     * available() as its full length; if both fail it returns null.
     */
    public String loadTermsJson() {
        String myJson = null;
        String readFile = CacheFiles.readFile(this, "syaratKetentuan");
        if(readFile!=null){
            myJson = readFile;
        }else{
            try {

                InputStream is = getAssets().open("reg_vs_pro.json");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();

                myJson = new String(buffer, "UTF-8");


            } catch (Exception ex) {

            }
        }
        return myJson;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_aksi_upgrade_pro);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setTitle("Syarat dan Ketentuan");

        layoutContent = (LinearLayout)findViewById(ResourceIds.layout_error);
        imageIcon = (ImageView)findViewById(ResourceIds.image_error);
        textTitle = (TextView)findViewById(ResourceIds.text_error_title);
        textStatus = (TextView)findViewById(ResourceIds.text_error_message);
        layoutContent.setVisibility(View.GONE);

        buttonSubmit = (Button)findViewById(ResourceIds.button_submit);
        final EditText txtPin = (EditText)findViewById(ResourceIds.edit_pin);

        final CheckBox chkTerms = (CheckBox)findViewById(ResourceIds.check_terms);

        listTerms = (NonScrollListView)findViewById(ResourceIds.list_terms);

        loadTerms();

        buttonSubmit.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){

                String pin = txtPin.getText().toString();
                // The checkbox is checked first, then the PIN, and each miss shows its own toast.
                if(chkTerms.isChecked()){
                    if(pin.length()>0){
                        submitUpgrade(pin);
                    }else{
                        Toast.makeText(aksiUpgradePro.this, "isi pin transaksi", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(aksiUpgradePro.this, "Check syarat dan ketentuan", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Every menu item, including the Up arrow, acts as Back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }
}
