/*
 * Provides the form for registering a new downline agent, with two paths on submit. For a referral
 * user, registerDownline posts the name, address and phone to the server through ApiClient2 in a
 * background task and shows the JSON reply in a dialog. For other users, the form builds a
 * star-separated REG command, hands it to the kirim activity as the "formats" extra, and logs it
 * in the local transaction database. The contact icon fills the phone field from a picked contact,
 * asking for READ_CONTACTS first if needed. The margin spinner and the reference-code switch feed
 * submit through the selisih field and the enip values kept by UserSessionHelper.
 */
package com.jalravo.menu_akun.downline;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.jalravo.kirim;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.ProductItem;
import com.jalravo.utils.UserSessionHelper;

import adapter.ProductSpinnerAdapter;

import androidx.appcompat.app.AppCompatActivity;

import app.database.DatabaseHelper;

import app.dialog.InfoDialog;
import app.dialog.MessageDialog;
import app.dialog.MessageDialog3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.network.ApiClient2;

import org.json.JSONObject;

import app.permission.PermissionRationaleDialog;

import com.jalravo.R;

public class agenBaru extends AppCompatActivity {
    Button btnSubmit;
    ImageView ivKontak;
    Spinner spinnerSelisih;
    /**
     * Digits of the chosen price margin, set by the spinner listener and read on submit; submit
     * overwrites it with "0" for referral users.
     */
    String selisih;
    RelativeLayout layoutLoading;
    EditText etNama, etAlamat, etHp, etKodeReferensi;
    /**
     * Backs the margin spinner adapter; onCreate fills it with ProductItem entries titled 25 to
     * 825.
     */
    ArrayList listSelisih = new ArrayList<ProductItem>();
    String tag = "agenBaru";

    private boolean hasContactPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * Sends the command text to kirim under the "formats" key.
     */
    private void openKirimActivity(String formats) {
        Intent intent = new Intent(this, kirim.class);
        intent.putExtra("formats", formats);
        startActivity(intent);
    }
    /**
     * Opening the writable database before the insert makes sure it exists; the row stores the
     * activity title, the command, the phone, a fixed action label, a spaced date, a readable
     * description, the tag and the flags "!favorit, !proses".
     */
    private void saveDownlineLog(String data, String hp) {
        DatabaseHelper itemDB = new DatabaseHelper(getApplicationContext());
        itemDB.getWritableDatabase();
        String tgl = DateUtils.formatDateSpaced();
        itemDB.insertTransaction(this.getTitle().toString(), data, hp, "Tambah Downline", tgl, "", "Menambahkan " + hp + " sebagai downline baru.", tag, "!favorit, !proses");
    }
    /**
     * Request code 1 is what onRequestPermissionsResult matches; the contact pick uses the same
     * code 1 for onActivityResult.
     */
    private void requestContactPermission() { ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.READ_CONTACTS}, 1); }
    /**
     * Wraps the server registration in an AsyncTask so the network call stays off the main thread,
     * with the loading layout shown before and hidden after.
     */
    private void registerDownline(String nama, String alamat, String hp) {
        class DaftarDownlineTask extends AsyncTask<String, String, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                layoutLoading.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(String... data) {
                return kirimDataDownline(data);
            }

            /**
             * Runs on the background thread; data holds nama, alamat and hp in the order passed to
             * execute below.
             */
            private String kirimDataDownline(String... data) {
                String nama = data[0];
                String alamat = data[1];
                String hp = data[2];
                UserSessionHelper uc = new UserSessionHelper(getBaseContext());
                String serial = Build.SERIAL;

                // jika android versi 8 keatas maka harus gunakan fungsi yang baru
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    try {
                        // On API 26 and up getSerial can throw when the app lacks the needed
                        // permission; the exception is swallowed and the Build.SERIAL value is
                        // kept.
                        serial = Build.getSerial();
                    }
                    catch (Exception e){

                    }
                }

                // The null check keeps the replaceAll on the serial below from throwing.
                if (serial == null){
                    serial = "unknown";
                }

                // "kosong" is sent as the device id if the ANDROID_ID lookup throws.
                String deviceId = "kosong";
                try{
                    deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                }catch (Exception e){

                }

                Map<String, String> postParams = new HashMap<>();
                postParams.put("nama", nama);
                // Only ASCII letters and digits survive, so spaces and punctuation go too: "Jl.
                // Mawar 5" becomes "JlMawar5".
                postParams.put("alamat", alamat.replaceAll("[^A-Za-z0-9]",""));
                postParams.put("hp", hp);
                postParams.put("ref", uc.getReferal());
                // Unlike the address, the serial keeps spaces.
                postParams.put("sr", serial.replaceAll("[^A-Za-z0-9 ]", ""));
                postParams.put("deviceId", deviceId);
                // The aksi value from AppConstants tells the server which action to run.
                postParams.put("aksi", AppConstants.dtf_downline);

                ApiClient2 httpClient = new ApiClient2();

                return httpClient.request(postParams, getApplicationContext());
            }

            @Override
            protected void onPostExecute(String hasil) {
                tampilkanHasil(hasil);
            }

            /**
             * The reply must be JSON with both "status" and "keterangan"; a missing key, a
             * non-JSON body or a null reply throws and lands in the generic error dialog below.
             */
            private void tampilkanHasil(String json){
                super.onPostExecute(json);
                layoutLoading.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String status = jsonObject.getString("status");
                    String keterangan = jsonObject.getString("keterangan");

                    Dialog dialog;
                    // Every branch shows keterangan as the message and the upper-cased status as
                    // the title, and asks for no title bar before show.
                    if (status.equalsIgnoreCase("tunggu")){
                        dialog = new MessageDialog3(agenBaru.this, keterangan, status.toUpperCase(), false);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    }
                    else if (status.equalsIgnoreCase("sukses")){
                        dialog = new MessageDialog3(agenBaru.this, keterangan, status.toUpperCase(), false);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    }
                    else{
                        dialog = new MessageDialog3(agenBaru.this, keterangan, status.toUpperCase(), false);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    }
                    // Not cancelable, so the user has to use the dialog's own button to leave it.
                    dialog.setCancelable(false);
                    dialog.show();
                }catch (Exception e) {
                    Dialog dialog = new MessageDialog(agenBaru.this, false, "Terjadi kesalahan saat melakukan pendaftaran downline. Hubungi cs kami untuk medapatkan bantuan");
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        }
        // The argument order must match the indexes read in kirimDataDownline.
        new DaftarDownlineTask().execute(nama, alamat, hp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Cursor cursor = null;
        // Handles the phone pick started with request code 1; a null intent or URI throws and its
        // message is shown as a toast.
        try {
            // Any other result, a cancelled pick included, shows the not-selected toast.
            if (resultCode == RESULT_OK) {
                if (requestCode == 1) {
                    // The pick returns a Phone row URI whose last segment is that row's _ID, which
                    // is used to query the phone number.
                    String id = data.getData().getLastPathSegment();
                    cursor = this.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone._ID + "=?", new String[]{id}, null);
                    int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                    if (cursor.moveToFirst() == true) {
                        String mobileNo = cursor.getString(phoneIndex);
                        // Normalises to a local number: "+62 812-3456-789" becomes "0
                        // 812-3456-789", then "0 8123456789", then "08123456789".
                        mobileNo = mobileNo.replace("+62", "0");
                        mobileNo = mobileNo.replace("-", "");
                        mobileNo = mobileNo.replace(" ", "");
                        mobileNo = mobileNo.trim();
                        ((EditText) findViewById(R.id.et_hp)).setText(mobileNo);

                    } else {
                        Toast.makeText(this, "error", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Toast.makeText(this.getApplicationContext(), R.string.contact_not_selected, Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            // Closing in finally releases the cursor on both success and exception.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard stays hidden when the form opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_agen_baru);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        this.setTitle("Pendaftaran Downline");

        layoutLoading = (RelativeLayout) findViewById(R.id.loading_layout);
        etNama = (EditText) findViewById(R.id.et_nama);
        etAlamat = (EditText) findViewById(R.id.et_alamat);
        etHp = (EditText) findViewById(R.id.et_hp);
        etKodeReferensi = (EditText) findViewById(R.id.et_kode_referensi_input);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        ivKontak = (ImageView) findViewById(R.id.iv_kontak);
        spinnerSelisih = (Spinner) findViewById(R.id.spinner_selisih);
        LinearLayout harga = (LinearLayout) findViewById(R.id.ll_selisi);

        TextView tvKode = findViewById(R.id.tv_keterangan_kiri);
        TextView tvHarga = findViewById(R.id.tv_keterangan_kanan);
        tvKode.setText("Nama Agen");
        tvHarga.setText("Pilih Selisih Harga (Rp)");

        UserSessionHelper uc = new UserSessionHelper(getApplicationContext());

        ivKontak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without permission, the request and the rationale sheet appear together and no
                // pick starts; the user taps again once it is granted.
                if (!hasContactPermission()) {
                    requestContactPermission();
                    DialogFragment bottomSheetDialogFragment = new PermissionRationaleDialog("Aplikasi ini membutuhkan izin", "Aplikasi membutuhkan akses Kontak supaya mempermudah kamu mengisi data", agenBaru.this);
                    if (getFragmentManager() != null) {
                        bottomSheetDialogFragment.show(getSupportFragmentManager(), "bottomSheatGlobal");
                    }
                }
                else {
                    try {
                        Uri contactData = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                        Intent i = new Intent(Intent.ACTION_PICK, contactData);
                        // Restricting the pick to phone entries makes the result URI point to a
                        // Phone row, which onActivityResult depends on.
                        startActivityForResult(i, 1);

                    } catch (Exception e) {
                        Toast.makeText(getApplication(), "PIC 1", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        ProductSpinnerAdapter adapterSelisih = new ProductSpinnerAdapter(this, R.layout.item_spinner_product, listSelisih);
        spinnerSelisih.setAdapter(adapterSelisih);

        // pilihan selisih harga 25 sampai 825, kelipatan 25
        for (int i=0; i<=825; i+=25){
            ProductItem selisi = new ProductItem();
            if (i!=0){
                selisi.setJudul(String.valueOf(i));
                listSelisih.add(selisi);
            }
            if (i==825){
                adapterSelisih.notifyDataSetChanged();
            }
        }

        spinnerSelisih.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                View someView = view.getRootView().findViewById(R.id.tv_error_selisi);
                someView.setPadding(0, 0, 0, 0);

                // Reads the title text of the item shown in the spinner and keeps only digits; an
                // empty title leaves the previous selisih.
                TextView textview = (TextView) parent.findViewById(R.id.product_item_page_product_title_tv);
                String selected = textview.getText().toString();
                if (selected.length() > 0) {
                    selisih = selected.replaceAll("[^0-9]", "");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Referral users get no margin or reference rows; the spinner moves to index 1, but submit
        // forces selisih to "0" anyway.
        if (uc.isUserReferal()) {
            harga.setVisibility(View.GONE);
            spinnerSelisih.setSelection(1);
            LinearLayout llReferensi = findViewById(R.id.ll_referensi);
            llReferensi.setVisibility(View.GONE);
        }

        SwitchCompat switchCompat = findViewById(R.id.switch_enip);
        RelativeLayout rlEnip = findViewById(R.id.rl_enip);
        // The switch row is hidden, but its listener is still attached below.
        rlEnip.setVisibility(View.GONE);

        try {
            String enipValue = uc.getEnip();

            // With no stored enip, the status is set so the editable branch below runs.
            if (enipValue == null) {
                uc.setEnipStatus(true);
            }

            // When the code is app-managed or missing, the field is editable and empty; otherwise
            // it is locked and shows the stored code.
            if (uc.isEnipAplikasi() || uc.getEnip() == null) {
                etKodeReferensi.setText("");
                etKodeReferensi.setVisibility(View.VISIBLE);
                switchCompat.setChecked(true);
            } else {
                etKodeReferensi.setEnabled(false);
                etKodeReferensi.setFocusable(false);
                etKodeReferensi.setText(uc.getEnip());
                etKodeReferensi.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            etKodeReferensi.setText("");
            etKodeReferensi.setVisibility(View.VISIBLE);
            switchCompat.setChecked(true);
        }

        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The switch only acts when the field holds more than 2 characters; otherwise it
                // shows the invalid-code info and turns back on.
                if (etKodeReferensi.getText().toString().length() > 2){
                    // On clears the field and the stored code and makes the field editable; off
                    // locks the field and stores the typed code as the saved enip with status
                    // false.
                    if (b) {
                        etKodeReferensi.setClickable(true);
                        etKodeReferensi.setFocusableInTouchMode(true);

                        etKodeReferensi.setEnabled(true);
                        etKodeReferensi.setFocusable(true);

                        etKodeReferensi.setVisibility(View.VISIBLE);
                        etKodeReferensi.setText("");

                        uc.setEnipStatus(true);
                        uc.saveEnip("");
                        switchCompat.setEnabled(true);
                    }
                    else {
                        etKodeReferensi.setEnabled(false);
                        etKodeReferensi.setFocusable(false);
                        tampilkanInfoDialog("on");

                        etKodeReferensi.setVisibility(View.VISIBLE);
                        uc.setEnipStatus(false);
                        String enip = etKodeReferensi.getText().toString();
                        uc.saveEnip(enip);
                        etKodeReferensi.setText(etKodeReferensi.getText().toString());
                    }
                }
                else{
                    tampilkanInfoDialog("gagal");
                    switchCompat.setChecked(true);
                }
            }
            // "on" shows the saved-code message; any other status shows the invalid-code message.
            private void tampilkanInfoDialog(String status) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(agenBaru.this);
                String message = status.equalsIgnoreCase("on") ? getResources().getString(R.string.enip_saved_info) : getResources().getString(R.string.enip_invalid_info);
                dialog.setMessage(message);
                dialog.setNegativeButton("TUTUP", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.setCancelable(true);
                dialog.show();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nama = etNama.getText().toString();
                String alamat = etAlamat.getText().toString();
                String hp = etHp.getText().toString();

                if (uc.isUserReferal()){
                    selisih = "0";
                }

                // pesanFinal is the margin expressed in steps of 25, for example "100" gives 4;
                // referral users send 0.
                String pesanFinal = "";
                if (selisih.equals("0")){
                    pesanFinal = "0";
                }
                else{
                    if (!selisih.toLowerCase().contains("pilih")) {
                        int result = Integer.parseInt(selisih) / 25;
                        pesanFinal = String.valueOf(result);
                    }
                    else{
                        pesanFinal = selisih;
                    }
                }

                String enip = etKodeReferensi.getText().toString();

                if (!uc.isUserReferal()) {
                    // For example, margin 100 gives "REG*Budi*Jl Mawar*0812*4"; the reference code
                    // is added as one more field for kirim, but the log keeps the command without
                    // it.
                    String data = "REG*" + nama + "*" + alamat + "*" + hp + "*" + pesanFinal;
                    try {
                        // A margin still reading "pilih" or any empty field blocks sending and
                        // shows the incomplete-data dialog.
                        if (selisih.toLowerCase().contains("pilih") || nama.length() <= 0 || alamat.length() <= 0 || hp.length() <= 0 || enip.length() <= 0) {
                            Dialog dialog = new InfoDialog(agenBaru.this, "Mohon data dilengkapi", "Upss");
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.show();
                        } else {
                            openKirimActivity(data + "*" + enip);
                            saveDownlineLog(data, hp);
                        }
                    } catch (Exception e) {
                        Toast.makeText(getBaseContext(), "Mohon Data Diisi Dengan Benar", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    // The referral path skips field checks and the local log and goes straight to
                    // the server.
                    registerDownline(nama, alamat, hp);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the home-up arrow included, acts as back.
        onBackPressed();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a denial gives feedback; on a grant nothing happens until the contact icon is
        // tapped again.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] ==
                    PackageManager.PERMISSION_GRANTED) {
            } else {
                Toast.makeText(getApplicationContext(), "Tidak dapat mengakses kontak",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

}
