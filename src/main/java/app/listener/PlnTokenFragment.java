/*
 * Shows a screen for buying prepaid electricity tokens and for related check, inquiry, schedule
 * and voucher actions. At view creation it reads a cached product JSON named after the page title,
 * parses it into ProductItem entries for a spinner, and adjusts input labels from the product
 * settings. The action buttons read the selected spinner row, the destination, code and PIN
 * fields, and build a command string, either from a message template or by joining fields with
 * dots. The command is then handed to a validation activity, a favourite dialog or a schedule
 * screen. The requestData map, the static voucher flag and the products list are shared state that
 * these handlers fill and read in turn.
 */
package app.listener;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalravo.barcode.CustomScannerActivity;
import com.jalravo.hutang.DebtPaymentView;
import com.jalravo.menu_schedule.aksiShedule;
import com.jalravo.transaksi.data.DataMetodePembayaran;
import com.jalravo.transaksi.main.ValidasiTransaksi;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.ContactNameResolver;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.ListViewHeightUtils;
import com.jalravo.utils.MessageTemplate;
import com.jalravo.utils.ProductItem;
import com.jalravo.utils.UserSessionHelper;

import app.database.DatabaseHelper;
import app.dialog.InfoDialog;
import app.dialog.SaveFavoriteDialog;
import app.history2.HistoryAdapter;
import app.network.ApiClient2;
import app.payment2.PaymentMethodSheet;
import app.permission.PermissionRationaleDialog;
import app.resources2.ColorIds;
import app.resources2.DrawableRes;
import app.resources2.IdsA;
import app.resources2.IdsB;
import app.resources2.IdsC;
import app.resources2.IdsD;
import app.resources2.ResourceIds;
import suggestion.SuggestionAdapter;
import app.order.LocalStore;
import app.order.OrderHolder;

import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanIntentResult;
import com.journeyapps.barcodescanner.ScanOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements PaymentMethodListener so PaymentMethodSheet can report the chosen payment method back
 * through onMethodSelected.
 */
public class PlnTokenFragment extends Fragment implements PaymentMethodListener {

    // Initialize variable (inisialisasi objek, variable etc)
    TextView titleLabel, contactNameLabel, spinnerTitle, bannerText, productDescription,
            titleText, loadingLabel, paymentName;
    Button submitButton, checkButton;
    public EditText destinationInput;
    EditText codeInput, pinInput;
    LinearLayout inquiryButton, scheduleButton, descriptionLayout;
    RelativeLayout bannerLayout;
    ImageView contactButton, scanButton, paymentIcon;
    /**
     * Registered in a field initializer because registerForActivityResult must be called while the
     * fragment is being initialised. Scan results are forwarded to onScanResult.
     */
    private final ActivityResultLauncher<ScanOptions> scannerLauncher = registerForActivityResult(
            new ScanContract(),
            result -> PlnTokenFragment.this.onScanResult(result)
    );
    /**
     * Shown while products are parsed and dismissed by dismissProgress. It is set to null after
     * dismissal so that a second dismissal, such as the one in onDestroy, does nothing.
     */
    private ProgressDialog loadingDialog;
    ArrayList suggestions = new ArrayList();
    CardView suggestionCard;
    DatabaseHelper database;
    SuggestionAdapter suggestionAdapter;
    /**
     * Holds ProductItem objects. Spinner positions, stored as the spinner tag and in
     * selectedIndex, index directly into this list, so its order must match the adapter.
     */
    ArrayList products = new ArrayList();
    /**
     * Raw map of string fields sent to PaymentMethodSheet and to the validation activity. Entries
     * persist between clicks, so each action overwrites the keys it needs, for example the check
     * button replaces kode_produk with CEKTKN.
     */
    HashMap requestData = new HashMap();
    /**
     * Set in onAttach. Receives the digits taken from a scanned code.
     */
    TextListener communicationListener;
    UserSessionHelper sessionPrefs;
    DebtPaymentView debtManager;
    /**
     * pageTitle doubles as the cache file name. trxFormat keeps the formatTrx of the last product
     * item that parseProducts visited.
     */
    String pageTitle, operatorName, homeMenu, productJson, tokenTag, trxFormat;
    LocalStore requestFactory;
    OrderHolder requestParams;
    MessageTemplate messageTemplate;
    /**
     * Null means no payment method chosen yet. The submit handler opens the method sheet while it
     * is null and method selection is enabled.
     */
    String paymentMethodJson;
    ContactNameResolver contactNameResolver = new ContactNameResolver();
    /**
     * Taken from the product JSON and stored with every transaction written by saveTransaction.
     */
    String groupMenu = null;
    /**
     * The flag is static, so it is shared by all instances.
     */
    static boolean useVoucher = false;
    TextView voucherMessageView, voucherCodeView;
    RelativeLayout voucherBox;
    TextView infoLabel;
    ImageView voucherIcon;
    /**
     * Index inside the PRABAYAR detail list whose product code equals shortcutCode. It stays 0
     * when nothing matches.
     */
    int shortcutPosition = 0;
    String shortcutDestination, shortcutCode;
    Spinner productSpinner;
    HistoryAdapter productAdapter;
    /**
     * Stays -1 until the spinner reports a selection. onResume reapplies it after rebuilding the
     * adapter.
     */
    private int selectedIndex = -1;
    /**
     * When false, the destination watcher skips suggestion filtering for one text change and then
     * sets the flag back to true.
     */
    boolean filterEnabled = true;
    /**
     * isGanggaun is recomputed by getSelectedProduct from the product status. While it is true,
     * openValidation shows a notice instead of starting the validation activity.
     */
    boolean isShortcut = false, isGanggaun = false;

    // END Initialize variable


    private boolean hasContactPermission() {
        // Checks the READ_CONTACTS grant at runtime. The contact menu uses it before launching the
        // picker.
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    private void showBottomSheet() {
        // Hands the current requestData and this fragment as listener to the sheet. Making it
        // non-cancelable means it closes only through its own actions.
        DialogFragment bottomSheetDialogFragment = new PaymentMethodSheet(requestData, this);
        bottomSheetDialogFragment.setCancelable(false);
        bottomSheetDialogFragment.show(getActivity().getSupportFragmentManager(), "bottomSheatGlobal");
    }

    private void requestContactPermission() {
        // Request code 1 is the case handled in onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
    }

    private void showContactMenu(View anchor, int index) {
        // The index becomes the request code of ContactMenuListener and of the contact picker, so
        // onActivityResult can tell which field to fill. The contact button passes 1.
        PopupMenu menu = new PopupMenu(getActivity(), anchor);
        menu.getMenuInflater().inflate(resources.MenuIds.contactMenu, menu.getMenu());
        menu.setOnMenuItemClickListener(new ContactMenuListener(index));

        menu.show();
    }

    private void showPlnConfirm(String cmd, String code, String tag) {
        // cmd is the message to store and tag is the destination key with a PIN placeholder. Both
        // label arguments are fixed text for electricity purchases.
        Dialog dialog = new SaveFavoriteDialog(getActivity(), null, cmd, code, "Listrik PLN", tag, "Listrik PLN");
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    private void saveTransaction(String trcode, String trxDescription, String tag, String
            description, String pref, String nominalDeposit) {
        // Writes one history row named after the activity title, stamped with the current spaced
        // date and tagged with groupMenu. The arguments to insertTransaction are ordered
        // differently from this method's parameters, so check the order when editing.
        database.getWritableDatabase();
        String formattedDate = DateUtils.formatDateSpaced();
        database.insertTransaction(getActivity()
                        .getTitle().toString(), trcode, tag, description, formattedDate,
                nominalDeposit,
                trxDescription, groupMenu, pref);
    }

    /**
     * Any exception from the count yields 0, so callers that add 1 start numbering at 1.
     */
    private int countTransactions(String searchKey) {
        database.getWritableDatabase();
        try {
            return database.countTransactions(searchKey);
        } catch (Exception e) {
            return 0;

        }
    }

    /**
     * When on is true, the notice text comes from the slow-product string resource.
     */
    public void setBannerVisibility(String msg, boolean on) {
        if (on) {
            bannerText.setText(getResources().getString(IdsC.productSlowNotice));
            bannerLayout.setVisibility(View.VISIBLE);
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Null-checked so it can be called from both parseProducts and onDestroy without error.
     */
    private void dismissProgress() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


    /**
     * Must run before any action button is tapped, because every handler calls requestFactory.fill
     * on these objects.
     */
    private void initRequestHelpers() {
        requestFactory = new LocalStore();
        requestParams = new OrderHolder();
    }

    /**
     * Packs requestData, the chosen payment method JSON and a debt flag into an intent for the
     * validation activity. onHome is sent as pindahHalaman and message as formats.
     */
    private void openValidation(String message, boolean onHome, boolean transaction) {
        Intent i = new Intent(getContext(), ValidasiTransaksi.class);
        i.putExtra("hasmap_kirim", requestData);
        i.putExtra("data_metode_pembayaran", paymentMethodJson);
        try {
            // The status is "1" only when a debt cache exists, its pelanggan map has an
            // idPelanggan, and the debt view is checked. Any exception along the way, such as a
            // failed cast, sends "0" and skips kodetrx.
            if (DebtPaymentView.debtCache == null || ((HashMap) DebtPaymentView.debtCache.get("pelanggan")).get("idPelanggan") == null || !debtManager.checked) {
                i.putExtra("hutang_status", "0");
            } else
                i.putExtra("hutang_status", "1");
            i.putExtra("kodetrx", debtManager.getTransactionCode());
        } catch (Exception e) {
            i.putExtra("hutang_status", "0");
        }
        // A product whose status mentions "gangguan" stops here with an info dialog and no
        // activity is started.
        if (isGanggaun) {
            Dialog dialog = new InfoDialog(getActivity(), getString(IdsC.productDisrupted), "Upss");

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.show();
        } else {
            // The submit handler passes false, so the shared voucher flag is reset before it is
            // sent. The check handler passes true and keeps the flag as it is.
            if (!transaction)
                useVoucher = false;

            i.putExtra("formats", message);
            i.putExtra("pindahHalaman", onHome);
            i.putExtra("gunakanVoucher", useVoucher);
            startActivity(i);
        }
    }

    /**
     * Reads the position string that onItemSelected stores as the spinner tag. Returns null before
     * any selection. It also updates the debt transaction code and isGanggaun as side effects, so
     * calling it changes state.
     */
    private ProductItem getSelectedProduct() {
        Object spinnerTag = productSpinner.getTag();
        if (spinnerTag != null) {
            String tag = spinnerTag.toString();

            int position = Integer.parseInt(tag);
            String kodeProduk = ((ProductItem) products.get(position)).getKodeProduk();
            String status = ((ProductItem) products.get(position)).getStatus();

            debtManager.setTransactionCode(kodeProduk);
            isGanggaun = false;
            // The match is case-insensitive, so a status such as "Gangguan Sementara" marks the
            // product as disrupted.
            if (status.toLowerCase().contains("gangguan")) {
                isGanggaun = true;
            }
            return (ProductItem) products.get(position);
        } else {
            return null;
        }
    }

    /**
     * A cancelled scan gives null contents and is ignored.
     */
    private void onScanResult(ScanIntentResult result) {
        if (result.getContents() != null) {
            submitCustomerNumber(result.getContents());
        }
    }

    /**
     * Clears the stored method and then clicks submit from code, so that the submit handler's null
     * check opens the method sheet again when the form is complete.
     */
    private void onPaymentClick(View view) {
        ProductItem productItem = getSelectedProduct();
        if (productItem != null && productItem.getKodeProduk().length() > 0) {
            paymentMethodJson = null;
            submitButton.callOnClick();
        }
    }

    // Applies title, hint, keyboard type and spinner title from the product's text field settings
    private void applyTextField(String textField) {
        // Every key is read before any view is changed, so a missing key throws, is swallowed, and
        // leaves all views as they were. The tipe key is read but its value is not used. A
        // keyboard value of "numberPhone" selects the phone keypad, "number" selects plain digits,
        // and anything else selects text.
        if (textField != null) {
            try {
                JSONObject object = new JSONObject(textField);
                object.getString("tipe");
                String hintTitle = object.getString("hintTitle");
                String hint = object.getString("hint");
                String keyboard = object.getString("keyboard");
                String spinTitle = object.getString("spinTitle");
                titleLabel.setText(hintTitle);
                destinationInput.setHint(hint);
                if (keyboard.equalsIgnoreCase("number")) {
                    destinationInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (keyboard.equalsIgnoreCase("numberPhone")) {
                    destinationInput.setInputType(InputType.TYPE_CLASS_PHONE);
                } else {
                    destinationInput.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                spinnerTitle.setText(spinTitle);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The adapter wraps the products list as it is at this moment. onResume builds a new adapter
     * from the current list.
     */
    private void setupSpinner(View rootView) {
        productSpinner = (Spinner) rootView.findViewById(ResourceIds.productSpinner);
        productAdapter = new HistoryAdapter(getActivity(), products);

        productSpinner.setAdapter(productAdapter);
        productSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                boolean showWarning = false;
                // The view can be null, for example when the selection is restored without a row
                // view. In that case no tag is set and the banner is hidden.
                if (view != null) {
                    final View selectedView = view.getRootView();
                    if (selectedView != null) {

                        // Stored as a string because getSelectedProduct parses the tag back to an
                        // int.
                        productSpinner.setTag(String.valueOf(position));
                        selectedIndex = position;
                        String kodeProduk = ((ProductItem) products.get(selectedIndex)).getKodeProduk();

                        debtManager.setTransactionCode(kodeProduk);

                        // The status is read from the row's text view rather than from the
                        // ProductItem. parseProducts blanks "lancar" statuses, so those rows
                        // contain neither keyword.
                        String statusgangguan = ((TextView) selectedView.findViewById(ResourceIds.productStatus)).getText()
                                .toString();

                        if (statusgangguan.toLowerCase().contains("gangguan"))
                            submitButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.bgHighlight));
                        else
                            submitButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.bgButtonNormal));

                        // A status containing "lambat", for example "Lambat", shows the
                        // slow-product banner. Any other status hides it.
                        showWarning = statusgangguan.toLowerCase().contains("lambat");
                    }
                }
                setBannerVisibility("", showWarning);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Lets the host set the destination field, for example with digits it received through onText.
     */
    public void setInputText(String text) {
        destinationInput.setText(text);
    }

    // EVENTS
    // Permission callbacks
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Case 1 answers requestContactPermission. A grant does nothing here, so the user must
        // reopen the contact menu to pick a contact.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(getActivity(), "Tidak dapat mengakses kontak", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    void submitCustomerNumber(String customerNumber) {
        // Removes every non-digit, so "12-34 56" becomes "123456". The result goes to the host
        // rather than straight into a field.
        String phone = customerNumber.replaceAll("[^0-9]", "");
        communicationListener.onText(phone);
    }

    @Override
    public void onMethodSelected(String paymentMethodJson) {

        // A null JSON, such as an unset stored method, leaves the payment views and requestData
        // unchanged.
        if (paymentMethodJson != null) {
            Gson gson = new Gson();
            this.paymentMethodJson = paymentMethodJson;

            DataMetodePembayaran dataMetodePembayaran = gson.fromJson(paymentMethodJson, DataMetodePembayaran.class);

            String kode = dataMetodePembayaran.getKode();
            String icon = dataMetodePembayaran.getImg();
            String title = dataMetodePembayaran.getNama();
            String description = dataMetodePembayaran.getKeterangan();

            paymentName.setText(title);
            // The method code is kept in requestData under the key kode_pembyaran, which is then
            // sent on to the validation activity.
            requestData.put("kode_pembyaran", kode);
            Glide.with(this).load(icon).into(paymentIcon);
        }
    }

    /**
     * requestCode records which field the menu serves. Only code 1 writes the own number, and
     * onActivityResult acts only on code 1.
     */
    class ContactMenuListener implements PopupMenu.OnMenuItemClickListener {
        int requestCode = 0;

        public ContactMenuListener(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (item.getItemId() == res.Ids.menu_pick_contact) {
                // Without permission this tap only requests it and shows the rationale sheet. The
                // picker opens on a later tap, once the permission is granted.
                if (!hasContactPermission()) {
                    requestContactPermission();
                    PermissionRationaleDialog sheet = new PermissionRationaleDialog("Aplikasi ini membutuhkan izin", "Aplikasi membutuhkan akses Kontak supaya mempermudah kamu mengisi data tujuan transaksi", getContext());
                    sheet.show(getChildFragmentManager(), "bottomSheatGlobal");
                } else {
                    try {
                        // Pilih kontak
                        Uri uriContact = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                        Intent intentPilihKontak = new Intent(Intent.ACTION_PICK, uriContact);
                        // The request code passes through to onActivityResult, which fills the
                        // field for code 1.
                        startActivityForResult(intentPilihKontak, requestCode);
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "Ups :(", Toast.LENGTH_LONG).show();
                    }
                }

                return true;
            } else if (item.getItemId() == res.Ids.menu_own_number) {

                UserSessionHelper sessionManager = new UserSessionHelper(getActivity());
                String hpExternal = sessionManager.getHp();

                if (hpExternal != null) {
                    // Numbers shorter than 4 characters are ignored. A leading 62 is replaced with
                    // 0, so "628123456789" becomes "08123456789".
                    if (hpExternal.length() >= 4) {
                        if (hpExternal.startsWith("62"))
                            hpExternal = "0" + hpExternal.substring(2);
                        if (requestCode == 1) {
                            // Turned off around setText so the destination watcher skips
                            // filtering, then turned back on right after.
                            filterEnabled = false;
                            codeInput.setText(hpExternal);
                            filterEnabled = true;
                            int pos = codeInput.getText().length();
                            codeInput.setSelection(pos);
                        }
                    }
                }

                return true;
            }

            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Declared outside the try block so the finally block can close it even when the query or
        // the read throws.
        Cursor phoneCursor = null;
        // Any other result shows the cancelled toast, while OK results for request codes other
        // than 1 are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                try {
                    Uri result = data.getData();
                    // The picked phone URI ends with the data row _ID, which the query below uses
                    // to find that single row.
                    String numberId = result.getLastPathSegment();
                    phoneCursor = getContext().getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone._ID + "=?", new String[]{numberId},
                            null);

                    // "data1" is the column behind ContactsContract Phone.NUMBER.
                    int phoneIdx = phoneCursor.getColumnIndex("data1");
                    if (phoneCursor.moveToFirst()) {
                        String number = phoneCursor.getString(phoneIdx);
                        // Strips the country prefix, dashes and spaces, so "+62 812-3456-789"
                        // becomes "08123456789". Any "+62" in the string is replaced, not only a
                        // leading one.
                        number = number.replace("+62", "0");
                        number = number.replace("-", "");
                        number = number.replace(" ", "");
                        number = number.trim();
                        // Found through the activity's view tree using the customerIdInput id,
                        // which is the same id that codeInput was bound to.
                        EditText editText = (EditText) getActivity().findViewById(ResourceIds.customerIdInput);
                        editText.setText(number);
                    } else {
                        Toast.makeText(getActivity(), "error", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Any failure, including a null intent, is shown as a toast with the exception
                    // message, and the cursor is still closed.
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                } finally {
                    if (phoneCursor != null) {
                        phoneCursor.close();
                    }
                }
            }
        } else {
            // Every non-OK result shows the cancelled toast, whatever request code it belongs to.
            Toast.makeText(getActivity(), IdsC.contactPickCancelled, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TextListener) {
            // The host activity must implement TextListener. Otherwise attaching the fragment
            // throws a RuntimeException.
            communicationListener = (TextListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentCommunicationListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up before parseProducts runs, because parsing writes to the title,
        // hint, spinner title and description views.
        final View rootView = inflater.inflate(IdsA.fragmentTokenListrik, container, false);

        sessionPrefs = new UserSessionHelper(getActivity());
        database = new DatabaseHelper(getActivity());
        bannerLayout = (RelativeLayout) rootView.findViewById(ResourceIds.slowNoticeLayout);
        bannerText = (TextView) rootView.findViewById(ResourceIds.slowNoticeText);
        scanButton = (ImageView) rootView.findViewById(ResourceIds.scanButton);

        scheduleButton = rootView.findViewById(ResourceIds.scheduleButton);
        inquiryButton = rootView.findViewById(ResourceIds.inquiryButton);
        titleText = (TextView) rootView.findViewById(ResourceIds.titleText);
        submitButton = (Button) (rootView.findViewById(ResourceIds.submitButton));
        infoLabel = (TextView) rootView.findViewById(ResourceIds.infoLabel);
        contactNameLabel = (TextView) rootView.findViewById(ResourceIds.contactNameLabel);
        codeInput = (EditText) rootView.findViewById(ResourceIds.customerIdInput);
        destinationInput = (EditText) rootView.findViewById(ResourceIds.destinationInput);
        pinInput = (EditText) rootView.findViewById(ResourceIds.pinInput);
        contactButton = (ImageView) rootView.findViewById(ResourceIds.contactButton);
        checkButton = (Button) rootView.findViewById(ResourceIds.checkButton);
        loadingLabel = (TextView) rootView.findViewById(ResourceIds.loadingLabel);
        spinnerTitle = (TextView) rootView.findViewById(ResourceIds.spinnerTitle);
        titleLabel = (TextView) rootView.findViewById(ResourceIds.inputTitle);
        descriptionLayout = (LinearLayout) rootView.findViewById(ResourceIds.descriptionLayout);
        productDescription = (TextView) rootView.findViewById(ResourceIds.productDescription);

        voucherBox = rootView.findViewById(ResourceIds.voucherBox);
        voucherIcon = rootView.findViewById(ResourceIds.voucherIcon);
        loadingLabel.setVisibility(View.VISIBLE);
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage("Loading...");
        loadingDialog.setCancelable(false);
        // The dialog is shown before parsing. parseProducts dismisses it at its end, even when the
        // JSON fails to parse.
        loadingDialog.show();


        LinearLayout paymentMethodBox = rootView.findViewById(ResourceIds.paymentMethodBox);
        RelativeLayout changePaymentButton = rootView.findViewById(ResourceIds.changePaymentButton);
        paymentIcon = rootView.findViewById(ResourceIds.paymentIcon);
        paymentName = rootView.findViewById(ResourceIds.paymentName);

        // The stored method is applied at start when payment method selection is enabled. A null
        // stored value is ignored by onMethodSelected.
        if (sessionPrefs.isPilihMetodePembayaran()) {
            String dataJsonPembelian = sessionPrefs.getMetodePembayaranJson();

            onMethodSelected(dataJsonPembelian);

            paymentMethodBox.setVisibility(View.VISIBLE);

            // Tapping the change button clears the chosen method and re-runs submit, which opens
            // the method sheet again.
            changePaymentButton.setOnClickListener(v -> onPaymentClick(v));
        } else {
            paymentMethodBox.setVisibility(View.GONE);
        }


        if (getActivity() != null) {
            // Reads the launch extras. The shortcut code and destination are taken only when
            // isSrotcut is true and the operator extra equals PRABAYAR.
            homeMenu = getActivity().getIntent().getStringExtra("homeMenu");
            pageTitle = getActivity().getIntent().getStringExtra("judul");
            isShortcut = getActivity().getIntent().getBooleanExtra("isSrotcut", false);
            if (isShortcut) {
                operatorName = getActivity().getIntent().getStringExtra("operator");
                if (operatorName != null)
                    if (operatorName.equalsIgnoreCase("PRABAYAR")) {
                        shortcutCode = getActivity().getIntent().getStringExtra("kode");
                        shortcutDestination = getActivity().getIntent().getStringExtra("tujuan");

                    }
            }

        }

        // The cache file is named after the page title. If it is missing or invalid, parseProducts
        // catches the error and returns an empty list.
        productJson = CacheFiles.readFile(getContext(), pageTitle);

        // Also sets trxFormat, groupMenu and shortcutPosition, which later handlers and the
        // delayed spinner selection rely on.
        products = parseProducts(productJson);

        // SPINNER
        setupSpinner(rootView);
        // END SPINNER

        initRequestHelpers();

        if (isShortcut) {
            if (shortcutDestination != null) {
                String code = "";
                try {
                    // Pattern.quote is needed because "." and "[" are regex metacharacters. For
                    // example, "51234567.[pin].0812" gives code "0812" and destination "51234567".
                    // Without the separator, the index-1 lookup throws, the code stays empty, and
                    // the whole string becomes the destination.
                    code = shortcutDestination.split(Pattern.quote(".[pin]."))[1];
                } catch (Exception e) {
                }
                codeInput.setText(code);
                String phone = "";
                try {
                    phone = shortcutDestination.split(Pattern.quote(".[pin]."))[0];
                } catch (Exception e) {
                }
                destinationInput.setText(phone);

                // In shortcut mode only the contact-name watcher is attached. There is no
                // suggestion list in this mode.
                codeInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before,
                                              int count) {

                        try {
                            String contactName = contactNameResolver.getContactName(s.toString(), getActivity());
                            if (contactName != null) {
                                contactNameLabel.setText(contactName);
                                contactNameLabel.setVisibility(View.VISIBLE);
                            } else {
                                contactNameLabel.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            contactNameLabel.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                });

                // Posts the selection to the main looper 500 ms later. When it runs, the resulting
                // onItemSelected sets the spinner tag that getSelectedProduct needs.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        productSpinner.setSelection(shortcutPosition);
                    }
                }, 500);


            }

        } else {

            // Suggestions are looked up by the activity title, the same name saveTransaction
            // stores rows under.
            suggestions = database.getSuggestions(getActivity().getTitle().toString());

            final SuggestionAdapter adapter;

            ListView listView = (ListView) rootView.findViewById(ResourceIds.suggestionList);
            suggestionCard = (CardView) rootView.findViewById(ResourceIds.suggestionCard);

            adapter = new SuggestionAdapter(getActivity(), suggestions);
            listView.setAdapter(adapter);

            destinationInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {

                        if (filterEnabled) {
                            String searchString = s.toString();
                            int textlength = searchString.length();

                            // Filtering starts at four characters. "512" hides the list, while
                            // "5123" filters the list and shows it only if matches remain.
                            if (textlength >= 4) {
                                adapter.getFilter().filter(s.toString());
                                adapter.getFilter().filter(s.toString(), new Filter.FilterListener() {
                                    @Override
                                    public void onFilterComplete(int count) {
                                        if (count > 0) {
                                            listView.setVisibility(View.VISIBLE);
                                            suggestionCard.setVisibility(View.VISIBLE);
                                            try {
                                                // Sizes the list to the match count. If sizing
                                                // fails, the list keeps its current height.
                                                ListViewHeightUtils.sizeListViewToContent(listView, count);
                                            } catch (Exception e) {
                                            }
                                        } else {
                                            listView.setVisibility(View.GONE);
                                            suggestionCard.setVisibility(View.GONE);
                                        }
                                    }
                                });

                            } else {
                                listView.setVisibility(View.GONE);
                                suggestionCard.setVisibility(View.GONE);
                            }
                        }
                        // Reset after every change, so one false setting suppresses filtering for
                        // exactly one change.
                        filterEnabled = true;
                    } catch (Exception e) {
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            codeInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                    try {
                        // Resolves a contact name for each keystroke in the code field. Any lookup
                        // failure hides the label.
                        String contactName = contactNameResolver.getContactName(s.toString(), getActivity());
                        if (contactName != null) {
                            contactNameLabel.setText(contactName);
                            contactNameLabel.setVisibility(View.VISIBLE);
                        } else {
                            contactNameLabel.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        contactNameLabel.setVisibility(View.GONE);
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {
                }

            });


            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Suppresses filtering for the setText below, so choosing a suggestion
                        // does not reopen the list.
                        filterEnabled = false;
                        TextView tv = (TextView) view.findViewById(ResourceIds.suggestionText);
                        destinationInput.setText(tv.getText());
                        destinationInput.setSelection(tv.getText().length());
                        listView.setVisibility(View.GONE);

                        suggestionCard.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }

                }
            });

        }

        contactButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Passes index 1, which the contact listener and onActivityResult treat as the
                // code field.
                showContactMenu(contactButton, 1);
            }
        });
        //END ON COLICK CONTACT


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buys the selected product. It validates the fields, stores them in requestData,
                // may divert to the payment sheet, then opens validation and records history.
                ProductItem productItem = getSelectedProduct();

                if (productItem != null) {

                    String total_harga, nama_produk;
                    String kode_produk = productItem.getKodeProduk();
                    nama_produk = productItem.getNominal();
                    total_harga = productItem.getHarga();
                    if (kode_produk.length() > 0) {
                        String deskripsi = productItem.getKodeProduk();

                        String harga = total_harga;


                        // Trims and removes spaces and "?", so " 5123 4567? " becomes "51234567".
                        String tujuan = destinationInput.getText().toString().trim().replace(" ", "").replace("?", "");

                        String tag = codeInput.getText().toString().trim().replace(" ", "").replace("?", "");
                        String pin = pinInput.getText().toString();
                        String voucher = voucherCodeView.getText().toString();
                        // Fallback command is product code plus destination. For example, product
                        // "T20" and destination "51234567" give "T20.51234567".
                        String command = kode_produk + "." + tujuan;
                        String trcode = kode_produk + "." + tujuan;

                        // Fills the request with format, destination and product, then with PIN
                        // and code. isFilled on trxFormat decides whether the template message or
                        // the dot-joined fallback is used.
                        requestFactory.fill(requestParams, trxFormat, tujuan, kode_produk);
                        requestParams.setPin(pin);
                        requestParams.setPhone(tag);

                        messageTemplate = requestParams.getTemplate();
                        boolean isHaveAttribute = messageTemplate.isFilled(trxFormat);
                        shortcutCode = null;

                        // History stores the literal placeholder ".[pin]." instead of the PIN
                        // itself.
                        String kodeTransaksi = tujuan + ".[pin].";

                        try {
                            // Requires product, destination and PIN. If any is empty, the else
                            // branch explains what is missing.
                            if (kode_produk.length() > 0 && tujuan.length() > 0 && pin.length() > 0 && command.length() > 0) {

                                requestData.put("pin", pin);
                                requestData.put("tujuan", tujuan);
                                requestData.put("kode_produk", kode_produk);
                                requestData.put("nama_produk", nama_produk);
                                requestData.put("total_harga", String.valueOf(total_harga));

                                // requestData is filled first so the sheet receives the order
                                // details. Submit stops here until a method is chosen.
                                if (paymentMethodJson == null && sessionPrefs.isPilihMetodePembayaran()) {
                                    showBottomSheet();
                                    return;
                                }

                                if (tag.length() > 0) {

                                    if (useVoucher) {
                                        // With a voucher, "#" and the code are appended. For
                                        // example, "T20.51234567.123456.0812#VC1".
                                        String format = isHaveAttribute ? messageTemplate.getWithPinMessage() + "#" : command + "." + pin + "." + tag + "#";

                                        openValidation(format + voucher, true, false);
                                    } else {

                                        String format = isHaveAttribute ? messageTemplate.getWithPinMessage() : command + "." + pin + "." + tag;

                                        openValidation(format, true, false);
                                    }

                                    // Recorded right after opening validation, whatever the
                                    // validation outcome turns out to be.
                                    saveTransaction(trcode, "Token PLN",
                                            kodeTransaksi, "Pembelian Token PLN " + deskripsi, "favorit, proses",
                                            total_harga);
                                } else {
                                    if (useVoucher) {
                                        // Without a code field, the voucher fallback omits the
                                        // tag, for example "T20.51234567.123456#VC1".
                                        String format = isHaveAttribute ? messageTemplate.getWithPinMessage() + "#" : command + "." + pin + "#";

                                        openValidation(format + voucher, true, false);
                                    } else {

                                        String format = isHaveAttribute ? messageTemplate.getWithPinMessage() : command + "." + pin + "." + tag;
                                        openValidation(format, true, false);
                                    }

                                    saveTransaction(trcode, "Token PLN",
                                            kodeTransaksi, "Pembelian Token PLN " + deskripsi, "favorit, proses",
                                            harga);
                                }
                            } else {
                                Dialog dialog = null;

                                // An empty PIN gets its own prompt. Any other missing field gets
                                // the general prompt.
                                if (pin.length() < 1) {
                                    dialog = new InfoDialog(getActivity(), "Masukkan pin transaksi anda", "Upss");

                                } else {
                                    dialog = new InfoDialog(getActivity(), "Mohon data dilengkapi", "Upss");
                                }
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.show();
                            }
                        } catch (Exception e) {
                            // Any exception while building or sending is reduced to this toast.
                            Toast.makeText(getActivity(), "Mohon Data Diisi Dengan Benar", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        //END ColOCK SUBMIT TOMBOL

        inquiryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds an inquiry message with the literal text "pin" instead of the PIN, and
                // offers to save it as a favourite. No validation activity is opened.
                ProductItem productItem = getSelectedProduct();

                if (productItem != null) {

                    String kode_produk = productItem.getKodeProduk();
                    if (kode_produk.length() > 0) {
                        String deskripsi = productItem.getKodeProduk();

                        String tujuan = destinationInput.getText().toString().trim().replace(" ", "").replace("?", "");

                        String tag = codeInput.getText().toString().trim().replace(" ", "").replace("?", "");

                        requestFactory.fill(requestParams, trxFormat, tujuan, kode_produk);
                        requestParams.setPin("pin");
                        requestParams.setPhone(tag);

                        messageTemplate = requestParams.getTemplate();
                        boolean isHaveAttribute = messageTemplate.isFilled(trxFormat);

                        // Fallback example: "T20.51234567.pin.0812". The template's no-PIN message
                        // replaces it when the format has attributes.
                        String sms = kode_produk + "." + tujuan + "." + "pin" + "." + tag;

                        sms = isHaveAttribute ? messageTemplate.getNoPinMessage() : sms;

                        try {
                            if (kode_produk.length() > 0 && tujuan.length() > 0 && sms.length() > 0) {
                                String kodeTransaksi = tujuan + ".[pin].";

                                // The code is kept in the favourite key only when it is longer
                                // than 5 characters. "0812" gives "51234567.[pin].", while
                                // "081234" gives "51234567.[pin].081234".
                                if (tag.length() > 5) {
                                    kodeTransaksi = tujuan + ".[pin]." + tag;
                                }
                                showPlnConfirm(sms, kode_produk, kodeTransaksi);
                            } else {
                                Dialog dialog = new InfoDialog(getActivity(), "Mohon data dilengkapi", "Upss");
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "Mohon Data Diisi Dengan Benar", Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }
        });

        scheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the schedule screen with a command that uses the "[pin]" placeholder and a
                // label made of operator and nominal. Unlike submit, it uses the raw, unsanitised
                // field text.
                ProductItem productItem = getSelectedProduct();

                if (productItem != null) {
                    String nama_produk;
                    String kode_produk = productItem.getKodeProduk();
                    nama_produk = productItem.getNominal();

                    if (kode_produk.length() > 0) {
                        String deskripsi = productItem.getKodeProduk();

                        String namaProduk = operatorName + " " + nama_produk;

                        String tujuan = destinationInput.getText().toString();

                        String tag = codeInput.getText().toString();

                        requestFactory.fill(requestParams, trxFormat, tujuan, kode_produk);
                        requestParams.setPin("[pin]");
                        requestParams.setPhone(tag);

                        messageTemplate = requestParams.getTemplate();
                        boolean isHaveAttribute = messageTemplate.isFilled(trxFormat);
                        String sms = "";

                        // A code shorter than 5 characters is left out, for example
                        // "T20.51234567.[pin]". With "081234" the command becomes
                        // "T20.51234567.[pin].081234".
                        if (tag.length() < 5) {
                            sms = kode_produk + "." + tujuan + "." + "[pin]";
                        } else {
                            sms = kode_produk + "." + tujuan + "." + "[pin]" + "." + tag;
                        }

                        sms = isHaveAttribute ? messageTemplate.getNoPinMessage() : sms;

                        try {
                            if (kode_produk.length() > 0 && tujuan.length() > 0 && sms.length() > 0) {
                                Intent i = new Intent(getActivity(), aksiShedule.class);
                                i.putExtra("format", sms);
                                i.putExtra("namaProduk", namaProduk);
                                startActivity(i);
                            } else {
                                Dialog dialog = new InfoDialog(getActivity(), "Mohon data dilengkapi", "Upss");
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.show();
                            }

                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "Mohon Data Diisi Dengan Benar", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks a customer ID with the fixed product CEKTKN and total 0. This overwrites
                // the product fields in requestData that submit may have set.
                String tujuan = destinationInput.getText().toString();

                String tag = codeInput.getText().toString();

                String pin = pinInput.getText().toString();

                requestData.put("pin", pin);
                requestData.put("tujuan", tujuan);
                requestData.put("kode_produk", "CEKTKN");
                requestData.put("nama_produk", "CEK");
                requestData.put("total_harga", "0");

                requestFactory.fill(requestParams, trxFormat, tujuan, "CEKTKN");
                requestParams.setPin(pin);
                requestParams.setPhone(tag);

                messageTemplate = requestParams.getTemplate();
                boolean isHaveAttribute = messageTemplate.isFilled(trxFormat);

                String data = "CEKTKN." + tujuan;
                String cekTokenFormat = isHaveAttribute ? messageTemplate.getWithPinMessage() : data;
                // Prefixes the command with the count of matching history rows plus one. With two
                // earlier rows, "CEKTKN.51234567" becomes "3.CEKTKN.51234567".
                int count = countTransactions(cekTokenFormat) + 1;

                if (count > 0) {
                    cekTokenFormat = count + "." + cekTokenFormat;
                }

                try {
                    if (tujuan.length() > 0 && cekTokenFormat.length() > 0 && pin.length() > 0) {
                        // Passes transaction as true so the voucher flag is kept, and onHome as
                        // false.
                        openValidation(cekTokenFormat, false, true);
                        String kodeTransaksi = tujuan + ".[pin]." + tag;

                        // The numbered command itself is stored as the history code, so the next
                        // check counts this row as well.
                        saveTransaction(cekTokenFormat, "Cek ID PLN",
                                kodeTransaksi, "Cek id : " + tujuan, "!favorit, proses",
                                "0");

                    } else {
                        Dialog dialog = new InfoDialog(getActivity(), "Mohon data dilengkapi", "Upss");
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.show();
                    }

                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Mohon Data Diisi Dengan Benar", Toast.LENGTH_SHORT).show();
                }

            }
        });
        //END ON COLICK COL

        // VOUCHER
        SwitchCompat switchButton = rootView.findViewById(ResourceIds.pinSwitch);
        // A separate session helper, used by the voucher and stored-PIN code below.
        UserSessionHelper userSession = new UserSessionHelper(getActivity());

        voucherCodeView = (TextView) rootView.findViewById(ResourceIds.voucherCode);
        voucherMessageView = (TextView) rootView.findViewById(ResourceIds.voucherMessage);
        RelativeLayout cekVoucher = (RelativeLayout) rootView.findViewById(ResourceIds.checkVoucherButton);
        // Opens the voucher entry dialog. It needs a selected product and a non-empty destination.
        cekVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String tujuan = destinationInput.getText().toString();

                ProductItem productItem = getSelectedProduct();

                if (productItem != null) {

                    String nama_produk;
                    String kode_produk = productItem.getKodeProduk();
                    nama_produk = productItem.getNominal();
                    if (kode_produk.length() > 0) {
                        String deskripsi = productItem.getKodeProduk();

                        if (tujuan.length() > 0 && kode_produk.length() > 0) {
                            new VoucherDialog().showVoucherDialog(getActivity(), tujuan, kode_produk);
                        } else {
                            Toast.makeText(getActivity(), "Mohon Data Dilengkapi.", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            }
        });

        // A session flag decides whether the voucher button is shown.
        if (userSession.isHidenVoucher()) {
            cekVoucher.setVisibility(View.GONE);
        } else {
            cekVoucher.setVisibility(View.VISIBLE);
        }

        // A launch with isVoucher true validates the voucher extra automatically after 700 ms, by
        // then the delayed spinner selection may have set a product. The destination is sent
        // empty.
        if (getActivity().getIntent().getBooleanExtra("isVoucher", false)) {
            try {
                final ProgressDialog progress = new ProgressDialog(getActivity());

                progress.setMessage("Validasi kode promo");
                progress.setCancelable(false);
                progress.show();
                // To dismiss the dialog

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        ProductItem productItem = getSelectedProduct();

                        if (productItem != null) {

                            String kode_produk = productItem.getKodeProduk();
                            productItem.getNominal();
                            if (kode_produk.length() > 0) {


                                progress.dismiss();
                                cekVoucher.setVisibility(View.VISIBLE);
                                String voucherCode = getActivity().getIntent().getStringExtra("voucher");

                                new VoucherDialog().submitVoucher(getActivity(), kode_produk, voucherCode);
                            }
                        }
                    }
                }, 700);
            } catch (Exception e) {

                cekVoucher.setVisibility(View.VISIBLE);
            }

        }

        // ENIP CODE
        try {
            // A missing stored PIN forces manual entry. When manual entry applies, the field is
            // cleared and the switch turned on; otherwise the stored PIN is shown in a locked
            // field.
            String enipUser = userSession.getEnip();
            if (enipUser == null) {
                userSession.setEnipStatus(true);
            }

            if (userSession.isEnipAplikasi() || userSession.getEnip() == null) {
                pinInput.setText("");
                pinInput.setVisibility(View.VISIBLE);
                switchButton.setChecked(true);

            } else {
                pinInput.setEnabled(false);
                pinInput.setFocusable(false);
                pinInput.setText(userSession.getEnip());
                pinInput.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any error falls back to manual PIN entry with the switch on.
            pinInput.setText("");
            pinInput.setVisibility(View.VISIBLE);
            switchButton.setChecked(true);
        }


        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The switch only acts when the field holds more than 2 characters. Otherwise a
                // notice is shown and the switch is set back on.
                if (pinInput.getText().toString().length() > 2) {
                    // Turning the switch on unlocks the field, clears it and wipes the stored PIN.
                    if (isChecked) {
                        pinInput.setClickable(true);
                        pinInput.setFocusableInTouchMode(true);
                        pinInput.setEnabled(true);
                        pinInput.setFocusable(true);
                        pinInput.setVisibility(View.VISIBLE);
                        pinInput.setText("");
                        userSession.setEnipStatus(true);
                        userSession.saveEnip("");
                        switchButton.setEnabled(true);
                    } else {
                        // Turning the switch off locks the field and saves its current text as the
                        // stored PIN.
                        pinInput.setEnabled(false);
                        pinInput.setFocusable(false);
                        showDialogMessage("on");
                        pinInput.setVisibility(View.VISIBLE);
                        userSession.setEnipStatus(false);
                        userSession.saveEnip(pinInput.getText().toString());
                        pinInput.setText(pinInput.getText().toString());
                    }
                } else {
                    showDialogMessage("gagal");
                    switchButton.setChecked(true);
                }
            }

            // "on" shows the PIN-saved notice. Any other status shows the PIN-too-short notice.
            private void showDialogMessage(String status) {
                AlertDialog.Builder builder = new AlertDialog.Builder((getActivity()));
                builder
                        .setMessage((status.equalsIgnoreCase("on"))
                                ? getResources().getString(IdsC.pinSavedNotice)
                                : getResources().getString(IdsC.pinTooShortNotice))
                        .setNegativeButton("TUTUP",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                builder.setCancelable(true);
                builder.show();
            }
        });
        //END FUNGSI ENIP

        // AKSI SCAN
        scanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Launches the custom capture activity with the beep turned off. The result
                // arrives in onScanResult.
                ScanOptions options = new ScanOptions()
                        .setBeepEnabled(false)
                        .setCaptureActivity(CustomScannerActivity.class);
                scannerLauncher.launch(options);
            }
        });
        //END Klik SCAN

        scanButton.setVisibility(View.VISIBLE);

        // Binds the debt view to the destination field and title label under the customer tag
        // token_listrik.
        debtManager = new DebtPaymentView();
        tokenTag = "token_listrik";

        debtManager.setLabelView(titleLabel);
        debtManager.setCustomerName(tokenTag);
        debtManager.bind(getActivity(), destinationInput, rootView, null);

        return rootView;
    }

    /**
     * Stops at the first item named PRABAYAR and turns its detail entries into products. Every
     * item visited runs applyTextField and updates trxFormat and the description, so the last one
     * visited wins. On a parse error, the products added so far are returned.
     */
    public ArrayList parseProducts(String jsonResponse) {
        ArrayList products = new ArrayList();
        try {
            JSONObject jObj = new JSONObject(jsonResponse);

            JSONArray data = jObj.getJSONArray("data");

            groupMenu = jObj.getString("groupMenu");

            for (int idx = 0; idx < data.length(); idx++) {
                JSONObject item = data.getJSONObject(idx);

                String namaProduk = item.getString("namaProduk");
                String keterangan = item.getString("keterangan");
                trxFormat = item.getString("formatTrx");
                String textField = item.getString("textField");

                applyTextField(textField);

                // A keterangan of "kosong" hides the description block. Other values are rendered
                // as HTML.
                if (keterangan.equalsIgnoreCase("kosong")) {
                    descriptionLayout.setVisibility(View.GONE);
                } else {
                    productDescription.setText(Html.fromHtml(keterangan));
                }

                if (namaProduk.equalsIgnoreCase("PRABAYAR")) {

                    JSONArray details = item.getJSONArray("detail");

                    for (int j = 0; j < details.length(); j++) {
                        JSONObject objDetail = details.getJSONObject(j);
                        String kodeCek = objDetail.getString("kodeCek");
                        String kodeProduk = objDetail.getString("kodeTransaksi");
                        String namaproduk = objDetail.getString("namaProduk");
                        String harga = objDetail.getString("harga");
                        String fee = objDetail.getString("fee");
                        String poin = objDetail.getString("poin");

                        String status = objDetail.getString("status");
                        String operator = objDetail.getString("operator");
                        // A status containing "lancar" is blanked, so the row shows no status and
                        // the spinner checks find no warning keyword.
                        if (status.toLowerCase().contains("lancar")) {
                            status = "";
                        }

                        ProductItem product = new ProductItem();
                        product.setPoin(poin);
                        product.setHarga(harga);
                        product.setKomisi(fee);
                        product.setNominal(namaproduk);
                        product.setImage(operator);
                        product.setKodeTransaksi(kodeProduk);
                        // kodeTransaksi is used both as the transaction code and as the product
                        // code.
                        product.setKodeProduk(kodeProduk);
                        product.setKodeCek(kodeCek);
                        product.setStatus(status);
                        products.add(product);

                        // Compares case-insensitively. j indexes products directly, because only
                        // one item's details are added before the loop breaks.
                        if (isShortcut) {
                            if (kodeProduk.equalsIgnoreCase(shortcutCode))
                                shortcutPosition = j;
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
        dismissProgress();
        return products;

    }


    @Override
    public void onResume() {
        // Rebuilds the adapter from the current products list and reselects selectedIndex, which
        // is -1 if nothing was selected before.
        super.onResume();
        if (getView() != null) {
            Spinner spinner = (Spinner) getView().findViewById(ResourceIds.productSpinner);

            if (spinner != null) {
                productAdapter = new HistoryAdapter(getActivity(), products);
                spinner.setAdapter(productAdapter);
                spinner.setSelection(selectedIndex);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog if it is still open when the fragment is destroyed.
        dismissProgress();

    }

    /**
     * A new instance is created for each use. The builder and dialog are set only by
     * showVoucherDialog, so the automatic submitVoucher path has nothing to close.
     */
    private class VoucherDialog {

        AlertDialog dialog;
        AlertDialog.Builder builder;

        /**
         * Validates a voucher on a background AsyncTask. The task arguments are passed in the
         * order voucher code, product code, destination.
         */
        private void checkVoucher(Activity activity, String voucherCode, String productCode, String destinationNumber) {
            final ProgressDialog progress = new ProgressDialog(activity);
            class VoucherCheckTask extends AsyncTask<String, Void, String> {
                protected void onPreExecute() {
                    progress.setMessage("Validasi kode promo");
                    progress.setCancelable(false);
                    progress.show();
                }

                @Override
                protected String doInBackground(String... values) {
                    return fetchVoucher(values);
                }

                @Override
                protected void onPostExecute(String result) {

                    handleVoucherResponse(result);
                }

                /**
                 * Runs on the background thread and returns the raw response from ApiClient2.
                 */
                protected String fetchVoucher(String... values) {
                    UserSessionHelper userSession = new UserSessionHelper(activity);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("a", userSession.getAcUpper());
                    params.put("kodeVoucher", values[0]);
                    params.put("kodeProduk", values[1]);
                    params.put("tujuan", values[2]);
                    params.put("aksi", AppConstants.cekVoucher);

                    return new ApiClient2().request(params, activity);
                }

                /**
                 * Expects a JSON array of objects with status and pesan. A status containing
                 * "true" accepts the voucher, writes its code, and sets the shared flag. Anything
                 * else marks the box invalid and shows pesan in a dialog.
                 */
                protected void handleVoucherResponse(String response) {
                    super.onPostExecute(response);

                    try {
                        JSONArray jsonArray = new JSONArray(response);

                        for (int idx = 0; idx < jsonArray.length(); idx++) {
                            JSONObject object = jsonArray.getJSONObject(idx);
                            String pesan, info;
                            info = object.getString("status");
                            pesan = object.getString("pesan");

                            if (info.toLowerCase().contains("true")) {
                                voucherCodeView.setText(voucherCode);
                                voucherMessageView.setText(pesan);
                                voucherMessageView.setVisibility(View.VISIBLE);

                                useVoucher = true;

                                voucherIcon.setColorFilter(ContextCompat.getColor(activity, ColorIds.voucherValid), PorterDuff.Mode.SRC_IN);
                                voucherBox.setBackground(ContextCompat.getDrawable(activity, DrawableRes.bgHighlight));

                            } else {
                                voucherIcon.setColorFilter(ContextCompat.getColor(activity, ColorIds.voucherInvalid), PorterDuff.Mode.SRC_IN);
                                voucherBox.setBackground(ContextCompat.getDrawable(activity, DrawableRes.bgVoucherInvalid));
                                Dialog dialog = new InfoDialog(activity, pesan, "Laporan");

                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.show();
                            }
                        }
                    } catch (Exception e) {
                        // Unparseable responses, including a null response, show a generic error
                        // dialog.
                        Dialog dialog = new InfoDialog(activity, "Terjadi kesalahan, silakan coba lagi", "Laporan");

                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.show();
                    }
                    progress.dismiss();
                    // The entry dialog is closed only when it was opened through
                    // showVoucherDialog, which is when builder is set.
                    if (builder != null) {
                        dialog.dismiss();
                    }
                }
            }
            new VoucherCheckTask().execute(voucherCode, productCode, destinationNumber);

        }

        private void showVoucherDialog(Activity activity, String destinationNumber, String productCode) {

            // Builds the entry dialog with the voucher theme. dialog keeps the shown instance so
            // the close button and a later check can dismiss it.
            builder = new AlertDialog.Builder(activity, IdsD.voucherDialogTheme);
            View view = getLayoutInflater().inflate(IdsA.dialogVoucher, null);

            EditText input = view.findViewById(ResourceIds.voucherCode);
            Button cekButton = view.findViewById(ResourceIds.voucherCheckButton);
            builder.setView(view);

            dialog = builder.show();

            ImageView close = view.findViewById(ResourceIds.voucherCloseButton);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            cekButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String voucherCode = input.getText().toString();

                    // Empty input is ignored, so no request is sent.
                    if (voucherCode.length() > 0) {
                        checkVoucher(activity, voucherCode, productCode, destinationNumber);
                    }


                }
            });

            input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The keyboard's Done action triggers the same check as the button and
                    // consumes the event.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        String voucherCode = input.getText().toString();

                        if (voucherCode.length() > 0) {
                            checkVoucher(activity, voucherCode, productCode, destinationNumber);

                        }

                        return true;
                    }

                    return false;

                }
            });
        }

        private void submitVoucher(Activity activity, String productCode, String voucherCode) {
            // Sends an empty destination, so the check relies on voucher and product only.
            checkVoucher(activity, voucherCode, productCode, "");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the voucher view references when they belong to the view being destroyed.
        if (getView() != null && voucherCodeView == getView().findViewById(ResourceIds.voucherCode)) {
            voucherCodeView = null;
            voucherMessageView = null;
        }

        try {
            // Any failure is ignored, including when debtManager was never created because
            // onCreateView did not finish.
            debtManager.clearDebtCache();
        } catch (Exception e) {

        }

    }
}
