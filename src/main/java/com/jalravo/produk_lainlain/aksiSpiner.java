/*
 * Lets the user pick a product from a spinner, type or choose a destination, and then buy it,
 * check its bill or balance, save it as a favorite or schedule it. Product entries arrive as a
 * JSON string in the launching intent. loadDetails turns them into detailList, which backs the
 * spinner, and onItemSelected stores the chosen position as the spinner tag that getSelected reads
 * back. Each action button builds a request string through LocalStore/OrderHolder, or a plain
 * code.target fallback, and fills the shared params map. callApi then hands the string and map to
 * ValidasiTransaksi. Voucher checks run as a background request inside VoucherDialog, and
 * AksiPresenter reports ID-based checks back through showLoading and showData.
 */
package com.jalravo.produk_lainlain;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalravo.hutang.DebtPaymentView;
import com.jalravo.menu_schedule.aksiShedule;
import com.jalravo.nfc.mandiri.Emoney_mandiri;
import com.jalravo.transaksi.data.DataMetodePembayaran;
import com.jalravo.transaksi.main.ValidasiTransaksi;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.ContactNameResolver;
import com.jalravo.utils.DataDetail;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.ListViewHeightUtils;
import com.jalravo.utils.MessageTemplate;
import com.jalravo.utils.UserSessionHelper;

import androidx.appcompat.app.AppCompatActivity;
import app.database.DatabaseHelper;
import app.dialog.InfoDialog;
import app.dialog.SaveFavoriteDialog;
import androidx.core.content.res.ResourcesCompat;
import app.network.ApiClient2;
import app.listener.PaymentMethodListener;
import app.payment2.PaymentMethodSheet;
import app.permission.PermissionRationaleDialog;
import app.menu.sheet.AksiPresenter;
import app.menu.sheet.AksiSpinnerView;
import com.jalravo.R;
import spinner.ProductSpinnerAdapter;
import suggestion.SuggestionAdapter;
import app.order.LocalStore;
import app.order.OrderHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity plays three roles: spinner selection listener, the view that AksiPresenter calls
 * back (showData, showLoading), and the listener that PaymentMethodSheet reports the chosen
 * payment method to.
 */
public class aksiSpiner extends AppCompatActivity implements AdapterView.OnItemSelectedListener, AksiSpinnerView, PaymentMethodListener {

    /**
     * This flag is static, so a voucher state set by one instance of this screen is still present
     * in the next one until callApi clears it.
     */
    static boolean isGunakanVoucher;
    /**
     * When a voucher is accepted these show its code and message; the buy action appends
     * txtVoucherKode's text after a '#' while isGunakanVoucher is set.
     */
    TextView txtVoucherKode, txtVoucherPesan;
    private Spinner spinner;
    private ProductSpinnerAdapter vsCodeSpinnerAdapter;
    /**
     * Nothing in this class assigns totalHarga again, so the buy action always puts "0" under
     * total_harga.
     */
    String totalHarga = "0";
    /**
     * paymentData holds the raw JSON of the chosen payment method; while it is null and payment
     * selection is enabled, the buy action opens the payment sheet instead of submitting.
     * formatTrx is the request template from the intent, given to LocalStore.fill on every action.
     */
    String homeMenu, paymentData, formatTrx;
    /**
     * shortcutKode is compared against each entry's code while loading so that the matching
     * product can be preselected.
     */
    private String tujuan, shortcutKode;
    String pageTitle;
    TextView nameView;
    MessageTemplate parsedFormat;
    /**
     * suppressSearch true means the next text change may show suggestions; code that sets the text
     * itself first sets it false, and the text watcher then resets it to true, so exactly one
     * change skips the search. gangguan is recomputed by getSelected from the selected entry's
     * status and makes callApi show a notice instead of proceeding.
     */
    boolean isShortcut = false, gangguan = false, suppressSearch = true;
    /**
     * Only assigned when the screen was not opened as a shortcut, which is why other code
     * null-checks it before hiding it.
     */
    CardView cvSaranInput;
    String groupMenu = null;
    String keteranganProdukNew;
    UserSessionHelper session;
    DatabaseHelper database;
    /**
     * Index into detailList (the filtered list), not into the source JSON array, because it is
     * taken from detailList.size() just before the add.
     */
    int savedSelection = 0;
    /**
     * trxBuilder.fill writes into trxRequest, and each action then reads the template back with
     * getTemplate; the same pair is reused on every click.
     */
    OrderHolder trxRequest;
    Context activityContext;
    LocalStore trxBuilder;
    RelativeLayout rlKeteranganHarga, lytEmptyImage;
    RelativeLayout rlCekHarga;
    /**
     * Created with this activity as its view, so sendAksi results arrive through showLoading and
     * showData.
     */
    AksiPresenter cekService;
    Button btnBeli;
    /**
     * Holds only the entries that pass the category filter, in JSON order; spinner position n is
     * detailList index n.
     */
    private List detailList = new ArrayList<>();
    ProgressBar prgCekTagihan;
    ArrayList hasilCari = new ArrayList();
    /**
     * Stays -1 until the first selection; onResume passes it to setSelection when rebuilding the
     * adapter.
     */
    private int spinnerIndex = -1;
    View llCekHarga;
    ImageView imgShortcut;
    EditText inputTarget;
    TextView txtJudulKeteragnanProduk, txtCekTagihan;
    /**
     * The layout's original label, restored when a non-EMAN product is selected after an EMAN one
     * changed it to "CEK SALDO".
     */
    CharSequence labelCekTagihan;
    ImageView imgPembayaran;
    TextView txtMetodePembayaran;
    /**
     * Shared request map: the buy and check actions and onMethodSelected all write into it, and
     * the same instance goes to PaymentMethodSheet and to ValidasiTransaksi. Keys written by one
     * action stay in place for the next.
     */
    HashMap params = new HashMap();
    DebtPaymentView hutangManager = new DebtPaymentView();

    LinearLayout llKeteranganHarga;

    ContactNameResolver contactNameResolver = new ContactNameResolver();

    ImageView imgBottom, imgTitle;

    /**
     * Parses the product JSON array; every listed key is read with getString/getBoolean, so an
     * entry missing one throws, ends the loop, and leaves only the entries added before it.
     */
    private void loadDetails(String jsonString) {
        // Ends up holding the cekHarga flag of the last entry read, filtered out or not, and that
        // alone decides whether the check row is shown; for example flags [true, false] hide it.
        boolean isTestRequest = false;
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject entry = jsonArray.getJSONObject(i);

                String namaPaket = entry.getString("nama");
                String pulsaOperator = entry.getString("kategoriOperator");
                String kode = entry.getString("kodeTransaksi");
                String kodeCek = entry.getString("kodeCek");
                isTestRequest = entry.getBoolean("cekHarga");
                String kodeOperator = entry.getString("kode_operator");
                String quota = entry.getString("quota");
                String masaAktif = entry.getString("masa_aktif");
                String aturanPakai = entry.getString("aturan_pakai");
                String keterangan = entry.getString("keterangan");
                String harga = entry.getString("harga");
                String komisi = entry.getString("fee");
                String thumbnailUrl = entry.getString("gambar2");
                String poin = entry.getString("poin");
                boolean isCekLink = entry.getBoolean("cek_link");
                String linkDetail = entry.getString("link_detail");
                String status = entry.getString("status");
                // textField is optional per entry: a missing key is ignored, and when several
                // entries carry one the last successfully applied wins.
                try {
                    String textField = entry.getString("textField");
                    aturTextField(textField);
                }catch (Exception ex){}

                // Any status containing "lancar" is blanked so only other statuses reach the data
                // item.
                if (status.toLowerCase().contains("lancar")) status = "";
                // Without a kategoriOperator extra the filter is set to the entry's own operator,
                // so every entry passes.
                String filteredBy = getIntent().getStringExtra("kategoriOperator");
                if (filteredBy == null) {
                    filteredBy = pulsaOperator;
                }
                if (pulsaOperator.equalsIgnoreCase(filteredBy)) {
                    DataDetail data = new DataDetail();
                    data.setNamaPaket(namaPaket);
                    data.setKode(kode);
                    data.setKodeOperator(kodeOperator);
                    data.setCekHarga(isTestRequest);
                    data.setKodeCek(kodeCek);
                    data.setQuota(quota);
                    data.setMasaAktif(masaAktif);
                    data.setAturanPakai(aturanPakai);
                    data.setKeterangan(keterangan);

                    data.setThumbnailUrl(thumbnailUrl);
                    data.setHarga(harga);
                    data.setKomisi(komisi);
                    data.setHargaJual(harga);
                    data.setPoin(poin);
                    data.setCheckLink(isCekLink);
                    data.setLinkDetail(linkDetail);
                    data.setStatus(status);
                    // The id is the position in the JSON array, which can differ from the
                    // detailList index once entries are filtered out.
                    data.setId(i);


                    // Recorded before the add, so size() is exactly the index the entry is about
                    // to get; a null shortcutKode never matches.
                    if (kode.equalsIgnoreCase(shortcutKode)) savedSelection = detailList.size();

                    detailList.add(data);
                }
            }
        } catch (Exception e) {
            // Parse errors are swallowed; whatever was added to detailList before the failure is
            // kept.
            e.getMessage();
        }
        // llCekHarga must already be bound, which is why onCreate calls this method only after the
        // findViewById calls.
        llCekHarga.setVisibility(isTestRequest?View.VISIBLE:View.GONE);
    }

    private boolean hasContactPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }



    /**
     * Not cancelable, so the sheet has to be closed through its own controls; a chosen method
     * comes back through onMethodSelected.
     */
    private void showPaymentSheet() {
        DialogFragment dialog = new PaymentMethodSheet(params, this);
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "bottomSheatGlobal");
    }

    /**
     * Counts saved history rows for the given request string; any database error counts as 0.
     */
    private int getTrxCount(String input) {
        try {
            return database.countTransactions(input);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns the entry whose index onItemSelected stored as the spinner tag, or null if nothing
     * has been selected yet. Each call also sets the debt view's transaction code, resets the
     * input to numeric (text when the code contains "maf"), and recomputes gangguan from the
     * status. This overrides any keyboard type chosen by aturTextField.
     */
    private DataDetail getSelected() {
        Object tag = spinner.getTag();
        if (tag != null) {
            int index = Integer.parseInt(tag.toString());
            String _trxCode = ((DataDetail) detailList.get(index)).getKode();
            String status = ((DataDetail) detailList.get(index)).getStatus();
            hutangManager.setTransactionCode(_trxCode);
            inputTarget.setInputType(InputType.TYPE_CLASS_NUMBER);
            if (_trxCode.toLowerCase().contains("maf")) {
                inputTarget.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            if (status.equalsIgnoreCase("gangguan"))
                gangguan = true;
            else gangguan = false;
            return (DataDetail) detailList.get(index);
        }

        return null;
    }

    private void initHelpers() {
        trxBuilder = new LocalStore();
        trxRequest = new OrderHolder();
    }

    /**
     * Builds the ValidasiTransaksi intent with the shared params map and the payment JSON. The
     * debt flag is "1" only when DebtPaymentView.debtCache is non-null and the debt switch is
     * checked.
     */
    private void callApi(String format, String _kode, boolean isCekHarga, boolean isCekLink) {
        Intent bukaValidasi = new Intent(activityContext, ValidasiTransaksi.class);
        bukaValidasi.putExtra("hasmap_kirim", params);
        bukaValidasi.putExtra("data_metode_pembayaran", paymentData);
        boolean isGunakanHutang;
        try {
            isGunakanHutang = DebtPaymentView.debtCache != null;
            if (isGunakanHutang) isGunakanHutang = hutangManager.checked;
            bukaValidasi.putExtra("hutang_status", isGunakanHutang ? "1" : "0");
            bukaValidasi.putExtra("kodetrx", _kode);
        } catch (Exception e) {
            String message = e + "";
        }

        // For a product flagged "gangguan" only the info dialog is shown; nothing starts and the
        // voucher flag is left untouched.
        if (gangguan) {
            Dialog confirmation = new InfoDialog(this, getString(R.string.pesan_gangguan), "Upss");
            confirmation.requestWindowFeature(Window.FEATURE_NO_TITLE);
            confirmation.show();
        } else {
            // The buy path passes isCekLink false, so it clears the voucher flag and sends
            // gunakanVoucher false, because its voucher already travels in the request string
            // after '#'. The check path keeps the flag.
            if (!isCekLink) {
                isGunakanVoucher = false;
            }
            bukaValidasi.putExtra("formats", format.trim());
            // pindahHalaman is true for a purchase and false for a bill check.
            bukaValidasi.putExtra("pindahHalaman", isCekHarga);
            bukaValidasi.putExtra("gunakanVoucher", isGunakanVoucher);
            startActivity(bukaValidasi);
        }
    }

    /**
     * Stores a history row keyed by the screen title, with a spaced date stamp from DateUtils and
     * a product label of subtitle, a space and the product name.
     */
    private void saveHistory(String _formatCek, String tujuan, String subJudul, String info,String harga,String namaProduk) {
        String tgl = DateUtils.formatDateSpaced();
        database.insertTransaction(getTitle().toString(), _formatCek, tujuan, subJudul, tgl,harga,subJudul+" "+namaProduk,groupMenu,info);
    }

    /**
     * Request code 1 is the one onRequestPermissionsResult handles.
     */
    private void requestContactPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_CONTACTS},
                1);
    }

    /**
     * type becomes the request code of the contact picker, and the only value passed in, 1, is the
     * one onActivityResult handles.
     */
    private void showPopupMenu(View v, int type) {
        PopupMenu popupMenu = new PopupMenu(this,v);
        popupMenu.getMenuInflater().inflate(R.menu.menu_tujuan, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new MenuItemHandler(type));
        popupMenu.show();
    }

    private void showDetailDialog(String formatCek, String kodeCek, String tujuan) {
        Dialog dialog = new SaveFavoriteDialog(this, null, formatCek, kodeCek, homeMenu, tujuan, pageTitle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * Called by the payment sheet and once at startup with the session's saved method. A null
     * string changes nothing, so paymentData stays null. Otherwise the raw JSON is kept for
     * callApi, the method code goes into params under "kode_pembyaran", and the name and icon are
     * shown.
     */
    @Override
    public void onMethodSelected(String data) {
        if (data != null) {
            Gson gson = new Gson();
            paymentData = data;
            DataMetodePembayaran dataMetodePembayaran = gson.fromJson(data, DataMetodePembayaran.class);
            String kode = dataMetodePembayaran.getKode();
            String img = dataMetodePembayaran.getImg();
            String nama = dataMetodePembayaran.getNama();
            String ket = dataMetodePembayaran.getKeterangan();
            txtMetodePembayaran.setText(nama);
            params.put("kode_pembyaran", kode);
            Glide.with(this)
                    .load(img)
                    .into(imgPembayaran);
        }
    }

    /**
     * AksiPresenter callback for an ID check: shows the info panel titled with noHp and adds a
     * title/value pair of TextViews per JSON object. Title is regular 14sp, value bold 16sp, and
     * missing keys become empty text.
     */
    @Override
    public void showData(JSONArray data, String noHp) {
        rlKeteranganHarga.setVisibility(View.VISIBLE);
        txtJudulKeteragnanProduk.setText(noHp);
        Typeface tfRegular = ResourcesCompat.getFont(activityContext, R.font.font_regular);
        Typeface tfBold = ResourcesCompat.getFont(activityContext, R.font.font_bold);
        try{
            // Clearing first keeps repeated checks from stacking their rows below earlier results.
            llKeteranganHarga.removeAllViews();

            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                // Array elements that are not objects are skipped without a row.
                if (item != null) {
                    String judul = item.optString("title", "");
                    String isi = item.optString("tujuan", "");

                    TextView txtJudul = new TextView(this);
                    txtJudul.setText(judul);
                    txtJudul.setTypeface(tfRegular);
                    txtJudul.setTextSize(14);
                    txtJudul.setTextColor(getResources().getColor(R.color.text_default));
                    txtJudul.setPadding(0,10,0,0);
                    llKeteranganHarga.addView(txtJudul);

                    TextView txtValue = new TextView(this);
                    txtValue.setText(isi);
                    txtValue.setTypeface(tfBold);
                    txtValue.setTextSize(16);
                    txtValue.setTextColor(getResources().getColor(R.color.text_default));
                    txtValue.setPadding(0,10,0,0);
                    llKeteranganHarga.addView(txtValue);
                }
            }
        }catch (Exception e){
            String msg = e.getMessage();
        }
    }

    /**
     * Handles the contact picker result (request code 1): the picked URI's last segment is used as
     * the Phone._ID to look up the number. Any non-OK result, for any request code, shows the
     * cancel toast.
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        Cursor c = null;
        try {
            if (resultCode == RESULT_OK) {
                switch (reqCode) {
                    case 1:
                        Uri contactData = data.getData();
                        if (contactData != null) {
                            String id = contactData.getLastPathSegment();
                            c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null, ContactsContract.CommonDataKinds.Phone._ID + "=?", new String[]{id}, null);

                            if (c != null) {
                                if (c.moveToFirst()) {
                                    String phoneNumber = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    // Normalizes the number: "+62 812-3456-789" becomes "0
                                    // 812-3456-789", then "0 8123456789", then "08123456789".
                                    phoneNumber = phoneNumber.replace("+62", "0");
                                    phoneNumber = phoneNumber.replace("-", "");
                                    phoneNumber = phoneNumber.replace(" ", "");
                                    EditText NoHP = findViewById(R.id.edNoHape);
                                    // Cleared so that filling the field from the contact does not
                                    // open the suggestion list.
                                    suppressSearch = false;
                                    NoHP.setText(phoneNumber);
                                    if (cvSaranInput != null) {
                                        cvSaranInput.setVisibility(View.GONE);
                                    }
                                } else {
                                    Toast.makeText(this, "error", Toast.LENGTH_LONG).show();
                                }
                                c.close();
                            }
                        }
                        break;
                }
            } else {
                Toast.makeText(this, R.string.kontak_batal, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            if (c != null) c.close();
        }
    }

    /**
     * Called when the activity is first created.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aksi_spiner);
        database = new DatabaseHelper(this);
        session = new UserSessionHelper(this);

        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        activityContext = this;
        // The presenter gets this activity as both context and view, which is how showData and
        // showLoading are reached.
        cekService = new AksiPresenter(this, this);

        initHelpers();

        homeMenu = getIntent().getStringExtra("homeMenu");
        String code = getIntent().getStringExtra("detail");
        String textField = getIntent().getStringExtra("textField");
        groupMenu = getIntent().getStringExtra("groupMenu");
        formatTrx = getIntent().getStringExtra("formatTrx");
        pageTitle = getIntent().getStringExtra("judul");
        tujuan = getIntent().getStringExtra("tujuan");

        setTitle(pageTitle);

        LinearLayout llBorderProduk = findViewById(R.id.llBorderProduk);
        rlKeteranganHarga = findViewById(R.id.rlKeteranganHarga);
        txtJudulKeteragnanProduk = findViewById(R.id.txtJudulKeteragnanProduk);
        llKeteranganHarga = findViewById(R.id.llKeteranganHarga);

        txtCekTagihan = findViewById(R.id.txtCekTagihan);
        // Captured before any selection can change the label.
        labelCekTagihan = txtCekTagihan.getText();
        lytEmptyImage = findViewById(R.id.lytEmptyImage);
        prgCekTagihan = findViewById(R.id.prgCekTagihan);
        imgTitle = findViewById(R.id.imgTitle);
        imgBottom = findViewById(R.id.imgBottom);

        String keteranganProdukOld = getIntent().getStringExtra("keteranganProduk");
        keteranganProdukNew = getIntent().getStringExtra("keteranganProduk_new");
        // A missing description or the literal "kosong" hides the whole description block.
        if(keteranganProdukOld!=null && !keteranganProdukOld.equalsIgnoreCase("kosong")){
            TextView txtJudulHarga = findViewById(R.id.txtJudulHarga),txtKeterangan = findViewById(R.id.txtKeterangan);

            // The literal string "null" is treated the same as a missing extra, falling back to
            // the plain HTML description.
            if(keteranganProdukNew==null || keteranganProdukNew.equalsIgnoreCase("null")){
                txtKeterangan.setText(Html.fromHtml(keteranganProdukOld));
                llBorderProduk.setVisibility(View.VISIBLE);
            }else{
                // Every key is read with getString/getBoolean, so a missing key throws and the
                // block keeps its layout defaults. A malformed bgColor throws after the text and
                // images are set, so the custom text color is not applied.
                try {
                    JSONObject json = new JSONObject(keteranganProdukNew);
                    boolean isTampilKeterangan =json.getBoolean("isTampilKeterangan");
                    String tipeKeterangan =json.getString("tipeKeterangan");
                    String isiKeterangan = json.getString("isiKeterangan");
                    // This local shadows the imgTitle field, hence the explicit this.imgTitle for
                    // the view.
                    String imgTitle = json.getString("imgTitle");
                    String bottomTitle = json.getString("bottomTitle");
                    String bgColor = json.getString("bgColor");
                    String textColor = json.getString("textColor");
                    if(isTampilKeterangan && tipeKeterangan.equalsIgnoreCase("custom")){
                        this.imgTitle.setVisibility(View.VISIBLE);
                        imgBottom.setVisibility(View.VISIBLE);
                        txtKeterangan.setText(Html.fromHtml(isiKeterangan));
                        Glide.with(activityContext)
                                .load(imgTitle)
                                .into(this.imgTitle);
                        Glide.with(activityContext)
                                .load(bottomTitle)
                                .into(imgBottom);
                        llBorderProduk.setBackgroundColor(Color.parseColor(bgColor));
                        // An empty textColor falls back to the text_keterangan resource color
                        // instead of going to Color.parseColor.
                        txtKeterangan.setTextColor(textColor.equalsIgnoreCase("")?
                                getResources().getColor(R.color.text_keterangan):
                                Color.parseColor(textColor));
                    }else{
                        txtKeterangan.setText(Html.fromHtml(keteranganProdukOld));
                    }
                }catch (Exception e){
                    String msg =e+"!";
                }
            }

            // Whenever a description is shown the price heading is hidden.
            txtJudulHarga.setVisibility(View.GONE);
        }else llBorderProduk.setVisibility(View.GONE);

        LinearLayout llPilihMetodePembayaran = findViewById(R.id.llPilihMetodePembayaran);

        RelativeLayout pilihMetodePembayaran = findViewById(R.id.pilihMetodePembayaran);
        imgPembayaran = findViewById(R.id.imgPembayaran);
        txtMetodePembayaran = findViewById(R.id.txtMetodePembayaran);

        rlCekHarga = findViewById(R.id.rlCekHarga);
        btnBeli = findViewById(R.id.btnBeli);

        //pembatasan penggunaan pilih metode pembayaran
        if(session.isPilihMetodePembayaran()){
            // Loads the session's saved method so paymentData is set before the first purchase.
            onMethodSelected(session.getMetodePembayaranJson());
            llPilihMetodePembayaran.setVisibility(View.VISIBLE);
            // Tapping the method row goes through resetAndSubmit, which clears paymentData and
            // clicks buy, so the sheet opens with params already filled.
            pilihMetodePembayaran.setOnClickListener(v->
                    resetAndSubmit(v));
        }else llPilihMetodePembayaran.setVisibility(View.GONE);

        EditText edEnip = findViewById(R.id.edEnip);
        nameView = findViewById(R.id.txtNama);
        llCekHarga = findViewById(R.id.llCekHarga);
        LinearLayout jadwalkanTransaksi = findViewById(R.id.jadwalkanTransaksi);
        LinearLayout mDetaiTrx = findViewById(R.id.mDetaiTrx);

        imgShortcut = findViewById(R.id.imgMenu);
        // Type 1 makes a contact pick or "my number" fill inputTarget.
        imgShortcut.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                showPopupMenu(imgShortcut,1);
            }
        });

        inputTarget = findViewById(R.id.edNoHape);
        spinner = findViewById(R.id.sCBrandProduk);
        spinner.setOnItemSelectedListener(this);

        // A shortcut launch carries the product code and a saved target; suggestions are not set
        // up in that case.
        isShortcut = getIntent().getBooleanExtra("isSrotcut",false);
        if(isShortcut){
            shortcutKode = getIntent().getStringExtra("kode");
            tujuan = getIntent().getStringExtra("tujuan");
            try {
                // Shows the contact name that ContactNameResolver finds for the saved target, and
                // hides the name view when there is none or the lookup throws.
                String name = contactNameResolver.getContactName(tujuan, this);
                if(name!=null){
                    nameView.setText(name);
                    nameView.setVisibility(View.VISIBLE);
                }else nameView.setVisibility(View.GONE);
            }catch (Exception ex){
                nameView.setVisibility(View.GONE);
            }
        }else{
            // Suggestions come from saved history keyed by the screen title.
            hasilCari = database.getSuggestions(getTitle().toString());
            ListView list = findViewById(R.id.listSearch);
            cvSaranInput = findViewById(R.id.cvSaranInput);
            SuggestionAdapter adapterSearchTrx = new SuggestionAdapter(this, hasilCari);
            list.setAdapter(adapterSearchTrx);

            inputTarget.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence target, int start, int before, int count) {

                    try {
                        // The contact name is looked up again on every change, whatever
                        // suppressSearch is.
                        String name = contactNameResolver.getContactName(target.toString(),aksiSpiner.this);
                        if(name!=null){
                            nameView.setText(name);
                            nameView.setVisibility(View.VISIBLE);
                        }else nameView.setVisibility(View.GONE);
                    }catch (Exception ex){
                        nameView.setVisibility(View.GONE);
                    }

                    try {
                        if (suppressSearch) {
                            // Suggestions need at least 4 characters; below that the list is
                            // hidden. The listener form of filter shows the list sized to the
                            // match count, or hides it when nothing matches.
                            if (target.toString().length() >= 4) {
                                adapterSearchTrx.getFilter().filter(target.toString());
                                adapterSearchTrx.getFilter().filter(target.toString(), new Filter.FilterListener() {
                                    @Override
                                    public void onFilterComplete(int count) {
                                        if (count > 0) {
                                            list.setVisibility(View.VISIBLE);
                                            cvSaranInput.setVisibility(View.VISIBLE);
                                            try {
                                                ListViewHeightUtils.sizeListViewToContent(list, count);
                                            }catch(Exception vxx){}
                                        } else {
                                            list.setVisibility(View.GONE);
                                            cvSaranInput.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            } else {
                                list.setVisibility(View.GONE);
                                cvSaranInput.setVisibility(View.GONE);
                            }
                        }
                        // Reset after every change, so a programmatic setText skips the search
                        // only once.
                        suppressSearch = true;
                    }catch (Exception ex){}
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Filling the field from a suggestion must not reopen the suggestion list.
                        suppressSearch = false;
                        TextView trxNo = view.findViewById(R.id.txtPelanggan);
                        inputTarget.setText(trxNo.getText());
                        inputTarget.setSelection(trxNo.getText().length());
                        list.setVisibility(View.GONE);
                        cvSaranInput.setVisibility(View.GONE);
                    }catch (Exception ex){}
                }
            });
        }

        // Must run before the adapter is created because the adapter wraps detailList. The
        // intent's textField is applied afterwards, so when it parses it overrides any per-entry
        // textField.
        loadDetails(code);
        aturTextField(textField);

        vsCodeSpinnerAdapter =
                new ProductSpinnerAdapter(
                        this,
                        R.layout.item_spinner_produk,
                        detailList, session.getOnlineMode(), session.isTampilReward()
                );

        spinner.setAdapter(vsCodeSpinnerAdapter);

        // With fewer than two products there is nothing to choose, so the spinner is disabled.
        if(detailList.size()<2) spinner.setEnabled(false);

        if (isShortcut) {

            // saved shortcuts keep the target followed by the PIN placeholder
            String shNumber = "";
            try {
                // Keeps the part before ".[pin].", for example "12345.[pin].x" gives "12345"; this
                // is the same marker the favorite action appends. If tujuan is null the split
                // throws and the field stays empty.
                shNumber = tujuan.split(Pattern.quote(".[pin]."))[0];
            } catch (Exception ex) {
            }
            inputTarget.setText(shNumber);
            // Waits 800 ms off the UI thread, then selects the remembered product on the UI
            // thread; if no code matched, savedSelection is still 0 and the first product is
            // selected.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(800);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    aksiSpiner.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            spinner.setSelection(savedSelection);
                        }
                    });
                }
            }).start();

        }else{
            inputTarget.setText("");
        }

        SwitchCompat toggle = findViewById(R.id.sNotes);
        txtVoucherKode = findViewById(R.id.txtVoucherKode);
        txtVoucherPesan = findViewById(R.id.txtVoucherPesan);

        RelativeLayout rlVoucher = findViewById(R.id.rlVoucher);

        // The voucher dialog opens only when a product is selected and both the target and the
        // product code are non-empty.
        rlVoucher.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String tujuan = inputTarget.getText().toString();
                DataDetail selectedItem = getSelected();
                if(selectedItem!=null){
                    String kode = selectedItem.getKode();
                    if (tujuan.length() > 0 && kode.length() > 0){
                        new VoucherDialog().showVoucherDialog(aksiSpiner.this, tujuan,kode);
                    }else {
                        Dialog confirmation = new InfoDialog(aksiSpiner.this, "Mohon data dilengkapi", "Upss");
                        confirmation.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        confirmation.show();
                    }
                }
            }
        });

        if(session.isHidenVoucher()){
            rlVoucher.setVisibility(View.GONE);
        }else rlVoucher.setVisibility(View.VISIBLE);

        // A voucher passed in the intent is applied 700 ms later with an empty target. If no
        // product is selected by then, getSelected returns null and nothing is applied.
        boolean isVoucher = getIntent().getBooleanExtra("isVoucher",false);
        if(isVoucher){
            try {
                String pesanProgress ="Validasi kode promo";
                ProgressDialog prgGunakanVoucuer = new ProgressDialog(this);
                prgGunakanVoucuer.setMessage(pesanProgress);
                prgGunakanVoucuer.setCancelable(false); // disable dismiss by tapping outside of the dialog
                prgGunakanVoucuer.show();

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        prgGunakanVoucuer.dismiss();
                        DataDetail selectedItem = getSelected();
                        if (selectedItem != null) {
                            String kode = selectedItem.getKode();
                            rlVoucher.setVisibility(View.VISIBLE);
                            String voucher = getIntent().getStringExtra("voucher");
                            new VoucherDialog().applyVoucher(aksiSpiner.this, kode, voucher);
                        }
                    }
                }, 700);
            }catch (Exception ex){
                rlVoucher.setVisibility(View.VISIBLE);
            }
        }

        try {

            // With no stored PIN the PIN-entry flag is switched on first, so the field is
            // editable, empty, and the switch checked. Otherwise the stored PIN is shown in a
            // locked field.
            if (session.getEnip() == null) session.setEnipStatus(true);
            if (session.isEnipAplikasi() || session.getEnip()==null) {
                edEnip.setText("");
                edEnip.setVisibility(View.VISIBLE);
                toggle.setChecked(true);
            } else {
                edEnip.setEnabled(false);
                edEnip.setFocusable(false);
                String pin = session.getEnip();
                edEnip.setText(pin);
                edEnip.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            edEnip.setText("");
            edEnip.setVisibility(View.VISIBLE);
            toggle.setChecked(true);
        }
        // Needs more than two characters in the PIN field; for example with "12", the failure
        // dialog shows and the switch is forced back to checked. Checking clears the stored PIN
        // and unlocks the field; unchecking saves the current text as the PIN and locks it.
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String enip = edEnip.getText().toString();
                if (enip.length() > 2) {
                    if (isChecked) {

                        edEnip.setClickable(true);
                        edEnip.setFocusableInTouchMode(true);
                        edEnip.setEnabled(true);
                        edEnip.setFocusable(true);

                        edEnip.setVisibility(View.VISIBLE);
                        edEnip.setText("");

                        session.setEnipStatus(true);
                        session.saveEnip("");
                        toggle.setEnabled(true);

                    } else {
                        edEnip.setEnabled(false);
                        edEnip.setFocusable(false);

                        showStatusDialog("on");

                        edEnip.setVisibility(View.VISIBLE);
                        session.setEnipStatus(false);
                        session.saveEnip(edEnip.getText().toString());

                        edEnip.setText(edEnip.getText().toString());
                    }
                } else {
                    showStatusDialog("gagal");
                    toggle.setChecked(true);
                }
            }

            // "on" shows the saved-PIN message; any other title shows the failure message.
            private void showStatusDialog(String title) {
                AlertDialog.Builder builder = new AlertDialog.Builder(aksiSpiner.this);
                String msg = "";

                if (title.equalsIgnoreCase("on")) {
                    msg = getResources().getString(R.string.pin_tersimpan);
                } else {
                    msg = getResources().getString(R.string.pin_gagal);
                }
                builder.setMessage(msg);
                builder
                        .setNegativeButton(
                                "TUTUP",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                builder.setCancelable(true);
                AlertDialog alertDialog = builder.show();
            }
        });

        // Purchase: fills params first, so a payment sheet opened from here sees the product,
        // target and PIN.
        btnBeli.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DataDetail selectedItem = getSelected();
                if (selectedItem != null) {
                    String _kode = selectedItem.getKode();

                    String _op = selectedItem.getOperator();
                    String harga = selectedItem.getHargaJual();

                    String _enip = edEnip.getText().toString(), _voucher = txtVoucherKode.getText().toString();
                    // Spaces and '?' are stripped, so "0812 3456?" becomes "08123456".
                    String tujuan = inputTarget.getText().toString().trim().replace(" ", "").replace("?", "");

                    params.put("pin", _enip);
                    params.put("tujuan", tujuan);
                    params.put("kode_produk", _kode);
                    params.put("nama_produk", _op);
                    params.put("total_harga", String.valueOf(totalHarga));

                    // Returns without submitting; once a method is chosen the user has to tap buy
                    // again.
                    if(paymentData==null && session.isPilihMetodePembayaran()){
                        showPaymentSheet();
                        return;
                    }

                    if (_kode != null) {

                        String kodetrx = _kode.trim();
                        trxBuilder.fill(trxRequest, formatTrx, tujuan, kodetrx);
                        parsedFormat = trxRequest.getTemplate();
                        // Uses the template when it is filled, else code.target; for example
                        // "ABC5" and "0812" give "ABC5.0812". The PIN is then appended, plus "#"
                        // and the voucher code when one is active, giving e.g.
                        // "ABC5.0812.1234#PROMO".
                        String _formatCek = parsedFormat.isFilled(formatTrx) ? parsedFormat.getFullMessage() : (kodetrx + "." + tujuan).replace(" ", "").trim();

                        // Code, target and PIN must all be non-empty; otherwise only the "Mohon
                        // data dilengkapi" dialog shows.
                        if (kodetrx.length() > 0 && tujuan.length() > 0 && _enip.length() > 0) {
                            if (isGunakanVoucher)
                                callApi(_formatCek + "." + _enip + "#" + _voucher, _kode, true, false);
                            else
                                callApi(_formatCek + "." + _enip, _kode, true, false);
                            String info = "favorit, proses";
                            String subJudul = "";
                            String judul = getTitle().toString();
                            // Codes containing "byr" are saved as payments; others are saved under
                            // the group menu name.
                            if (_kode.toLowerCase().contains("byr")) subJudul = "Pembayaran " + judul;
                            else subJudul = groupMenu + " " + judul;
                            saveHistory(_formatCek,tujuan,subJudul,info,harga,_op);
                        } else {
                            Dialog confirmation = new InfoDialog(aksiSpiner.this, "Mohon data dilengkapi", "Upss");
                            confirmation.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            confirmation.show();
                        }
                    }
                }
            }
        });

        // Bill or balance check: turns the product code into a check code and either reads an
        // e-money card, asks the presenter, or starts the validation screen.
        rlCekHarga.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                String _enip = edEnip.getText().toString();
                String tujuan = inputTarget.getText().toString().trim().replace(" ", "").replace("?", "");
                DataDetail selectedItem = getSelected();
                if (selectedItem != null) {
                    String _kode = selectedItem.getKode();
                    String _kodeCek = selectedItem.getKodeCek();
                    String _op = selectedItem.getOperator();
                    String harga = selectedItem.getHargaJual();
                    params.put("pin", _enip);
                    params.put("tujuan", tujuan);

                    // A "CEK" code is kept, a code starting with "BYR" has every "BYR" replaced
                    // (e.g. "BYRPLN" becomes "CEKPLN"), and any other code is prefixed (e.g. "XL5"
                    // becomes "CEKXL5").
                    if (_kode.toUpperCase().startsWith("CEK"))
                        params.put("kode_produk", _kode);
                    else if (_kode.toUpperCase().startsWith("BYR"))
                        params.put("kode_produk", _kode.toUpperCase().replace("BYR", "CEK"));
                    else params.put("kode_produk", "CEK" + _kode);

                    params.put("nama_produk", "CEK");
                    params.put("total_harga", "0");

                    //CEKNFC
                    if (_kode.contains("EMAN")) {

                        NfcManager nfcManager = (NfcManager) aksiSpiner.this.getSystemService(Context.NFC_SERVICE);
                        if (nfcManager == null) {
                            Dialog confirmation = new InfoDialog(aksiSpiner.this, "Mohon maaf, hp anda tidak dilengkapi fitur NFC", "Upss");
                            confirmation.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            confirmation.show();
                            return;
                        }
                        NfcAdapter nfcAdapter = nfcManager.getDefaultAdapter();
                        if (nfcAdapter == null || !nfcAdapter.isEnabled()) {
                            Dialog confirmation = new InfoDialog(aksiSpiner.this, "Mohon maaf, tidak dapat mengakses fitur NFC", "Upss");
                            confirmation.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            confirmation.show();
                            return;
                        }
                    }

                    // Without a check code nothing further happens, although params were already
                    // updated.
                    if (_kodeCek != null) {

                        String op = _op + "*";

                        if (_kode.contains("EMAN")) {
                            Intent intent = new Intent(aksiSpiner.this, Emoney_mandiri.class);
                            // Check codes starting with "CEKID" go through the presenter with the
                            // uppercase account, and the result comes back through showLoading and
                            // showData.
                            startActivity(intent);
                        } else if (_kodeCek.toUpperCase().startsWith("CEKID")) {

                            //Tagihan
                            String user = session.getAcUpper();

                            String kodeCek = _kodeCek.trim();
                            cekService.sendAksi("cekID",user,kodeCek,tujuan);
                        } else {

                            String kodeCek = _kodeCek.trim();
                            trxBuilder.fill(trxRequest, formatTrx, tujuan, kodeCek);
                            parsedFormat = trxRequest.getTemplate();
                            String _formatCek = parsedFormat.isFilled(formatTrx) ? parsedFormat.getFullMessage() : (kodeCek + "." + tujuan).replace(" ", "").trim();
                            // The label is the history count plus one followed by the request; for
                            // example 2 earlier rows and "CEKX.0812" give "3.CEKX.0812", and the
                            // PIN is then appended.
                            int _jumlahTRX = getTrxCount(_formatCek);

                            String lebel = (_jumlahTRX + 1) > 0 ? ((_jumlahTRX + 1) + "." + _formatCek) : _formatCek;

                            if (kodeCek.length() > 0 && tujuan.length() > 0 && _enip.length() > 0) {
                                // isCekLink true keeps the voucher flag, and pindahHalaman false
                                // marks the request as a check.
                                callApi(lebel + "." + _enip, _kode, false, true);
                                String info = "!favorit, proses";
                                String subjudul = "Cek " + groupMenu + " " + getTitle().toString();
                                saveHistory(_formatCek,tujuan,subjudul,info,harga,_op);
                            } else {
                                Dialog confirmation = new InfoDialog(aksiSpiner.this, "Mohon data dilengkapi", "Upss");
                                confirmation.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                confirmation.show();
                            }
                        }
                    }
                }
            }
        });

        // Favorite: builds a request without the PIN and opens SaveFavoriteDialog with it.
        mDetaiTrx.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DataDetail selectedItem = getSelected();
                if (selectedItem != null) {
                    String _kode = selectedItem.getKode();
                    String _kodeCek = selectedItem.getKodeCek();

                    String _op = selectedItem.getOperator();
                    String harga = selectedItem.getHargaJual();

                    String tujuan = inputTarget.getText().toString();

                    if (_kode != null && tujuan.length() > 0) {
                        String kodetrx = _kode.trim();
                        trxBuilder.fill(trxRequest, formatTrx, tujuan, kodetrx);
                        parsedFormat = trxRequest.getTemplate();
                        String _formatCek;
                        if (parsedFormat.isFilled(formatTrx)) {
                            _formatCek = parsedFormat.getNoPinMessage();
                        } else {
                            // The fallback puts the PIN marker into the target itself, so "0812"
                            // becomes "0812.[pin]." and the request becomes "ABC5.0812.[pin].".
                            // That modified target is what the dialog receives, and what a
                            // shortcut launch later splits back apart.
                            tujuan = tujuan + ".[pin].";
                            _formatCek = (kodetrx + "." + tujuan).replace(" ", "").trim();
                        }

                        showDetailDialog(_formatCek.trim(), kodetrx, tujuan);

                    } else {
                        Dialog confirmation = new InfoDialog(aksiSpiner.this, "Mohon data dilengkapi", "Upss");
                        confirmation.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        confirmation.show();
                    }
                }
            }
        });

        //jadwalkanTransaksi
        jadwalkanTransaksi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DataDetail selectedItem = getSelected();
                if (selectedItem != null) {
                    String _kode = selectedItem.getKode();
                    String _kodeCek = selectedItem.getKodeCek();

                    String _op = selectedItem.getOperator();
                    String harga = selectedItem.getHargaJual();

                    String tujuan = inputTarget.getText().toString();

                    if (_kode != null) {
                        String kodetrx = _kode.trim();
                        trxBuilder.fill(trxRequest, formatTrx, tujuan, kodetrx);
                        parsedFormat = trxRequest.getTemplate();
                        String _formatCek = parsedFormat.isFilled(formatTrx) ? parsedFormat.getNoPinMessage() : (kodetrx + "." + tujuan + ".[pin]").replace(" ", "").trim();

                        if (kodetrx.length() > 0 && tujuan.length() > 0) {
                            Intent jadwalkanTransaksi = new Intent(aksiSpiner.this, aksiShedule.class);
                            jadwalkanTransaksi.putExtra("format", _formatCek);
                            jadwalkanTransaksi.putExtra("namaProduk", _op);
                            startActivity(jadwalkanTransaksi);
                        } else {
                            Dialog confirmation = new InfoDialog(aksiSpiner.this, "Mohon data dilengkapi", "Upss");
                            confirmation.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            confirmation.show();
                        }
                    }
                }
            }
        });

        // Binds the debt view to the target field; callApi reads its checked state when deciding
        // hutang_status.
        hutangManager.bind(this, inputTarget, null, null);
        hutangManager.setLabelView((TextView) findViewById(R.id.txtJudul));
    }//end of onCreate


    /**
     * Runs only for the product spinner. gangguan is reset and recomputed later by getSelected. A
     * null row view leaves the stored index and tag unchanged.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int pos, long id) {
        if (parent.getId() == R.id.sCBrandProduk) {
            gangguan = false;

            if (view != null && view.getRootView() != null) {
                spinnerIndex = pos;
                // The position is stored as a string tag because getSelected parses the tag to
                // find the entry.
                spinner.setTag(String.valueOf(pos));
                String kode = ((DataDetail) detailList.get(spinnerIndex)).getKode();
                hutangManager.setTransactionCode(kode);

                // Status and purchase type are read from the rendered row, so they depend on what
                // ProductSpinnerAdapter writes into those views.
                String status = ((TextView) view.findViewById(R.id.es)).getText().toString();
                String type = ((TextView) view.findViewById(R.id.txtTipePembelian)).getText().toString();

                // A status containing "gangguan" swaps the buy button to its disturbance
                // background.
                btnBeli.setBackground(status.toLowerCase().contains("gangguan")
                        ? ContextCompat.getDrawable(activityContext, R.drawable.bg_btn_gangguan)
                        : ContextCompat.getDrawable(activityContext, R.drawable.bg_btn_beli));

                if(type.contains("EMAN"))
                    txtCekTagihan.setText("CEK SALDO");
                else
                    txtCekTagihan.setText(labelCekTagihan);

                try {
                    // A status containing "lambat" shows the slow-service notice with the text
                    // from the pesan_lambat resource.
                    showLambatNotice("", status.toLowerCase().contains("lambat"));

                } catch (Exception ex) {
                    showLambatNotice("", false);

                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * The search item only clears focus. Every other item, including Up, goes back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_search) {
            final SearchView searchView = (SearchView) item.getActionView();
            if (searchView != null) {
                searchView.clearFocus();
                View focusedChild = searchView.getFocusedChild();
                if (focusedChild != null)
                    focusedChild.clearFocus();
            }
        } else {
            onBackPressed();
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Only a denial is reported; after a grant the user has to pick the menu item
                // again to open contacts.
                if (grantResults.length == 0
                        || grantResults[0] !=
                        PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "Tidak dapat mengakses kontak", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Builds a new adapter on every resume with the current session online mode and reward flag,
     * then restores the last selected position.
     */
    @Override
    public void onResume() {
        super.onResume();
        Spinner spinnerKategori = findViewById(R.id.sCBrandProduk);
        if (spinnerKategori != null) {
            vsCodeSpinnerAdapter =
                    new ProductSpinnerAdapter(
                            this,
                            R.layout.item_spinner_produk,
                            detailList, session.getOnlineMode(), session.isTampilReward()
                    );
            spinnerKategori.setAdapter(vsCodeSpinnerAdapter);
            spinnerKategori.setSelection(spinnerIndex);
        }

    }

    public void showLambatNotice(String lambatPesan, boolean isTampil) {
        String pesanGangguan;
        RelativeLayout rlNoticeGangguan = findViewById(R.id.rlNoticeGangguan);
        if (isTampil) {
            pesanGangguan = getResources().getString(R.string.pesan_lambat);
            TextView txtNoticeHrusPakaiKapost = findViewById(R.id.txtNoticeHrusPakaiKapost);
            txtNoticeHrusPakaiKapost.setText(pesanGangguan);
            rlNoticeGangguan.setVisibility(View.VISIBLE);
        } else {
            rlNoticeGangguan.setVisibility(View.GONE);
        }
    }

    /**
     * builder and dialog are shared so a voucher result can dismiss the entry dialog opened by
     * showVoucherDialog.
     */
    private class VoucherDialog{
        AlertDialog.Builder builder;
        AlertDialog dialog;
        Button btnVoucher;
        ImageView imgVoucher;

        /**
         * Sends the voucher check in an AsyncTask: onPreExecute shows a non-cancelable progress
         * dialog, doInBackground makes the request, and onPostExecute hands the response to
         * showResult on the UI thread.
         */
        private void validateVoucher(Activity activity, String voucherCode, String kodeProduk, String tujuan) {
            ProgressDialog prgVoucher = new ProgressDialog(activity);
            @SuppressLint("StaticFieldLeak")
            class GetVoucherVerifiedNew extends AsyncTask<String, Void, String> {

                protected void showResult(String s) {
                    super.onPostExecute(s);
                    try {
                        // Each array entry is handled on its own; a status containing "true"
                        // activates the voucher, and anything else shows the entry's message. A
                        // response that is not a JSON array shows the generic error dialog.
                        JSONArray jsonArray = new JSONArray(s);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject entry = jsonArray.getJSONObject(i);
                            String status = entry.getString("status");
                            String pesan = entry.getString("pesan");

                            if (status.toLowerCase().contains("true")) {
                                txtVoucherKode.setText(voucherCode);
                                txtVoucherPesan.setText(pesan);
                                txtVoucherPesan.setVisibility(View.VISIBLE);
                                // Setting this static flag is what makes the buy action append "#"
                                // and the voucher code.
                                isGunakanVoucher = true;

                                try{
                                    ImageView imgVoucher = findViewById(R.id.imgVoucher);
                                    RelativeLayout rlVoucherIcon = findViewById(R.id.rlVoucherIcon);

                                    imgVoucher.setColorFilter(ContextCompat.getColor(activity, R.color.voucher_aktif), PorterDuff.Mode.SRC_IN);
                                    rlVoucherIcon.setBackground(ContextCompat.getDrawable(activity,R.drawable.bg_voucher_aktif));
                                }catch (Exception ex){
                                    String msg = ex+"!";
                                }

                            } else {
                                Dialog confirmation = new InfoDialog(activity, pesan, "Laporan");
                                confirmation.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                confirmation.show();
                            }
                        }

                    } catch (Exception ex) {
                        Dialog confirmation = new InfoDialog(activity, "Terjadi kesalahan, silakan coba lagi", "Laporan");
                        confirmation.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        confirmation.show();
                    }

                    prgVoucher.dismiss();
                    // The entry dialog exists only if showVoucherDialog ran, so an intent-driven
                    // applyVoucher just closes the progress dialog.
                    if (builder != null) dialog.dismiss();

                }

                @Override
                protected void onPreExecute() {
                    String pesanProgress ="Validasi kode promo";
                    prgVoucher.setMessage(pesanProgress);
                    prgVoucher.setCancelable(false); // disable dismiss by tapping outside of the dialog
                    prgVoucher.show();
                }

                @Override
                protected String doInBackground(String... params) {

                    HashMap<String, String> data = new HashMap<>();

                    String user = session.getAcUpper();

                    data.put("a", user);
                    // The order voucher, product, target must match the arguments given to
                    // execute.
                    data.put("kodeVoucher", params[0]);
                    data.put("kodeProduk", params[1]);
                    data.put("tujuan", params[2]);
                    data.put("aksi", AppConstants.cekVoucher);

                    ApiClient2 apiClient = new ApiClient2();
                    return apiClient.request(data,activity);
                }

                @Override
                protected void onPostExecute(String s) {
                    showResult(s);
                }
            }

            GetVoucherVerifiedNew verifyTask = new GetVoucherVerifiedNew();
            verifyTask.execute(voucherCode, kodeProduk, tujuan);
        }

        /**
         * Shows the voucher entry dialog; the close icon dismisses it, and both the button and the
         * keyboard's Done action validate non-empty input.
         */
        private void showVoucherDialog(Activity activity, String tujuan, String kodeProduk) {
            builder = new AlertDialog.Builder(activity, R.style.VoucherDialogTheme);
            @SuppressLint("InflateParams") View view = aksiSpiner.this.getLayoutInflater().inflate(R.layout.dialog_voucher, null);
            final EditText inputVoucher = view.findViewById(R.id.txtVoucherKode);
            btnVoucher = view.findViewById(R.id.btnVoucher);

            builder.setView(view);
            imgVoucher = findViewById(R.id.imgVoucher);
            dialog = builder.show();

            ImageView imgCloseDialog = view.findViewById(R.id.imgCloseDialog);
            imgCloseDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            btnVoucher.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    String text = inputVoucher.getText().toString();
                    if (text.length() > 0) {
                        validateVoucher(activity, text, kodeProduk,tujuan);
                    }
                }
            });

            inputVoucher.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        String text = inputVoucher.getText().toString();
                        if (text.length() > 0) {
                            validateVoucher(activity, text, kodeProduk, tujuan);
                        }
                        // Done is consumed even when the field is empty; other editor actions are
                        // left to the default handling.
                        return true;
                    }
                    return false;
                }
            });

        }

        /**
         * Used for a voucher from the launching intent, where no target has been entered yet, so
         * an empty target is sent.
         */
        private void applyVoucher(Activity activity, String kodeProduk, String kodeVoucher) {
            String tujuan = "";
            validateVoucher(activity, kodeVoucher, kodeProduk, tujuan);
        }
    }

    /**
     * Clears the saved payment choice and clicks buy, so the buy handler opens the payment sheet
     * again; it does nothing unless a product with a non-empty code is selected.
     */
    private void resetAndSubmit(View v) {
        DataDetail selectedItem = getSelected();
        if (selectedItem != null) {
            String kode = selectedItem.getKode();
            kode = kode.length() > 0 ? kode : "";
            boolean isSubmit = kode.length() > 0;
            if (isSubmit) {
                paymentData = null;
                btnBeli.callOnClick();
            }
        }
    }

    /**
     * Applies field settings from JSON (tipe, hintTitle, hint, keyboard, spinTitle). A missing key
     * throws partway and earlier changes remain; null input is ignored.
     */
    private void aturTextField(String textField){
        if(textField!=null){
            TextView txtJudul = findViewById(R.id.txtJudul);
            try{
                JSONObject jsonObject = new JSONObject(textField);
                String tipe = jsonObject.getString("tipe");
                String hintTitle = jsonObject.getString("hintTitle");
                String hint = jsonObject.getString("hint");
                String keyboard = jsonObject.getString("keyboard");
                String spinnerTitle = jsonObject.getString("spinTitle");
                txtJudul.setText(hintTitle);
                inputTarget.setHint(hint);
                // "number" and "numberPhone" pick those keyboards and any other value gives text;
                // getSelected later resets this to number or text on each use.
                if (keyboard.equalsIgnoreCase("number")) {
                    inputTarget.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (keyboard.equalsIgnoreCase("numberPhone")) {
                    inputTarget.setInputType(InputType.TYPE_CLASS_PHONE);
                } else {
                    inputTarget.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                // A "custom" field hides the contact/my-number menu icon.
                if (tipe.equalsIgnoreCase("custom")) {
                    imgShortcut.setVisibility(View.GONE);
                }
                TextView judulSpiner = findViewById(R.id.txtJudulBrandProduk);
                judulSpiner.setText(spinnerTitle);
            }catch (Exception ex){
                String msg = ex.getMessage() + "*";
            }
        }
    }

    /**
     * While loading, the check label is swapped for the progress bar.
     */
    @Override
    public void showLoading(boolean isLoading) {
        txtCekTagihan.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        prgCekTagihan.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }


    /**
     * tipe is used as the picker's request code and decides whether "my number" fills inputTarget.
     */
    class MenuItemHandler implements PopupMenu.OnMenuItemClickListener {

        int tipe;
        public MenuItemHandler(int tipe) {
            this.tipe = tipe;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {


            if (menuItem.getItemId() == R.id.mnContact) {
                    // Without permission this asks for it and shows a rationale dialog but does
                    // not open the picker.
                    if (!hasContactPermission()) {
                        requestContactPermission();
                        DialogFragment dialog = new PermissionRationaleDialog("Aplikasi ini membutuhkan izin", "Aplikasi membutuhkan akses Kontak supaya mempermudah kamu mengisi data tujuan transaksi", aksiSpiner.this);
                        if (getFragmentManager() != null) dialog.show(getSupportFragmentManager(), "bottomSheatGlobal");
                    } else {

                        try {
                            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                            Intent intent = new Intent(Intent.ACTION_PICK, uri);
                            startActivityForResult(intent, tipe);

                        } catch (Exception ex) {
                            Toast.makeText(getApplication(), "Ups :(", Toast.LENGTH_LONG).show();
                        }
                    }
                return true;
            }
            else if (menuItem.getItemId() == R.id.mn_myPhone) {
                String noHP = session.getHp();
                // Numbers shorter than 4 characters are ignored; a leading "62" becomes "0", so
                // "62812345" becomes "0812345".
                if (noHP != null && noHP.length() >= 4) {
                    if (noHP.startsWith("62")) {
                        noHP = "0" + noHP.substring(2);
                    }

                    if(tipe==1){
                        suppressSearch = false;
                        inputTarget.setText(noHP);
                        inputTarget.setSelection(inputTarget.getText().length());
                        if(cvSaranInput!=null) cvSaranInput.setVisibility(View.GONE);
                    }
                }

                return true;
            }
            return false;
        }
    }

}
