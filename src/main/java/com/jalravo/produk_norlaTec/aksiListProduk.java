/*
 * Shows one product for purchase: it takes the destination number and transaction PIN, builds a
 * dot-separated command string, and passes that string to ValidasiTransaksi along with the
 * dataKirim map of order details. onCreate reads the product from intent extras, binds every view
 * and wires the buy, check, bill, schedule, voucher, contact and PIN-switch controls. These
 * controls share instance state: dataKirim, dataPembayaran, the static gunakanVoucher flag and the
 * whatcher1 suggestion flag. When the session requires a payment method, the buy click stops and
 * opens PaymentMethodSheet, and the purchase only goes ahead on a later click once
 * onMethodSelected has filled dataPembayaran. Voucher codes are checked by an AsyncTask in
 * VoucherHelper, whose result changes the voucher views and the shared flag.
 */
package com.jalravo.produk_norlaTec;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalravo.hutang.DebtPaymentView;
import com.jalravo.menu_schedule.aksiShedule;
import com.jalravo.transaksi.data.DataMetodePembayaran;
import com.jalravo.transaksi.main.ValidasiTransaksi;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.ContactNameResolver;
import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.ListViewHeightUtils;
import com.jalravo.utils.MessageTemplate;
import com.jalravo.utils.UserSessionHelper;

import app.database.DatabaseHelper;
import app.dialog.InfoDialog;
import app.dialog.SaveFavoriteDialog;
import app.network.ApiClient2;
import app.payment2.PaymentMethodSheet;
import app.permission.PermissionRationaleDialog;
import com.jalravo.R;

import androidx.appcompat.app.AppCompatActivity;

import app.listener.PaymentMethodListener;

import app.order.LocalStore;
import app.order.OrderHolder;

import suggestion.SuggestionAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class aksiListProduk extends AppCompatActivity implements PaymentMethodListener {
    UserSessionHelper sm;
    LocalStore formattrx;
    TextView errorText;
    boolean hasError = false;
    ImageView imgKontak;
    MessageTemplate chekFormat;
    OrderHolder requestTransaksi;
    /**
     * Static, so it is shared by every instance of this screen. A successful voucher check sets it
     * to true, and startTransaction clears it for purchases. The buy click reads it to decide
     * whether to append "#" and the voucher code.
     */
    static boolean gunakanVoucher;
    EditText noTujuan, etxPin;
    /**
     * All three come from intent extras. kode is the product code used by the buy, bill, schedule
     * and voucher actions, and groupMenu is added to the menu label saved with each transaction.
     */
    String title = null, kode = null, groupMenu = null;
    Button btnBeli;
    LinearLayout ly_nobil, scheduleLy;
    /**
     * The VoucherHelper task writes the applied code and its message here. txtVoucher is read on
     * every purchase, so it must be bound in onCreate before any click can happen.
     */
    TextView txtVoucher, txtPesanVoucher;
    TextView txtgantungan;
    View cekly;
    RelativeLayout lyVoucher;
    ImageView imgVoucher;
    String homeMenu;
    /**
     * Debt-payment helper, bound to noTujuan at the end of onCreate. startTransaction reads its
     * checked flag together with the static DebtPaymentView.debtCache.
     */
    DebtPaymentView debtHelper = new DebtPaymentView();
    CardView sugestionCard;
    boolean isShortcut;
    String formatTrx;
    DatabaseHelper dtbHelper;
    /**
     * Suggestions loaded from the local database, keyed by the screen title. They are loaded only
     * when the screen is not opened as a shortcut.
     */
    ArrayList SugestionList = new ArrayList();
    /**
     * Set to false just before a programmatic setText so the text watcher skips suggestion
     * filtering for that one change. The watcher sets it back to true after every change.
     */
    boolean whatcher1 = true;
    /**
     * Digits-only price sent as "total_harga". It stays "0" when the operator code is PPOBBYR,
     * because that branch never sets it.
     */
    String totalHarga = "0";
    /**
     * Raw JSON of the chosen payment method, forwarded to ValidasiTransaksi. Null means no method
     * is chosen yet, and the buy click then opens the payment sheet.
     */
    String dataPembayaran;
    TextView txtPembayaranN;
    ImageView imgPembayaran;

    /**
     * The value 1 serves as the contact-picker request code, the permission request code and the
     * code checked in the own-number menu branch. All three must stay equal.
     */
    static int REQUEST_PICK_CONTACT = 1;
    ContactNameResolver contactNameResolver = new ContactNameResolver();

    /**
     * Order data sent with every transaction. Each buy click overwrites the pin, destination,
     * product, name and price keys, and onMethodSelected adds the payment code.
     */
    HashMap dataKirim = new HashMap();

    /**
     * Reads the product extras, sets up the views and registers every listener. txtVoucher is
     * bound near the end, and all click handlers depend on fields assigned here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aksi_list_produk);

        sm = new UserSessionHelper(getApplicationContext());
        dtbHelper = new DatabaseHelper(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // formatTrx is the transaction template that LocalStore fills. When the template cannot be
        // filled, the handlers fall back to a plain "code.destination" string.
        formatTrx = getIntent().getStringExtra("formatTrx");
        homeMenu = getIntent().getStringExtra("homeMenu");//MENU
        String poin = getIntent().getStringExtra("poin");
        String harga = getIntent().getStringExtra("harga");
        String keterangan = getIntent().getStringExtra("keterangan");
        String textField = getIntent().getStringExtra("textField");

        boolean aksiCek = getIntent().getBooleanExtra("aksiCek", false);

        String kodeCek = getIntent().getStringExtra("kodecek");
        getIntent().getStringExtra("detailLink");
        getIntent().getBooleanExtra("cek_link", false);
        title = getIntent().getStringExtra("judul");
        kode = getIntent().getStringExtra("kode");
        groupMenu = getIntent().getStringExtra("groupMenu");
        setTitle(title);

        TextView txtpoin = findViewById(R.id.txtpoin);


        TextView txtHrg = findViewById(R.id.txtHrg);
        TextView txtNamaPaket = findViewById(R.id.namapaket);
        TextView txtket = findViewById(R.id.txtket);
        errorText = findViewById(R.id.errorText);
        //LinearLayouts
        LinearLayout chekStatus = findViewById(R.id.chekStatus);
        btnBeli = findViewById(R.id.btnBeli);
        ly_nobil = findViewById(R.id.ly_nobil);
        scheduleLy = findViewById(R.id.scheduleLy);
        txtgantungan = findViewById(R.id.txtgantungan);
        cekly = findViewById(R.id.cekly);
        lyVoucher = findViewById(R.id.lyVoucher);
        imgVoucher = findViewById(R.id.imgVoucher);
        Button btnCek = findViewById(R.id.btnCek);
        // The aksiCek extra decides whether the status-check section starts shown. The TEST rule
        // below may hide it again.
        if (aksiCek) {
            cekly.setVisibility(View.VISIBLE);
        } else {
            cekly.setVisibility(View.GONE);
        }

        // Any check code containing TEST in any case, for example "cektest", hides the check
        // status, the check section and the buy button.
        if (kodeCek != null && kodeCek.toUpperCase().contains("TEST")) {
            chekStatus.setVisibility(View.GONE);
            cekly.setVisibility(View.GONE);
            btnBeli.setVisibility(View.GONE);
        }

        // The session mode decides whether the reward points label can show.
        String mode = sm.getOnlineMode();//online atau offline


        formattrx = new LocalStore();
        requestTransaksi = new OrderHolder();


        LinearLayout kelaPenggunaanPaket = findViewById(R.id.kelaPenggunaanPaket);
        RelativeLayout relPembayaran = findViewById(R.id.relPembayaran);
        imgPembayaran = findViewById(R.id.imgPembayaran);
        txtPembayaranN = findViewById(R.id.txtPembayaranN);
        // A method saved in the session is applied at once, so its name and icon appear and its
        // code goes into dataKirim. Tapping the payment row clears it and runs the buy click
        // again, which then opens the sheet.
        if (sm.isPilihMetodePembayaran()) {
            onMethodSelected(sm.getMetodePembayaranJson());
            kelaPenggunaanPaket.setVisibility(View.VISIBLE);
            relPembayaran.setOnClickListener((View v) -> {
                onPayClicked(v);
            });
        } else {
            kelaPenggunaanPaket.setVisibility(View.GONE);
        }

        // Points are visible only when rewards are enabled and the mode is null, "online" or
        // "online2" in any case. Any other mode keeps them invisible.
        if (mode != null) {
            if (mode.equalsIgnoreCase("online")) {
                if (sm.isTampilReward()) {
                    txtpoin.setVisibility(View.VISIBLE);
                } else {
                    txtpoin.setVisibility(View.INVISIBLE);
                }
            } else if (mode.equalsIgnoreCase("online2")) {
                if (sm.isTampilReward()) {
                    txtpoin.setVisibility(View.VISIBLE);
                } else {
                    txtpoin.setVisibility(View.INVISIBLE);
                }
            } else {
                txtpoin.setVisibility(View.INVISIBLE);
            }
        } else {
            if (sm.isTampilReward()) {
                txtpoin.setVisibility(View.VISIBLE);
            } else {
                txtpoin.setVisibility(View.INVISIBLE);
            }
        }


        //ICON OPERATOR
        String namaOperator = getIntent().getStringExtra("nama");
        String ikon = getIntent().getStringExtra("gambar");
        ImageView imgView = (ImageView) findViewById(R.id.imgIcon);
        // The checks run in order and the first substring match wins. A name such as "Telkomsel"
        // therefore gets the Telkomsel icon, and "tri" is tested before "xl".
        if (namaOperator != null) {
            if (namaOperator.toLowerCase().contains("telkomsel")) {
                imgView.setImageResource(R.drawable.icontelkomsel);
            } else if (namaOperator.toLowerCase().contains("indosat")) {
                imgView.setImageResource(R.drawable.iconindosat);
            } else if (namaOperator.toLowerCase().contains("smartfren")) {
                imgView.setImageResource(R.drawable.iconsmartfren);
            } else if (namaOperator.toLowerCase().contains("axis")) {
                imgView.setImageResource(R.drawable.iconaxis);
            } else if (namaOperator.toLowerCase().contains("tri")) {
                imgView.setImageResource(R.drawable.icontri);
            } else if (namaOperator.toLowerCase().contains("xl")) {
                imgView.setImageResource(R.drawable.iconxl);
            }
        }
        // A non-null image URL is loaded by Glide into the same view, so it replaces any operator
        // drawable set above.
        if (ikon != null) {
            Glide.with(this)
                    .load(ikon)
                    .into(imgView);
        }

        String namaPaket = getIntent().getStringExtra("nama_paket");
        String kodeoperator = getIntent().getStringExtra("kode_operator");
        String fee = getIntent().getStringExtra("fee");
        txtNamaPaket.setText(namaPaket);
        txtket.setText(keterangan);


        // A price containing "-" is shown as it is, without currency formatting.
        if (harga != null) {
            if (harga.contains("-")) {
                txtHrg.setText(harga);
            } else {
                String vharga = CurrencyFormatter.formatRupiah(harga);
                txtHrg.setText(vharga);
            }

        }
        //TAMPILKAN FEE UNTUK PEMBAYARAN PAKET DATA
        if (kodeoperator != null && kodeoperator.equalsIgnoreCase("PPOBBYR")) {

            String feevalue = CurrencyFormatter.valueOrEmpty(fee);
            txtHrg.setText(feevalue);

        } else {

            if (harga != null) {
                if (harga.contains("-")) {
                    txtHrg.setText(harga);
                } else {
                    String vharga = CurrencyFormatter.formatRupiah(harga);
                    txtHrg.setText(vharga);
                }
            }
            //MENGHILANGKAN SEMUA SIMBOL SELAIN ANGKA
            if (harga != null) {
                // Keeps only the digits, so "Rp 10.500" becomes "10500" before it is sent as
                // total_harga.
                totalHarga = harga.replaceAll("[^0-9]", "");
            }
        }
        //END FORMAT FEE

        txtpoin.setText(CurrencyFormatter.valueIfNonZero(poin));


        noTujuan = findViewById(R.id.noTujuan);
        etxPin = findViewById(R.id.etxPin);
        imgKontak = findViewById(R.id.imgKontak);

        // Must run after imgKontak is bound, because a "custom" input type hides that icon.
        applyInputConfig(textField, noTujuan);


        // A destination passed in, for example from a saved favourite, pre-fills the field when it
        // is not blank.
        String nomer = getIntent().getStringExtra("tujuan");
        if (nomer != null && nomer.trim().length() > 0) {
            noTujuan.setText(nomer);
        }

        //button Contact
        imgKontak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContactMenu(imgKontak, REQUEST_PICK_CONTACT);
            }
        });

        // The extra key is read with its spelling as it stands. In shortcut mode the PIN field
        // takes focus and no suggestion views are wired, so sugestionCard stays null.
        isShortcut = getIntent().getBooleanExtra("isSrotcut", false);

        if (isShortcut) {
            etxPin.requestFocus();
        } else {
            //SUGESTION
            SugestionList = dtbHelper.getSuggestions(getTitle().toString());
            final ListView listsugest = (ListView) findViewById(R.id.listsugest);
            sugestionCard = (CardView) findViewById(R.id.sugestionCard);
            final SuggestionAdapter datasugest = new SuggestionAdapter(this, SugestionList);
            listsugest.setAdapter(datasugest);
            //textwatchers menampilkan list view
            noTujuan.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    try {
                        // Each text change looks the number up in the contacts and shows the
                        // matching name in errorText. A null result or any exception hides the
                        // label.
                        String getName = contactNameResolver.getContactName(s.toString(), aksiListProduk.this);
                        if (getName != null) {
                            errorText.setText(getName);
                            errorText.setVisibility(View.VISIBLE);
                        } else {
                            errorText.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        errorText.setVisibility(View.GONE);
                    }
                    // Filtering starts at four characters: "081" hides the list, and "0812"
                    // filters it and shows the card only when at least one row matches.
                    if (whatcher1) {
                        if (s.toString().length() >= 4) {
                            datasugest.getFilter().filter(s.toString());
                            datasugest.getFilter().filter(s.toString(), new Filter.FilterListener() {
                                @Override
                                public void onFilterComplete(int i) {
                                    if (i > 0) {
                                        listsugest.setVisibility(View.VISIBLE);
                                        sugestionCard.setVisibility(View.VISIBLE);
                                        try {
                                            // Resizes the list to fit the number of matching rows
                                            // so the card does not scroll inside the form. Sizing
                                            // errors are ignored.
                                            ListViewHeightUtils.sizeListViewToContent(listsugest, i);
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        listsugest.setVisibility(View.GONE);
                                        sugestionCard.setVisibility(View.GONE);
                                    }

                                }
                            });
                        } else {
                            listsugest.setVisibility(View.GONE);
                            sugestionCard.setVisibility(View.GONE);
                        }
                    }
                    // Re-arms filtering, so only the single change that follows a programmatic
                    // setText is skipped.
                    whatcher1 = true;
                }

                @Override
                public void afterTextChanged(Editable s) {


                }

            });

            //menangani ada item tersentuh dari list sugestion
            listsugest.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> arg0, View rv, int position, long arg3) {
                    // Cleared before setText so that filling the field from a suggestion does not
                    // reopen the list.
                    whatcher1 = false;
                    TextView tvhold = (TextView) rv.findViewById(R.id.txtnamaSugest);
                    noTujuan.setText(tvhold.getText());
                    //nofokus dipindah kepalng bawah *******
                    noTujuan.setSelection(tvhold.getText().length());
                    listsugest.setVisibility(View.GONE);
                    sugestionCard.setVisibility(View.GONE);
                }
            });
        }//peng is shortcut

        //END SUGESTION
        //MENGECEK STATUS PRODUK

        String statusProduk = getIntent().getStringExtra("status");
        // A "gangguan" status only changes the buy button background. The purchase block further
        // down checks nama_paket, not this status.
        if (statusProduk != null && statusProduk.toLowerCase().contains("gangguan")) {
            try {
                btnBeli.setBackground(ContextCompat.getDrawable(this, R.drawable.buttonhijau));
            } catch (Exception e) {
            }
        }

        //END MENGECEK STATUS PRODUK

        //button beli di tekan
        btnBeli.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // The buy click reads the current inputs each time, so edits made after a voucher
                // or payment step are used.
                String tujuan = noTujuan.getText().toString();
                String pin = etxPin.getText().toString();
                String ttrx = kode;
                String voucher = txtVoucher.getText().toString();

                //---PERISA FORMAT TRANSAKSI
                formattrx.fill(requestTransaksi, formatTrx, tujuan, ttrx);

                chekFormat = requestTransaksi.getTemplate();
                boolean formatKet = chekFormat.isFilled(formatTrx);

                // dataKirim is filled before the payment check so the payment sheet receives the
                // current order.
                dataKirim.put("pin",pin);
                dataKirim.put("tujuan",tujuan);
                dataKirim.put("kode_produk",kode);

                dataKirim.put("nama_produk",namaPaket+"\n"+ keterangan.replace("\n\n","\n"));
                dataKirim.put("total_harga",String.valueOf(totalHarga));

                // With method selection on and none chosen, the sheet opens and the click ends.
                // Choosing a method only stores it, so the user must press buy again.
                if(dataPembayaran==null && sm.isPilihMetodePembayaran()){
                    showPaymentSheet();
                    return;
                }

                //TAMPILKAN PERINGATAN PRODUK GANGGUAN *****
                if (namaPaket != null) {
                    if (namaPaket.toLowerCase().contains("gangguan")) {
                        Dialog dialog = new InfoDialog(aksiListProduk.this, "Produk Gangguan\nSwipe refresh kebawah pada Halaman Menu " + homeMenu + " untuk memperbaharui dan melihat status produk", "Upss");
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.show();
                        return;
                    } else {
                    }
                } else {
                    return;
                }

                String sandiTrx = "";
                // With no filled template, code "TSEL10" and destination "0812" give
                // "TSEL10.0812".
                if (formatKet) {
                    sandiTrx = chekFormat.getFullMessage();
                } else {
                    sandiTrx = ttrx + "." + tujuan;
                }

                //---END PERISA FORMAT TRANSAKSI

                try {
                    // The code, PIN, destination and command must all be non-empty. Exceptions
                    // here, such as from a null product code, end in the toast below.
                    if (ttrx.length() > 0 && pin.length() > 0 && tujuan.length() > 0 && sandiTrx.length() > 0) {

                        //KIRIM DENGAN KODE VOUCHER JIKA VOUCHER DIGUNAKAN
                        if (gunakanVoucher) {
                            startTransaction(sandiTrx + "." + pin + "#" + voucher, true,false);
                        } else {
                            startTransaction(sandiTrx + "." + pin,true,false);
                        }

                        // The history record stores the command without the PIN, and the menu
                        // label combines the group with the title.
                        saveTransaction(sandiTrx, tujuan, groupMenu + " " + getTitle().toString(), keterangan);


                    } else {
                        // An empty PIN gets its own message. Any other missing field gets the
                        // general "complete the data" message.
                        if (pin.length() < 1) {
                            Dialog dialog = new InfoDialog(aksiListProduk.this, "Masukkan pin transaksi anda", "Upss");
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.show();
                        } else {
                            Dialog dialog = new InfoDialog(aksiListProduk.this, "Mohon data dilengkapi", "Upss");
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.show();
                        }

                    }
                } catch (Exception e) {
                    Toast.makeText(getBaseContext(), "Mohon data diisi dengan benar", Toast.LENGTH_SHORT).show();
                }


            }
        });
        //END button beli di tekan

        //CEK STATUS -> button cek di tekan
        btnCek.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // The check action uses the check code from the extras instead of the product
                // code.
                String tujuan = noTujuan.getText().toString();
                String pin = etxPin.getText().toString();
                String ttrx = kodeCek;


                //---PERISA FORMAT TRANSAKSI
                formattrx.fill(requestTransaksi, formatTrx, tujuan, ttrx);

                chekFormat = requestTransaksi.getTemplate();
                boolean formatKet = chekFormat.isFilled(formatTrx);
                String sandiTrx = "";
                if (formatKet) {
                    sandiTrx = chekFormat.getFullMessage();
                } else {
                    sandiTrx = ttrx + "." + tujuan;
                }
//kode cek sblm pin

                String kodacek = ttrx + "." + tujuan;
                // Prefixes the number of stored transactions for this command plus one. With two
                // earlier records, "CEK.0812" becomes "3.CEK.0812".
                int trxcount = getTransactionCount(sandiTrx) + 1;
                if (trxcount > 0) {
                    sandiTrx = trxcount + "." + sandiTrx;
                }

                //---END PERISA FORMAT TRANSAKSI

                //TAMPILKAN PERINGATAN PRODUK GANGGUAN *****
                if (namaPaket != null) {
                    if (namaPaket.toLowerCase().contains("gangguan")) {
                        Dialog dialog = new InfoDialog(aksiListProduk.this, "Produk Gangguan\nSwipe refresh kebawah pada Halaman Menu " + homeMenu + " untuk memperbaharui dan melihat status produk", "Upss");
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.show();
                        return;
                    } else {
                    }
                } else {
                    return;
                }

                try {
                    if (ttrx.length() > 0 && pin.length() > 0 && tujuan.length() > 0 && sandiTrx.length() > 0) {

                        // pindahHalaman is false and isCek is true, so startTransaction leaves the
                        // voucher flag unchanged for a status check.
                        startTransaction(sandiTrx + "." + pin, false,true);
                        // Saved with a "Cek " prefix on the menu label so checks can be told apart
                        // from purchases in the history.
                        saveTransaction(kodacek, tujuan, "Cek " + groupMenu + " " + getTitle().toString(), keterangan);

                    } else {
                        if (pin.length() < 1) {
                            Dialog dialog = new InfoDialog(aksiListProduk.this, "Masukkan pin transaksi anda", "Upss");
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.show();
                        } else {
                            Dialog dialog = new InfoDialog(aksiListProduk.this, "Mohon data dilengkapi", "Upss");
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.show();
                        }

                    }
                } catch (Exception e) {
                    Toast.makeText(getBaseContext(), "Mohon data diisi dengan benar", Toast.LENGTH_SHORT).show();
                }


            }
        });
        //END CEK STATUS -> button cek di tekan


        //buat nomor bil listener
        ly_nobil.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds the favourite (saved bill) format, which never includes a PIN.
                String tujuan = noTujuan.getText().toString();
                String ttrx = kode;

                //---PERISA FORMAT TRANSAKSI
                formattrx.fill(requestTransaksi, formatTrx, tujuan, ttrx);

                chekFormat = requestTransaksi.getTemplate();
                boolean formatKet = chekFormat.isFilled(formatTrx);
                String namabil = "";
                if (formatKet) {
                    // The fallback keeps a trailing dot, as in "TSEL10.0812.", so a PIN can be
                    // appended later.
                    namabil = chekFormat.getNoPinMessage();
                } else {
                    namabil = ttrx + "." + tujuan + ".";
                }

                //---END PERISA FORMAT TRANSAKSI

                try {
                    if (ttrx.length() > 0 && tujuan.length() > 0) {
                        // Only the code and destination are required. The PIN is not needed to
                        // save a favourite.
                        showBillDialog(namabil, ttrx, tujuan);

                    } else {
                        Dialog dialog = new InfoDialog(aksiListProduk.this, "Mohon data dilengkapi", "Upss");
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getBaseContext(), "Mohon data diisi dengan benar", Toast.LENGTH_SHORT).show();
                }


            }
        });
        //END buat nomor bil listener

        //schedule listener
        scheduleLy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                String tujuan = noTujuan.getText().toString();
                String ttrx = kode;

                //---PERISA FORMAT TRANSAKSI
                formattrx.fill(requestTransaksi, formatTrx, tujuan, ttrx);

                chekFormat = requestTransaksi.getTemplate();
                boolean formatKet = chekFormat.isFilled(formatTrx);
                String namabil = "";
                // The product name sent to the scheduler combines the package name and the
                // description on two lines.
                String namaProduk = getIntent().getStringExtra("nama_paket") + "\n" + keterangan;
                if (formatKet) {
                    namabil = chekFormat.getNoPinMessage();
                } else {
                    // The fallback carries the literal "[pin]" placeholder, as in
                    // "TSEL10.0812.[pin]", for the scheduler to use.
                    namabil = ttrx + "." + tujuan + ".[pin]";
                }

                //---END PERISA FORMAT TRANSAKSI

                try {
                    if (ttrx.length() > 0 && tujuan.length() > 0) {
                        // Opens the scheduler with the PIN-less format and the product name. This
                        // screen stays open underneath.
                        Intent intent = new Intent(aksiListProduk.this, aksiShedule.class);
                        intent.putExtra("format", namabil);
                        intent.putExtra("namaProduk", namaProduk);

                        startActivity(intent);

                    } else {
                        Dialog dialog = new InfoDialog(aksiListProduk.this, "Mohon data dilengkapi", "Upss");
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getBaseContext(), "Mohon data diisi dengan benar", Toast.LENGTH_SHORT).show();
                }


            }
        });
        //END schedule listener

        SwitchCompat enableSwitch = (SwitchCompat) findViewById(R.id.switch1);

        // Voucher views in the main layout. The voucher task writes into them, and the buy click
        // reads txtVoucher.
        txtVoucher = (TextView) findViewById(R.id.etxPIN);//peng masukkan kode voucher
        txtPesanVoucher = (TextView) findViewById(R.id.pesanPIN);//pesan jika teks voucher berubah

        RelativeLayout ly_PIN = (RelativeLayout) findViewById(R.id.ly_PIN);
        ly_PIN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String tujuan = noTujuan.getText().toString();

                // The voucher dialog opens only when both the destination and the product code are
                // filled.
                if ((tujuan.length() > 0) && (kode.length() > 0)) {
                    VoucherHelper voucherHelper = new VoucherHelper();
                    voucherHelper.showVoucherDialog(aksiListProduk.this, tujuan, kode);
                } else {
                    Dialog dialog = new InfoDialog(aksiListProduk.this, "Mohon data dilengkapi", "Upss");
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.show();
                }

            }
        });
//sembunyikan input voucher sesuai pengaturan sesi
        if (sm.isHidenVoucher()) {
            ly_PIN.setVisibility(View.GONE);
        } else {
            ly_PIN.setVisibility(View.VISIBLE);
        }

        //tampilkan voucjer
        final boolean statusVoucher = getIntent().getBooleanExtra("isVoucher", false);
        if (statusVoucher) {
            try {
                final ProgressDialog progressDialog = new ProgressDialog(aksiListProduk.this);
                progressDialog.setMessage("Validasi kode promo");
                progressDialog.setCancelable(false);
                progressDialog.show();

                // The handler is created on the main thread, so the delayed runnable can update
                // views and dialogs.
                android.os.Handler handler = new android.os.Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        ly_PIN.setVisibility(View.VISIBLE);

                        String promoCode = getIntent().getStringExtra("voucher");
                        VoucherHelper voucherHelper = new VoucherHelper();
                        voucherHelper.applyVoucher(aksiListProduk.this, kode, promoCode);

                    }
                }, 700);
            } catch (Exception e) {
                ly_PIN.setVisibility(View.VISIBLE);
            }
        }
        //END JIKA MEMPUNYAI VOUCHER

        //ENIP-NYALAKAN SWITCH PIN APLIKASI
        try {

            // A missing stored PIN sets the PIN-app status to true before it is read below.
            if (sm.getEnip() == null) {
                sm.setEnipStatus(true);
            }

            // When the PIN-app setting is off and a PIN is stored, the field is locked and
            // pre-filled with that PIN.
            if (!sm.isEnipAplikasi() && sm.getEnip() != null) {
                etxPin.setEnabled(false);
                etxPin.setFocusable(false);
                etxPin.setText(sm.getEnip());
                etxPin.setVisibility(View.VISIBLE);
            } else {
                etxPin.setText("");
                etxPin.setVisibility(View.VISIBLE);
                enableSwitch.setChecked(true);
            }
        } catch (Exception e) {
            etxPin.setText("");
            etxPin.setVisibility(View.VISIBLE);
            enableSwitch.setChecked(true);
        }

        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // The argument "on" shows the offDEskripsi text, and any other value shows the
            // onDeskripsi text.
            private void showStatusDialog(String status) {

                AlertDialog.Builder builder = new AlertDialog.Builder(aksiListProduk.this);
                if (status.equalsIgnoreCase("on")) {
                    builder.setMessage(getResources().getString(R.string.offDEskripsi));
                } else {
                    builder.setMessage(getResources().getString(R.string.onDeskripsi));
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


                // Switching is allowed only when the field holds more than two characters.
                // Otherwise the change is refused and the switch is put back to checked.
                if (etxPin.getText().toString().length() > 2) {
                    // Checked means the PIN is typed each time, so the field is unlocked and
                    // cleared, and the stored PIN is replaced with an empty string.
                    if (isChecked) {
                        etxPin.setClickable(true);
                        etxPin.setFocusableInTouchMode(true);
                        etxPin.setEnabled(true);
                        etxPin.setFocusable(true);
                        etxPin.setVisibility(View.VISIBLE);
                        etxPin.setText("");
                        sm.setEnipStatus(true);
                        sm.saveEnip("");
                        enableSwitch.setEnabled(true);
                    } else {
                        etxPin.setEnabled(false);
                        etxPin.setFocusable(false);
                        showStatusDialog("on");
                        etxPin.setVisibility(View.VISIBLE);
                        sm.setEnipStatus(false);
                        sm.saveEnip(etxPin.getText().toString());
                        etxPin.setText(etxPin.getText().toString());
                    }
                } else {
                    showStatusDialog("gagal");
                    enableSwitch.setChecked(true);
                }

            }
        });
        //END ENIP-NYALAKAN SWITCH PIN APLIKASI
        debtHelper.bind(this, noTujuan, null, null);
        debtHelper.setLabelView(findViewById(R.id.txtpilihan));
        debtHelper.setTransactionCode(kode);


    }

    /**
     * Asks the debt helper to clear its debt cache when the screen closes. Any failure is ignored
     * so the destroy still completes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            debtHelper.clearDebtCache();
        } catch (Exception ignored) {
        }
    }

    /**
     * Every menu item, including the up arrow, acts as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        this.onBackPressed();

        return true;
    }

    /**
     * Starts ValidasiTransaksi with the command string, the dataKirim map, the raw payment JSON,
     * the debt status and the product code. pindahHalaman and isCek are passed through from the
     * caller.
     */
    private void startTransaction(String format, boolean pindahHalaman,boolean isCek) {
        Intent intent = new Intent(aksiListProduk.this, ValidasiTransaksi.class);
        intent.putExtra("hasmap_kirim", dataKirim);
        intent.putExtra("data_metode_pembayaran", dataPembayaran);
        try {
            String aktifkanHutang = "0";

            // The debt status is "1" only when the static debt cache exists and the helper's
            // checkbox is checked. Otherwise it is "0".
            if(DebtPaymentView.debtCache!=null && debtHelper.checked){
                aktifkanHutang = "1";
            }

            intent.putExtra("hutang_status", aktifkanHutang);
            intent.putExtra("kodetrx", kode);
        } catch (Exception ex) {
            String ss = "" + ex;
        }

        // When hasError is true, an error dialog shows instead of navigating.
        if (hasError) {
            Dialog dialog = new InfoDialog(aksiListProduk.this, getString(R.string.errordevelop), "Upss");
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.show();
        } else {
            // For a purchase the flag is reset to false before it is copied into the intent, and
            // the voucher code is sent only inside the format string. For a check the current
            // value is sent.
            if (!isCek) {
                aksiListProduk.gunakanVoucher = false;
            }
            intent.putExtra("formats", format);
            intent.putExtra("pindahHalaman", pindahHalaman);
            intent.putExtra("gunakanVoucher", aksiListProduk.gunakanVoucher);
            startActivity(intent);
        }
    }

    //save transaksi ke database lokal
    private void saveTransaction(String format, String tujuan, String menu, String deskripsi) {

        // The price is taken from the "hj" extra, not totalHarga.
        String tanggal = DateUtils.formatDateSpaced();

        // Records the title, the command, the destination, the menu label, the date, the price
        // from the "hj" extra, the description and the group, with the fixed literal "favorit,
        // proses" as the last value.
        dtbHelper.insertTransaction(getTitle().toString(), format, tujuan, menu, tanggal, "Rp. " + getIntent().getStringExtra("hj"), deskripsi, groupMenu, "favorit, proses");


    }

    //END save transaksi ke database lokal

    //Konfigurasi textInput
    private void applyInputConfig(String contents, EditText editText) {
        // A null configuration leaves the layout's default hint, title and keyboard in place.
        if (contents != null) {
            TextView txtket = (TextView) findViewById(R.id.txtpilihan);
            try {
                // All five keys are read before any view changes, so a JSON object missing any one
                // of them, such as spinTitle, changes nothing. An example of a complete object is
                // {"hintTitle":..,"hint":..,"keyboard":"number","tipe":"custom","spinTitle":..}.
                JSONObject jsoninfo = new JSONObject(contents);
                String hintTextField = jsoninfo.getString("hintTitle");
                String hintEditTeks = jsoninfo.getString("hint");
                String input = jsoninfo.getString("keyboard");
                String tipe = jsoninfo.getString("tipe"); //jikaType=custom (sembunyikan icon),jikaType select spinner (tampilkan icon)
                String spinTitle = jsoninfo.getString("spinTitle");

                txtket.setText(hintTextField);
                editText.setHint(hintEditTeks);

                try {
                    // The "custom" type hides the contact button and moves the operator icon to
                    // the right edge by adding a rule to its existing layout params.
                    if (tipe.equalsIgnoreCase("custom")) {
                        //sembunyin icon dan atur layout gambar ke ujung kanan
                        imgKontak.setVisibility(View.GONE);
                        ImageView imgIcon = (ImageView) findViewById(R.id.imgIcon);
                        RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) imgIcon.getLayoutParams();
                        imgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    } else {
                        imgKontak.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                    String message = ex.getMessage() + "*";
                }
                // "number" gives a numeric keyboard and "numberPhone" a phone keyboard, matched in
                // any case. Any other value gives plain text.
                if (input.equalsIgnoreCase("number")) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (input.equalsIgnoreCase("numberPhone")) {
                    editText.setInputType(InputType.TYPE_CLASS_PHONE);
                } else {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                }

                //setTitle
                TextView txttitle = (TextView) findViewById(R.id.txtnamads);
                txttitle.setText(spinTitle);
            } catch (Exception e) {
                String message = e.getMessage() + "*";
            }

        }
    }

    //end config textInput
    private void requestContactPermission() {
        // Request code 1 must match REQUEST_PICK_CONTACT in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_CONTACTS}, 1);
    }

    /**
     * Tells whether READ_CONTACTS is granted right now. It is checked each time the phonebook item
     * is chosen.
     */
    private boolean hasContactPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shows the contact popup anchored on the given view. The request code travels with the
     * listener so the picker result can be matched.
     */
    private void showContactMenu(View anchor, int requestCode) {
        PopupMenu popup = new PopupMenu(this, anchor);
        popup.getMenuInflater().inflate(R.menu.kontak, popup.getMenu());
        popup.setOnMenuItemClickListener(new ContactMenuClickListener(requestCode));
        popup.show();
    }

    /**
     * Handles the two contact menu items. The phonebook item either asks for permission or opens
     * the system picker, and the own-number item fills the field from the session.
     */
    class ContactMenuClickListener implements PopupMenu.OnMenuItemClickListener {
        int requestCode;

        public ContactMenuClickListener(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int id = item.getItemId();

            if (id == R.id.menuPhoneBook) {

                // Without permission, this tap only shows the permission request and a rationale
                // sheet. The picker does not open until the item is chosen again after the grant.
                if (!hasContactPermission()) {
                    requestContactPermission();

                    // tampilkan bottom‑sheet edukatif sebagai tambahan
                    DialogFragment sheet =
                            new PermissionRationaleDialog(
                                    "Aplikasi ini membutuhkan izin",
                                    "Aplikasi membutuhkan akses Kontak supaya mempermudah kamu mengisi data tujuan transaksi",
                                    aksiListProduk.this
                            );
                    if (getFragmentManager() != null) {
                        sheet.show(getSupportFragmentManager(), "bottomSheatGlobal");
                    }

                } else {

                    try {
                        // Picking from the phone-number URI returns a single number row, which
                        // onActivityResult queries by its id.
                        Uri uriContact = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                        Intent intent = new Intent(Intent.ACTION_PICK, uriContact);
                        startActivityForResult(intent, requestCode);
                    } catch (Exception ex) {
                        Toast.makeText(getApplication(), "Ups :(", Toast.LENGTH_LONG).show();
                    }

                }

            } else if (id == R.id.menuNumberSelf) {

                String nomorHp = sm.getHp();

                // The stored number is used only if it has at least four characters. A leading
                // "62" is replaced, so "628123456789" becomes "08123456789".
                if (nomorHp != null && nomorHp.length() >= 4) {
                    if (nomorHp.startsWith("62")) {
                        nomorHp = "0" + nomorHp.substring(2);
                    }

                    // Only the request code 1 fills the destination field, and the watcher is told
                    // to skip filtering for it.
                    if (requestCode == 1) {
                        whatcher1 = false;
                        noTujuan.setText(nomorHp);
                        noTujuan.setSelection(noTujuan.getText().length());
                        if (sugestionCard != null) {
                            sugestionCard.setVisibility(View.GONE);
                        }

                    }

                }

            } else {
                // Unknown items return false so the popup's default handling continues.
                return false;
            }
            return true;
        }
    }

    /**
     * Handles the contact picker result by reading the chosen number, normalising it and writing
     * it into the destination field.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Cursor cursor = null;
        try {

            // Any result other than OK, such as the user backing out of the picker, shows the
            // unable-to-access toast.
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case 1:
                        Uri uri = data.getData();
                        // The last segment of the returned URI is used as the phone row's _ID in
                        // the query.
                        String contactId = uri.getLastPathSegment();

                        cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone._ID + "=?", new String[]{contactId}, null);
                        int phoneIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                        if (cursor.moveToFirst()) {
                            String number = cursor.getString(phoneIdx);
                            // Normalises the number, so "+62 812-3456-789" becomes "08123456789".
                            number = number.replace("+62", "0");
                            number = number.replace("-", "").replace(" ", "");
                            EditText tujuanField = findViewById(R.id.noTujuan);
                            // Skips suggestion filtering for this programmatic fill and hides the
                            // suggestion card when it exists.
                            whatcher1 = false;
                            tujuanField.setText(number);
                            if (sugestionCard != null) {
                                sugestionCard.setVisibility(View.GONE);
                            }
                        } else {
                            Toast.makeText(this, "error", Toast.LENGTH_LONG).show();
                        }

                        break;
                }


            } else {
                Toast.makeText(this, R.string.easy_permisions_unable, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * A grant does nothing further here. A denial or an empty result shows a short toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_PICK_CONTACT) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {
                Toast.makeText(
                        getApplicationContext(),
                        "Tidak dapat mengakses kontak",
                        Toast.LENGTH_SHORT
                ).show();
            }
        }
    }

    /**
     * Counts stored transactions with this command string. Any database error gives 0, so the
     * check prefix becomes "1.".
     */
    private int getTransactionCount(String kode) {
        int total = 0;
        try {
            total = dtbHelper.countTransactions(kode);
        } catch (Exception e) {
        }
        return total;
    }

    /**
     * Opens the save-favourite dialog with the PIN-less format, the product code, the destination
     * and the screen title, using the fixed category "Paket Data".
     */
    private void showBillDialog(String format, String kodeProduk, String tujuan) {
        Dialog dialog = new SaveFavoriteDialog(aksiListProduk.this, null, format, kodeProduk, "Paket Data", tujuan, title);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();

    }

    /**
     * Not cancelable, so the user must choose a method or leave the screen. The choice returns
     * through onMethodSelected.
     */
    private void showPaymentSheet() {
        // The sheet receives the current order map and reports the chosen method back through
        // onMethodSelected.
        DialogFragment sheet = new PaymentMethodSheet(dataKirim,this);
        sheet.setCancelable(false);
        sheet.show(getSupportFragmentManager(), "bottomSheatGlobal");
    }

    @Override
    public void onMethodSelected(String json) {

        // A null selection leaves the current method and views as they are.
        if (json != null) {

            Gson gson = new Gson();
            // The raw JSON is stored first, then parsed with Gson to fill the row label, the icon
            // and the payment code.
            this.dataPembayaran = json;
            DataMetodePembayaran dm = gson.fromJson(json, DataMetodePembayaran.class);

            //DATA YANG AKAN TERSIMPAN
            String kodeMetode = dm.getKode();
            String img = dm.getImg();
            String nama = dm.getNama();
            dm.getKeterangan();

            txtPembayaranN.setText(nama);
            // The key is spelled as it stands, and it is overwritten whenever a new method is
            // chosen.
            dataKirim.put("kode_pembyaran",kodeMetode);
            Glide.with(this)
                    .load(img)
                    .into(imgPembayaran);

        }
    }

    /**
     * Clears the chosen method and runs the buy click, which then opens the payment sheet because
     * no method is set. It does nothing when the product code is empty.
     */
    private void onPayClicked(View v){
        if(kode.length()>0){
            dataPembayaran = null;
            btnBeli.callOnClick();
        }
    }

    /**
     * Holds the voucher dialog and its validation task. A new instance is created for each use, so
     * the builder and dialog fields belong to one dialog only.
     */
    private class VoucherHelper{

        /**
         * Set only by showVoucherDialog. The task checks builder to decide whether there is a
         * dialog to dismiss.
         */
        AlertDialog.Builder builder;
        AlertDialog dialog;

        private void showVoucherDialog(Activity activity, String tujuan, String kodeProduk) {

            builder = new AlertDialog.Builder(activity, R.style.Style);
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_voucher, null);
            final EditText etxPIN = view.findViewById(R.id.etxPIN);
            final Button btnTerapkan = view.findViewById(R.id.btnTerapkan);

            builder.setView(view);
            // builder.show both shows the dialog and returns it, so dialog can be dismissed later
            // by the close icon or the task.
            dialog = builder.show();

            ImageView imgClose = view.findViewById(R.id.imgClose);
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Empty codes are ignored. Any other code starts a server validation.
            btnTerapkan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String kodeVoucher = etxPIN.getText().toString();

                    if (kodeVoucher.length() > 0) {
                        validateVoucher(activity, kodeVoucher, kodeProduk, tujuan);
                    }
                }
            });
            // The keyboard Done action validates just like the apply button.
            etxPIN.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        String kodeVoucher = etxPIN.getText().toString();
                        if (kodeVoucher.length() > 0) {
                            validateVoucher(activity, kodeVoucher, kodeProduk, tujuan);
                        }


                        return true;
                    }
                    return false; // required to make it doing its last
                    // default action (set cursor etc)
                }
            });


        }

        /**
         * Checks a promo code on the server and updates the voucher views and the shared flag from
         * the reply. The progress dialog is created here and shared with the task.
         */
        @SuppressLint("StaticFieldLeak")
        private void validateVoucher(Activity activity, String promoCode, String produk, String tujuanTrx) {
            //pastikan kode promonya sudah di validasikan
            ProgressDialog progressDialog = new ProgressDialog(activity);

            // The local task runs its request off the main thread and applies the result in
            // onPostExecute on the main thread.
            class CekVoucherTask extends AsyncTask<String, Integer, String> {
                @Override
                protected String doInBackground(String... params) {
                    String codeVoucher = params[0];
                    String kodeProduk = params[1];
                    String tujuan = params[2];
                    HashMap datas = new HashMap();
                    // The request carries the upper-case account value, the voucher code, the
                    // product code, the destination and the voucher-check action constant.
                    datas.put("a", sm.getAcUpper());
                    datas.put("kodeVoucher", codeVoucher);
                    datas.put("kodeProduk", kodeProduk);
                    datas.put("tujuan", tujuan);
                    datas.put("aksi", AppConstants.cekVoucher);

                    ApiClient2 apiClient = new ApiClient2();
                    // The raw response string is returned for parsing in onPostExecute.
                    return apiClient.request(datas, activity);
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);

                    try {
                        // The reply must be a JSON array of objects with "status" and "pesan".
                        // Each element is handled in order, so the last one sets the final view
                        // state.
                        JSONArray jsona = new JSONArray(result);
                        for (int i = 0; i < jsona.length(); i++) {
                            JSONObject jsoninfo = jsona.getJSONObject(i);
                            String status = jsoninfo.getString("status");
                            String pesan = jsoninfo.getString("pesan");

                            // A status containing "true" in any case, such as "TRUE", counts as
                            // valid.
                            if (status.toLowerCase().contains("true")) {
                                //promo valid
                                txtVoucher.setText(promoCode);
                                txtPesanVoucher.setText(pesan);
                                txtPesanVoucher.setVisibility(View.VISIBLE);
                                gunakanVoucher = true;
                                imgVoucher.setColorFilter(ContextCompat.getColor(activity, R.color.biru), PorterDuff.Mode.SRC_IN);
                                lyVoucher.setBackground(ContextCompat.getDrawable(activity, R.drawable.buttonhijau));
                            } else {
                                imgVoucher.setColorFilter(ContextCompat.getColor(activity, R.color.merahUntungGan), PorterDuff.Mode.SRC_IN);
                                lyVoucher.setBackground(ContextCompat.getDrawable(activity, R.drawable.buttonmerah));
                                Dialog dialog = new InfoDialog(activity, pesan, "Laporan");
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.show();
                            }
                        }

                    } catch (Exception e) {
                        Dialog dialog = new InfoDialog(activity, "Terjadi kesalahan, silakan coba lagi", "Laporan");
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.show();
                    }

                    //alerDialog tutup
                    progressDialog.dismiss();
                    // builder is null when the check came from applyVoucher, since no input dialog
                    // was opened in that case.
                    if (builder == null) {
                        //alerDialog tutup
                    } else {
                        dialog.dismiss();
                    }


                }

                @Override
                protected void onPreExecute() {
                    //dipanggil sebelum doInBackground dipanggil

                    progressDialog.setMessage("Validasi kode promo");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }
            // A fresh task is created on every call, because an AsyncTask instance can be executed
            // only once.
            CekVoucherTask voucherTask = new CekVoucherTask();
            // Menjalankan tugas dengan paramater => doInBackground(..)
            voucherTask.execute(promoCode, produk, tujuanTrx);

        }

        /**
         * Validates a code received from the intent. It passes an empty destination because no
         * number is needed at that point.
         */
        private void applyVoucher(Activity activity, String kode, String promoCode) {

            validateVoucher(activity, promoCode, kode, "");
        }

    }

}
