/*
 * Lets the user buy a prepaid PLN token, check a meter, or save a purchase as a favorite. It does
 * this by building dot-separated command strings and handing them to Kirim or Aksi_Favorite.
 * onCreate reads the price and nominal lists from the last row of the local PLN table, fills the
 * nominal spinner and picks a layout from the "x" and "id" extras. Each spinner selection stores
 * productCode, shows the matching price and starts a background points lookup whose reply may
 * reveal the points row. The buttons read productCode and the text fields when tapped, and
 * purchases and checks are also written to the transaction history.
 */
package com.jalravo.PLN;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.network.ApiClient2;
import com.jalravo.Favorit.Aksi_Favorite;
import com.jalravo.R;
import com.jalravo.database.DatabaseHelper2;
import com.jalravo.database.GsmDatabase;
import com.jalravo.device.DeviceIdProvider;
import com.jalravo.koneksi.Kirim;
import com.jalravo.util.AppUtil;
import com.jalravo.sms.ActionCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Prabayar_PLN extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    Button btnBayar, btnPickContact, btnCek, btnSimpan, btnCekHarga;
    RelativeLayout layoutHarga,layoutPoin, layoutNominal, layoutNo;
    Spinner spinNominal;
    EditText etNomorHp, etNomorRek, etNomorId;
    String productCode, source;
    TextView tvHarga, tvPoin, tvPenjelasan;
    GsmDatabase produkStore;
    /**
     * Name of the private SQLite database and table that loadPriceList reads directly, separately
     * from produkStore.
     */
    private static String databaseName = "dbPLN";
    private static String tableName = "tblpln";
    /**
     * Raw comma-separated strings from columns 2 and 3 of the PLN table. Both stay null when the
     * table is empty or unreadable, which sends onCreate to its fallbacks.
     */
    String priceList, nominalList;
    /**
     * Prices indexed by spinner position, so entry i of the nominal list must line up with entry i
     * of priceList.
     */
    String[] priceValues;
    Cursor cursor;
    SQLiteDatabase db;
    public static String selectedStatus;


    private void openFavorite(String command) {
        Intent favoriteActivity = new Intent(this, Aksi_Favorite.class);
        favoriteActivity.putExtra("simpan", command);
        startActivity(favoriteActivity);
        // A screen opened from the favorites flow closes itself once the favorite screen starts,
        // so back does not return here.
        if (source.equals("favorit")) {
            finish();
        }
    }

    private void saveToHistory(String format, String notelp) {
        DatabaseHelper2 historyStore = new DatabaseHelper2(getApplicationContext());
        historyStore.getWritableDatabase();
        // The stored price is whatever tvHarga shows at save time, such as "Rp. -" when no price
        // matched, not a value read from the table.
        historyStore.insertTransaction(format, notelp, "pln prabayar", AppUtil.getTimestamp(),tvHarga.getText().toString());
    }

    private boolean hasContactsPermission() {
        return androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void openKirim(String format) {
        Intent sendActivity = new Intent(this, Kirim.class);
        sendActivity.putExtra("formats", format);
        startActivity(sendActivity);
    }

    private void fetchPoin(String productID) {
        // Only the text before the first dot is kept: "20.000" becomes "20" and is sent as product
        // "PLN20". An empty or all-dot ID throws here, before any task starts, and onItemSelected
        // catches that error.
        StringTokenizer tokenizer = new StringTokenizer(productID, ".");
        final String prodCode = tokenizer.nextToken();
        class CheckPointsTask extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                String deviceID = new DeviceIdProvider(getApplicationContext()).getDeviceId();
                HashMap<String, String> pointData = new HashMap<String, String>();
                pointData.put(ActionCodes.produk, "PLN" + params[0].trim());
                pointData.put("a", deviceID);
                pointData.put("aksi", ActionCodes.cekPoin);
                ApiClient2 retriever = new ApiClient2();
                return retriever.request(pointData, getApplicationContext());
            }

            @Override
            protected void onPostExecute(String reply) {
                super.onPostExecute(reply);
                try {
                    JSONObject response = new JSONObject(reply);
                    // Only the first element of the "poin" array is read.
                    JSONArray entries = response.getJSONArray("poin");
                    JSONObject entry = entries.getJSONObject(0);
                    String point = entry.getString("poin");
                    DeviceIdProvider deviceIdProvider = new DeviceIdProvider(getApplicationContext());
                    String appStatus = deviceIdProvider.getOnlineStatus();
                    String rewardFlag = deviceIdProvider.getRewardFlag();
                    // The points text is set whenever the reward flag is "tampil". The row is made
                    // visible only when the online status is also missing or "online". A null flag
                    // throws and is swallowed, leaving the row as it was.
                    if (rewardFlag.equalsIgnoreCase("tampil")) {
                        if (appStatus == null || appStatus.equalsIgnoreCase("online")) {
                            layoutPoin.setVisibility(View.VISIBLE);
                        }
                        tvPoin.setText(point);
                    }
                } catch (JSONException e) {
                } catch (Exception e) {
                }
            }
        }
        CheckPointsTask pointTask = new CheckPointsTask();
        pointTask.execute(prodCode);
    }

    private void requestContactsPermission() {
        // Request code 1 comes back in onRequestPermissionsResult. The contact picker also uses 1,
        // but as an activity request code, which is a separate channel.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
    }

    // Reads the price and nominal lists of the last row of the local PLN table into fields
    private ArrayList<String> loadPriceList() {
        ArrayList<String> result = new ArrayList<String>();
        try {
            db = openOrCreateDatabase(databaseName, MODE_PRIVATE, null);
            cursor = db.rawQuery("SELECT * FROM " + tableName, null);
            System.out.println("COUNT PLN: " + cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    // Every row overwrites both fields, so only the last row survives. The leading
                    // space added here reaches the first spinner entry, and onItemSelected strips
                    // it when building productCode.
                    priceList=(" " +cursor.getString(2));
                    nominalList = (cursor.getString(3));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Errors are shown but not rethrown, and the fields keep whatever was read before the
            // failure.
            Toast.makeText(getApplicationContext(), "Error encountered.", Toast.LENGTH_LONG).show();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        // The returned list is always empty; callers use priceList and nominalList instead.
        return result;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Cursor cursor = null;
        try {
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case 1:
                        // Case 1 is the contact picker started by btnPickContact. The last segment
                        // of the picked URI is the phone row's _ID, which is used to look up that
                        // row's number.
                        String id = data.getData().getLastPathSegment();
                        cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone._ID + "=?", new String[]{id}, null);
                        int phoneIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        if (cursor.moveToFirst()) {
                            // Turns the number into local form: "+62 812-3456" becomes "08123456".
                            // Only the first matching row is used.
                            String num = cursor.getString(phoneIdx).replace("+62", "0").replace("-", "").replace(" ", "");
                            EditText et = (EditText) findViewById(R.id.nomorHP);
                            et.setText(num);
                        } else {
                            Toast.makeText(this, "error", Toast.LENGTH_LONG).show();
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // Any non-OK result, including a cancelled picker, shows the not-selected message.
                Toast.makeText(this, R.string.belumdipilih, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // A null intent or URI and any query error end here as a toast. The finally block
            // still closes the cursor.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pln_prabayar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getExtras().getString("judul"));
        btnSimpan = (Button) findViewById(R.id.simpan);
        produkStore = new GsmDatabase(this, GsmDatabase.TABLE_PLN);
        btnBayar = (Button) findViewById(R.id.button1);
        tvPenjelasan = (TextView) findViewById(R.id.penjelasan);
        layoutNo = (RelativeLayout) findViewById(R.id.Rno);
        layoutPoin = (RelativeLayout) findViewById(R.id.R_Poin);
        etNomorHp = (EditText) findViewById(R.id.nomorHP);
        etNomorRek = (EditText) findViewById(R.id.nomorRek);
        etNomorId = (EditText) findViewById(R.id.nomorId);
        layoutHarga = (RelativeLayout) findViewById(R.id.Rharga);
        layoutNominal = (RelativeLayout) findViewById(R.id.RNOMINAL);
        btnPickContact = (Button) findViewById(R.id.pick);
        btnCek = (Button) findViewById(R.id.cek);
        btnCekHarga = (Button) findViewById(R.id.cek_harga);
        source = getIntent().getExtras().getString("x");
        tvHarga = (TextView) findViewById(R.id.pilihHarga);
        tvPoin = (TextView) findViewById(R.id.poin);
        new ArrayList<String>();
        // Must run before the spinner is built, because it fills priceList and nominalList, which
        // the next two blocks split.
        loadPriceList();
        String[] priceDisplay;
        try {
            // A null priceList throws here, so an empty table falls back to the built-in display
            // list below. Splitting is on commas only. replace is literal, so it removes only the
            // exact text "( )".
            if (priceList.contains(",")) {
                priceDisplay = priceList.replace("( )","").split(",");
            } else {
                priceDisplay = new String[]{priceList};
            }
        } catch (Exception e) {
            priceDisplay = new String[]{"20.000", "50.000", "100.000", "200.000", "500.000","1000.0000"};
        }
        // Starts empty, so a null nominal list leaves no prices. onItemSelected then fails its
        // index lookup and shows "Rp. -".
        priceValues = new String[0];
        try {
            if (nominalList.contains(",")) {
                priceValues = nominalList.split(",");
            } else {
                priceValues = new String[]{nominalList};
            }
        } catch (Exception e) {
        }
        spinNominal = (Spinner) findViewById(R.id.pilihNominal);
        spinNominal.setOnItemSelectedListener(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, priceDisplay);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinNominal.setAdapter(adapter);
        try {
            // Prefills the meter field from an optional "rek" extra; a missing extra leaves the
            // field empty.
            String rek = getIntent().getExtras().getString("rek");
            etNomorRek.setText(rek);
        } catch (Exception e) {
        }
        // An "x" extra equal to "favorit" gives a save-only form with no PIN field. An "id" extra
        // equal to "cek" gives the meter-check form. Any other "id" gives the buy form.
        if (source.equals("favorit")) {
            btnBayar.setVisibility(View.GONE);
            btnCekHarga.setVisibility(View.GONE);
            etNomorId.setVisibility(View.GONE);
            btnSimpan.setVisibility(View.VISIBLE);
            tvPenjelasan.setVisibility(View.GONE);
        } else {
            try {
                if (getIntent().getExtras().getString("id").equals("cek")) {
                    layoutNominal.setVisibility(View.GONE);
                    layoutHarga.setVisibility(View.GONE);
                    spinNominal.setVisibility(View.GONE);
                    layoutNo.setVisibility(View.GONE);
                    btnBayar.setVisibility(View.GONE);
                    btnSimpan.setVisibility(View.GONE);
                    btnCekHarga.setVisibility(View.GONE);
                    tvPenjelasan.setVisibility(View.GONE);
                    btnCek.setVisibility(View.VISIBLE);
                } else {
                    btnCek.setVisibility(View.GONE);
                    layoutHarga.setVisibility(View.VISIBLE);
                    tvPenjelasan.setVisibility(View.VISIBLE);
                    layoutNominal.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // With no "id" extra, as when MenuPLN opens the purchase entry, getString returns
                // null and equals throws. This path then only shows the save button and leaves the
                // other views at their layout defaults.
                btnSimpan.setVisibility(View.VISIBLE);
            }
        }
        btnPickContact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!hasContactsPermission()) {
                    requestContactsPermission();
                } else {
                    try {
                        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                        Intent contactPickIntent = new Intent(Intent.ACTION_PICK, uri);
                        startActivityForResult(contactPickIntent, 1);
                    } catch (Exception e) {
                        Toast.makeText(Prabayar_PLN.this.getApplication(), "PIC 1", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        btnBayar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // productCode here is the field set by onItemSelected. The local variable of the
                // same name below shadows it inside this listener.
                String product = productCode.trim();
                StringTokenizer tokenizer = new StringTokenizer(product, ".");
                String productCode = tokenizer.nextToken();
                // Example: selection "20.000" gives token "20" and prod "PLN20". With meter
                // "1234", the command sent is "PLN20.1234.<pin>.<phone>".
                String prod = "PLN"+"" + productCode;
                String no = etNomorRek.getText().toString();
                String notelp = etNomorHp.getText().toString();
                String pin = etNomorId.getText().toString();

                // The gangguan check runs on the whole selected text, so a marked nominal is
                // blocked before any field is checked.
                boolean gangguan = product.toLowerCase().contains("gangguan");
                if (gangguan) {
                    Toast.makeText(getApplicationContext(), "Produk Sedang Gangguan", Toast.LENGTH_SHORT).show();
                } else {
                    String trx = prod + "." + no;
                    try {
                        // A selection whose code contains "pilih" counts as no choice. Meter, PIN
                        // and phone must all be non-empty.
                        if (productCode.toLowerCase().contains("pilih") || prod.length() ==0 || no.length() == 0 || pin.length() == 0 || notelp.length() == 0 || trx.length() == 0) {
                            Toast.makeText(getBaseContext(), "Mohon Data Dilengkapi.", Toast.LENGTH_SHORT).show();
                        } else {
                            openKirim(trx + "." + pin+ "."+notelp);
                            // The history entry keeps the literal "pin" placeholder, not the entered
                            // PIN.
                            saveToHistory(trx, ".pin." +notelp);
                        }
                    } catch (Exception e) {
                        Toast.makeText(getBaseContext(), "Mohon Data Diisi Dengan Benar", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        btnSimpan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String product = productCode.trim();
                StringTokenizer tokenizer = new StringTokenizer(product, "."
                );
                String productCode = tokenizer.nextToken();
                String prod = "PLN"+"" + productCode;
                String no = etNomorRek.getText().toString();
                String notelp = etNomorHp.getText().toString();

                // The favorite holds the literal "pin" where the PIN would go, for example
                // "PLN20.1234.pin.<phone>", so this form needs no PIN field.
                String trx = prod + "." + no +".pin."+notelp;
                boolean gangguan = product.toLowerCase().contains("gangguan");
                if (gangguan) {
                    Toast.makeText(getApplicationContext(), "Produk Sedang Gangguan", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // Same checks as the buy button, without the PIN.
                        if (productCode.toLowerCase().contains("pilih") || prod.length() ==0 || no.length() == 0 || trx.length() == 0||notelp.length()==0) {
                            Toast.makeText(getBaseContext(), "Mohon Data Dilengkapi.", Toast.LENGTH_SHORT).show();
                        } else {
                            openFavorite(trx);
                        }
                    } catch (Exception e) {
                        Toast.makeText(getBaseContext(), "Mohon Data Diisi Dengan Benar", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        btnCek.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String no = etNomorRek.getText().toString();
                String pin = etNomorId.getText().toString();
                // Only the meter number is required. An empty PIN still sends "CEKTKN.<meter>.",
                // and the history entry is stored without a PIN.
                String trx = "CEKTKN" + "." + no;
                try {
                    if ("CEKTKN".length() == 0 || no.length() == 0 || trx.length() == 0) {
                        Toast.makeText(getBaseContext(), "Mohon Data Dilengkapi.", Toast.LENGTH_SHORT).show();
                    } else {
                        openKirim(trx + "."+pin);
                        saveToHistory(trx, "");
                    }
                } catch (Exception e) {
                    Toast.makeText(getBaseContext(), "Mohon Data Diisi Dengan Benar", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnCekHarga.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Prabayar_PLN.selectedStatus == "aktif");
                try {
                    // Sends the fixed price-check command "CH.PLN" through Kirim; nothing on the
                    // form is read.
                    openKirim("CH.PLN");
                } catch (Exception e) {
                    Toast.makeText(getBaseContext(), "Mohon Data Diisi Dengan Benar", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.pilihNominal:
			    // Spaces are removed as well as trimmed, which clears the leading space that
			    // loadPriceList puts on the first entry.
			    this.productCode = String.valueOf(parent.getSelectedItem()).trim().replace(" ", "");
                try {
                    // Position indexes the nominal array. A shorter or empty array throws, so the
                    // price shows "Rp. -" and the points lookup is skipped.
                    String price = priceValues[position];
                    tvHarga.setText("Rp. " + price);
                    fetchPoin(String.valueOf(parent.getSelectedItem()).trim());
                } catch (Exception e) {
                    tvHarga.setText("Rp. -");
                }
                // A selection marked "gangguan" only changes the buy button's color here; the buy
                // listener itself refuses that selection.
                if ((this.productCode.toLowerCase().contains("gangguan"))) {
                    btnBayar.setBackgroundResource(R.color.dot_light_screen1);
                } else {
                    btnBayar.setBackgroundResource(R.color.btn_logut_bg);
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Any action-bar item acts as back, including the up arrow enabled in onCreate.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Only a denial is reported. After a grant, the user must tap the pick button
                // again to open the picker.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(getApplicationContext(), "Tidak dapat mengakses kontak",
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
