/*
 * Lets the user pick a PPOB product, enter a customer ID and a number, and builds a dot-separated
 * command string from them, which goes either to Kirim for sending or to Aksi_Favorite for saving.
 * onCreate parses the product JSON from the "data" extra into index-aligned name and code lists,
 * plus a list of PDAM names for the autocomplete field. The "jdl" title extra sets the command
 * prefix: a title containing "cek tagihan" gives CEK, and any other title gives BYR and also
 * starts a point lookup through loadPoin whenever a product or PDAM is chosen. The spinner
 * listener stores the current code and display name in one-element arrays, and the two button
 * listeners read them later.
 */
package com.jalravo.v2_ppob;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravo.Favorit.Aksi_Favorite;
import com.jalravo.R;
import com.jalravo.database.DatabaseHelper2;
import app.network.ApiClient2;
import com.jalravo.device.DeviceIdProvider;
import com.jalravo.koneksi.Kirim;
import com.jalravo.sms.ActionCodes;
import com.jalravo.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AksiPPOB extends AppCompatActivity {
    /**
     * Product codes in spinner order, with an empty code at index 0 for the placeholder, so a
     * spinner position indexes this list directly.
     */
    ArrayList<String> kodeList = new ArrayList<String>();
    /**
     * Names from every product's pdam array, all in one list; it backs the autocomplete
     * suggestions and the match check run when the field loses focus.
     */
    ArrayList<String> pdamNames = new ArrayList<String>();
    /**
     * Value of the "x" extra; "favorit" hides the send controls and makes openFavorite close this
     * screen.
     */
    String source;
    TextView poinText;
    RelativeLayout poinLayout;
    /**
     * Returns display names with the placeholder first and appends codes to kodeList in the same
     * order, which keeps the two lists aligned by position. Parse errors are swallowed, so a body
     * that cannot be read yields only the placeholder, and a failure partway keeps whatever was
     * added before it.
     */
    private ArrayList<String> parseProducts(String responseBody) {
        ArrayList<String> productNames = new ArrayList<String>();
        productNames.add("Pilih Produk PPOB");
        kodeList.add("");
        try {
            JSONObject object = new JSONObject(responseBody);
            JSONArray productArray = object.getJSONArray("ppob");
            for (int i = 0; i < productArray.length(); i++) {
                JSONObject item = productArray.getJSONObject(i);
                String productName = item.getString("nama");
                String productCode = item.getString("kd");
                // Each product needs a pdam array, which may be empty; if the key is missing,
                // parsing stops at that product.
                JSONArray pdamArray = item.getJSONArray("pdam");
                for (int j = 0; j < pdamArray.length(); j++) {
                    pdamNames.add((String) pdamArray.get(j));
                }
                productNames.add(productName);
                kodeList.add(productCode);
            }
        } catch (JSONException ignored) {
        } catch (Exception ignored) {
        }
        return productNames;
    }

    /**
     * Asks the server for a point value off the main thread and shows it when the reply arrives;
     * every caller first checks that the title does not contain "cek tagihan".
     */
    private void loadPoin(String kode){

        class MemuatPoin extends AsyncTask{

            @Override
            protected void onPreExecute() {
                super.onPreExecute();


            }

            @Override
            protected Object doInBackground(Object[] params) {
                // send request
                DeviceIdProvider deviceIdProvider = new DeviceIdProvider(getApplicationContext());
                String unik = deviceIdProvider.getDeviceId();
                ApiClient2 request = new ApiClient2();
                HashMap<String, String> data = new HashMap<String, String>();
                // The product code is always sent with the BYR prefix, e.g. kode "ABC" is sent as
                // "BYRABC".
                data.put(ActionCodes.PRODUCT_CODE_KEY, "BYR"+params[0]);
                data.put("a", unik);
                data.put("aksi", ActionCodes.ACTION_CHECK_POIN);
                String result = request.request(data, getApplicationContext());
                return result;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);

                JSONObject jSon;
                try {
                    // Expects a reply shaped like {"poin":[{"poin":"..."}]}; any other shape
                    // throws, is ignored, and leaves the point views as they were.
                    jSon = new JSONObject((String)o);
                    JSONArray jArry = jSon.getJSONArray("poin");
                    JSONObject j = jArry.getJSONObject(0);
                    String hasilCekPoin = j.getString("poin");
                    DeviceIdProvider deviceIdProvider = new DeviceIdProvider(getApplicationContext());
                    String statusPoin = deviceIdProvider.getOnlineStatus();
                    // The value is written only when the reward flag is "tampil", and the layout
                    // is shown only when the online status is missing or "online"; the spinner
                    // listener hides the layout again before each new lookup.
                    if (deviceIdProvider.getRewardFlag().equalsIgnoreCase("tampil")) {
                        if (statusPoin==null||statusPoin.equalsIgnoreCase("online")) {
                            poinLayout.setVisibility(View.VISIBLE);
                        }
                        poinText.setText(hasilCekPoin);
                    }

                } catch (JSONException ignored) {
                } catch (Exception ignored) {
                }

            }
        }

        MemuatPoin awal = new MemuatPoin();
        awal.execute(new String[]{kode});
    }

    /**
     * Stores the command without the phone number as a "ppob" transaction stamped with the current
     * time.
     */
    private void saveHistory(String code) {

        DatabaseHelper2 dbHelper = new DatabaseHelper2(getApplicationContext());
        dbHelper.getWritableDatabase();
        dbHelper.insertTransaction(code, "", "ppob", AppUtil.getTimestamp(), "");
    }

    /**
     * Kirim receives the whole command, trimmed, in the "formats" extra.
     */
    private void openKirim(String aksi){
        Intent intent = new Intent(getApplicationContext(), Kirim.class);
        intent.putExtra("formats", aksi.trim());
        startActivity(intent);
    }

    private void openFavorite(String aksi) {
        Intent intent = new Intent(getApplicationContext(), Aksi_Favorite.class);
        intent.putExtra("simpan", aksi);
        startActivity(intent);
        // When opened from favourites, this screen closes so that going back from Aksi_Favorite
        // skips it.
        if(source.equals("favorit")){
            this.finish();
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cek_ppob);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The same "jdl" extra is read again inside the listeners to choose between CEK and BYR.
        String tagihan = getIntent().getExtras().getString("jdl");
        setTitle(tagihan);

        final Button simpan = (Button) findViewById(R.id.simpan);
        final EditText nomer = (EditText) findViewById(R.id.Nomer);
        final EditText id_pel = (EditText) findViewById(R.id.id_pel);
        final Button send = (Button) findViewById(R.id.button1);
        final Spinner pilih = (Spinner) findViewById(R.id.pilihPPOB);
        final AutoCompleteTextView ac = (AutoCompleteTextView) findViewById(R.id.autoComplete);
        poinLayout = (RelativeLayout) findViewById(R.id.R_Poin);
        poinText = (TextView) findViewById(R.id.poin);

        final String productJson = getIntent().getExtras().getString("data");
        new ArrayList<String>();
        final ArrayList<String> result = parseProducts(productJson);

        ArrayAdapter<String> productAdapter =
                new ArrayAdapter<String>(this, R.layout.spinner_row_ppob, result);
        ArrayAdapter<String> pdamAdapter =
                new ArrayAdapter<String>(this, R.layout.spinner_row_ppob, pdamNames);

        ac.setAdapter(pdamAdapter);
        pilih.setAdapter(productAdapter);
        // One-element arrays let the anonymous listeners update the selected code and name; both
        // stay empty until the spinner reports its first selection.
        final String[] kode = {""};
        final String[] select = {""};
        pilih.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                poinLayout.setVisibility(View.GONE);
                select[0] = String.valueOf(parentView.getSelectedItem());
                // For a PDAM product, the code is the autocomplete text before the first "(", so
                // "ABC (Kota X)" gives "ABC "; the lookup is skipped while the field is empty.
                if (kodeList.get(position).equalsIgnoreCase("pdam")) {
                    ac.setVisibility(View.VISIBLE);
                    String jdl = getIntent().getExtras().getString("jdl").toLowerCase();
                    if (!jdl.contains("cek tagihan")) {
                        String pdam = ac.getText().toString();
                        if(pdam.length()>0) {
                            String kodePdam = new StringTokenizer(pdam, "(").nextToken();
                            loadPoin(kodePdam);
                        }
                    }
                }else {
                    String jdl = getIntent().getExtras().getString("jdl").toLowerCase();
                    if (!jdl.contains("cek tagihan")) {
                        loadPoin(kodeList.get(position));
                    }
                    ac.setVisibility(View.GONE);
                }

                // A product whose name contains "gangguan" in any case is flagged as unavailable,
                // and the send listener refuses it.
                if (select[0].toLowerCase().contains("gangguan")) {
                    Toast.makeText(getApplicationContext(), "PRODUK GANGGUAN", Toast.LENGTH_LONG).show();
                    send.setBackgroundResource(R.color.dot_light_screen1);
                } else {
                    send.setBackgroundResource(R.color.btn_logut_bg);
                }
                // The code is stored after the branch above, so send and simpan always use the
                // latest spinner position.
                kode[0] = kodeList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        // Suggestions appear from the first typed character.
        ac.setThreshold(1);
        ac.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus, the typed text is accepted if, after removing spaces and
                // upper-casing both strings, it contains any known PDAM name; e.g. "abc (kota x)"
                // and "ABC (Kota X)" both become "ABC(KOTAX)". If nothing matches, the field is
                // cleared.
                if (!hasFocus) {
                    boolean isContains = false;
                    String pdam = "";
                    for (String pdamName : pdamNames) {
                        String s1 = ac.getText().toString().trim().replace(" ", "").toUpperCase();
                        String s2 = pdamName.toUpperCase().trim().replace(" ", "");
                        if (s1.contains(s2)) {
                            pdam = ac.getText().toString();
                            if(pdam.length()>0) {
                                String kodePdam = new StringTokenizer(pdam, "(").nextToken();

                                String jdl = getIntent().getExtras().getString("jdl").toLowerCase();
                                if (!jdl.contains("cek tagihan")) {
                                    loadPoin(kodePdam);
                                }
                            }
                            isContains = true;
                            break;
                        }
                    }
                    if (!isContains) {
                        ac.setText("");
                        Toast.makeText(getApplicationContext(), "Data Tidak Ditemukan", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        // The "x" extra must be present, since equals is called on it here and in openFavorite.
        source = getIntent().getExtras().getString("x");
        if(source.equals("favorit")) {
            send.setVisibility(View.GONE);
            nomer.setVisibility(View.GONE);
        }
        else{
            simpan.setVisibility(View.VISIBLE);
        }


        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View V) {

                String num = nomer.getText().toString();
                String xx = null;
                String ids = id_pel.getText().toString();
                // xx is the PDAM name prefix for PDAM products and the trimmed product code
                // otherwise.
                if(kode[0].equalsIgnoreCase("pdam")) {
                    String pdam = ac.getText().toString();
                    if(pdam.length()>0) {
                        xx = new StringTokenizer(pdam, "(").nextToken();
                    }
                }
                else
                    xx = kode[0].trim();
                String formatnya;
                String jdl = getIntent().getExtras().getString("jdl").toLowerCase();
                // Every space is removed from the result, e.g. code "ABC" with ID "123 45" under a
                // paying title gives "BYRABC.12345".
                if(jdl.contains("cek tagihan")){
                    String formatnya_awal = "CEK" + xx;
                    formatnya = (formatnya_awal + "." + ids).replace(" ", "").trim();
                }
                else{
                    String formatnya_awal = "BYR" + xx;
                    formatnya = (formatnya_awal + "." + ids).replace(" ", "").trim();
                }
                if (select[0].toLowerCase().contains("gangguan")) {

                    Toast.makeText(getApplicationContext(), "Produk Sedang Gangguan", Toast.LENGTH_SHORT).show();
                    Toast.makeText(getApplicationContext(), "Silahkan Pilih Produk Lain", Toast.LENGTH_SHORT).show();

                } else {
                    try {
                        // Code, customer ID and number must all be non-empty. With an empty PDAM
                        // field xx stays null, the check throws, and the catch shows the second
                        // message.
                        if (xx.length() > 0 && ids.length() > 0 && num.length() > 0) {
                            jdl = getIntent().getExtras().getString("jdl").toLowerCase();
                            if(jdl.contains("cek tagihan")){
                                // Kirim gets the command with the number appended, e.g.
                                // "BYRABC.12345.0812", while history keeps only "BYRABC.12345".
                                openKirim(formatnya+"."+num);
                                saveHistory(formatnya);
                            }
                            else{
                                // pembayaran
                                openKirim(formatnya + "." + num);
                                saveHistory(formatnya);
                            }
                        } else {
                            Toast.makeText(getBaseContext(), "Mohon Data Dilengkapi.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(getBaseContext(), "Mohon Diisi Dengan Lengkap",
                                Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        simpan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View V) {

                // Builds the same command as send but ends it with a trailing dot and no number,
                // e.g. "BYRABC.12345.", so no number is needed to save it as a favourite.
                String num = nomer.getText().toString();
                String xx = null;
                String ids = id_pel.getText().toString();
                if(kode[0].equalsIgnoreCase("pdam")) {
                    String xxxx = ac.getText().toString();
                    if(xxxx.length()>0) {
                        xx = new StringTokenizer(xxxx, "(").nextToken();
                    }
                }
                else
                    xx = kode[0].trim();
                String formatnya;
                String jdl = getIntent().getExtras().getString("jdl").toLowerCase();
                if(jdl.contains("cek tagihan")){
                    String formatnya_awal = "CEK" + xx;
                    formatnya = (formatnya_awal + "." + ids+".").replace(" ", "").trim();
                }
                else{
                    String formatnya_awal = "BYR" + xx;
                    formatnya = (formatnya_awal + "." + ids+".").replace(" ", "").trim();
                }
                try {
                    // Only the code and the customer ID are checked; a null xx ends up in the
                    // catch, as in send.
                    if (xx.length() > 0 && ids.length() > 0 && xx.length() > 0) {
                        openFavorite(formatnya.trim());
                    } else {
                        Toast.makeText(getBaseContext(), "Mohon Data Dilengkapi.",
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getBaseContext(), "Mohon Diisi Dengan Lengkap",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Every options item, including the Up arrow enabled in onCreate, acts as Back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }
}
