/*
 * Builds the balance top-up screen: it inflates the layout, loads payment methods and preset
 * products from TopUpManager into a spinner and two flex rows, and checks the typed amount and PIN
 * before handing a request to the manager. Selecting a method, through the spinner listener or
 * applyMethodDetail, writes the shared fields selectedMethod, selectedCode, selectedStatus,
 * minDeposit and maxDeposit. The submit handler reads those fields to choose a branch. The amount
 * field is regrouped with separators on every edit, and applyAmount can fill it from a product. A
 * PIN switch either locks the PIN stored in the session or unlocks the field for typing, and prefs
 * must be created before bindViews runs because bindViews reads it.
 */
package app.topup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.android.flexbox.FlexboxLayout;
import com.jalravo.produk_denom_bebas.model.ModelCustomProdukDetailProduk;
import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.IndonesianDateUtils;
import com.jalravo.utils.ProductDetail;
import com.jalravo.utils.ThousandSeparatorWatcher;
import com.jalravo.utils.UserSessionHelper;

import app.adapter.MethodAdapter;
import app.database.DatabaseHelper;
import app.dialog.InfoDialog;
import app.resources2.Ids;
import app.resources2.Layouts;
import app.resources2.Strings;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public class TopUpFragment extends Fragment {

    /**
     * Released only through dismissProgress, which also nulls it so that a second dismiss does
     * nothing.
     */
    private ProgressDialog progressDialog;
    MethodAdapter methodAdapter;
    /**
     * Backs the method spinner. Index 0 is the placeholder added in onCreateView, so a spinner
     * position maps straight to this list, and method chip i matches entry i + 1.
     */
    ArrayList methodList = new ArrayList();
    Spinner methodSpinner;
    /**
     * Grouped form of the last amount set by applyAmount. The amount watcher compares each edit
     * against it to tell when the user moves away from a chosen product; while it is null, no
     * product is cleared.
     */
    String formattedAmount;
    TextView adminNoteText;
    Button submitButton;
    EditText pinInput;
    EditText amountInput;
    TextView balanceInfo;
    FlexboxLayout productContainer;
    FlexboxLayout methodContainer;
    TopUpMethodItem methodItem;
    /**
     * Copied from prefs in bindViews. When true, each submit branch also rejects amounts under
     * 250000, on top of the method's own minimum.
     */
    boolean requiresMinimum;
    TextView balanceText;
    TextView methodLabel;
    SwitchCompat pinSwitch;
    /**
     * Selection state written by the spinner listener, applyMethodDetail and resetSelection, and
     * read by the submit handler. A null selectedCode makes submit stop with the choose-method
     * alert.
     */
    String selectedCode;
    String selectedMethod;
    RelativeLayout adminNoteLayout;
    /**
     * Opens a DatabaseHelper on every call and returns the stored transaction count for the
     * category. It returns 0 when the query throws, so a database failure only makes the QRIS
     * counter start at 1.
     */
    private int countPending(String category) {
        DatabaseHelper db = new DatabaseHelper(getContext());
        int counts =0;
        try{
            counts = db.countTransactions(category);
        }catch(Exception e){
        }
        return  counts;
    }
    TextView amountLabel;
    UserSessionHelper prefs;
    TextView requirementText;
    /**
     * Per-method bounds. Submit checks minDeposit, but its upper bound is the session maximum read
     * once in onCreateView, not this field.
     */
    int maxDeposit;
    int minDeposit;
    TopUpManager api;
    /**
     * Used as the saved type for tickets created in the bank-transfer branch.
     */
    String ticketTransferType="tiketTransfer";
    LinearLayout bankLayout;
    /**
     * Holds only the last product view built in onCreateView, and the amount watcher calls
     * clearSelection on that one.
     */
    TopUpProductItem productItem;
    String selectedStatus;
    RelativeLayout hintLayout;
    ArrayList productList = new ArrayList();
    private void dismissProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    /**
     * The no-title feature is requested before show(), because Android accepts window features
     * only before the dialog's content is set.
     */
    private void showAlert(String msg) {
        Dialog dialog = new InfoDialog(getActivity(), msg, "Upss");
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * Reads prefs, so prefs has to be assigned first, as onCreateView does. Fixed label texts are
     * set here, and the hint layout is hidden.
     */
    void bindViews(View view) {
        methodContainer = (FlexboxLayout) view.findViewById(Ids.flexMethod);
        productContainer = (FlexboxLayout) view.findViewById(Ids.flexProduct);
        adminNoteText = (TextView) view.findViewById(Ids.txtAdminNote);
        adminNoteLayout = (RelativeLayout) view.findViewById(Ids.layoutAdminNote);
        submitButton = (Button) view.findViewById(Ids.btnTopUp);
        pinInput = (EditText) view.findViewById(Ids.txtPin);
        this.amountInput = (EditText) view.findViewById(Ids.txtNominal);
        this.requirementText = (TextView) view.findViewById(Ids.txtMinDepositInfo);
        methodSpinner = (Spinner) view.findViewById(Ids.spinnerMethod);
        bankLayout = (LinearLayout) view.findViewById(Ids.layoutBank);
        this.amountLabel = (TextView) view.findViewById(Ids.txtNominalLabel);
        this.amountLabel.setText("Nominal Top Up (Rp)");
        hintLayout = (RelativeLayout) view.findViewById(Ids.layoutHint);
        hintLayout.setVisibility(View.GONE);
        requiresMinimum = prefs.isMinDeposit();
        if (requiresMinimum) {
            this.requirementText.setVisibility(View.VISIBLE);
        } else {
            requirementText.setVisibility(View.GONE);
        }
        methodLabel = (TextView) view.findViewById(Ids.txtMethodLabel);
        balanceText = (TextView) view.findViewById(Ids.txtBalance);
        methodLabel.setText("Metode Topup Saldo");
        // Removes the "Rp." prefix from the stored value, for example "Rp.15.000" becomes
        // "15.000", since the heading in balanceInfo already ends with "(Rp)".
        balanceText.setText(prefs.getKomisi().replace("Rp.", ""));
        balanceInfo = (TextView) view.findViewById(Ids.txtBalanceDate);
        pinSwitch = (SwitchCompat) view.findViewById(Ids.switchPin);
    }

    /**
     * Looks up a method row by name through api.findMethod and copies its fields into the
     * selection state; a null row changes nothing. The five required strings are all read before
     * any field is assigned, so a row missing one of them throws into the catch and leaves the
     * previous selection as it was.
     */
    void applyMethodDetail(String item) {
        JSONObject row = api.findMethod(item);
        if (row != null) {
            try {
                String label = row.getString("nama");
                String status = row.getString("status");
                String code = row.getString("kode");
                String minAmount = row.getString("minDeposit");
                String maxAmount = row.getString("maxDeposit");
                String note = null;
                // keteranganAdmin is optional. When it is absent, note stays null and both
                // admin-note views keep their earlier text and visibility. An empty value hides
                // both views, and any other value shows them.
                try {
                    note = row.getString("keteranganAdmin");
                } catch (Exception ex) {
                }
                this.selectedMethod = label;
                this.selectedCode = code;
                this.maxDeposit = Integer.parseInt(maxAmount);
                this.minDeposit = Integer.parseInt(minAmount);
                this.selectedStatus = status;
                if (note != null) {
                    this.adminNoteText.setText(note);
                    if (note.equalsIgnoreCase("")) {
                        this.adminNoteText.setVisibility(View.GONE);
                        adminNoteLayout.setVisibility(View.GONE);
                    } else {
                        this.adminNoteText.setVisibility(View.VISIBLE);
                        adminNoteLayout.setVisibility(View.VISIBLE);
                    }
                }
                // A row whose name equals the spinner heading text counts as no real method. It is
                // stored as "-", and the method returns before the bank panel is touched.
                if (this.selectedMethod.equalsIgnoreCase("Metode Topup Saldo")) {
                    this.selectedMethod = "-";
                    return;
                }
                // Both transfer codes show the bank panel here, while the spinner listener checks
                // only TRANSFER_BANK. A method named QRIS shows the panel whatever its code.
                if (this.selectedCode.equalsIgnoreCase("TRANSFER_BANK") ||
                        this.selectedCode.equalsIgnoreCase("TIKET_TRANSFER")) {
                    bankLayout.setVisibility(View.VISIBLE);
                } else {
                    bankLayout.setVisibility(View.GONE);
                }
                if (this.selectedMethod.equalsIgnoreCase("QRIS"))
                    bankLayout.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Object message = e + "!";
            }
        }
    }

    /**
     * Fetches a product's amount string and derives formattedAmount by stripping "." and "," and
     * regrouping the result with DecimalFormat "#,###". For example, "50.000" gives 50000, which
     * becomes "50,000" when the default locale groups with commas. The raw value is then written
     * into amountInput, which fires the amount watcher to regroup it the same way, so the field
     * matches formattedAmount and the product stays selected.
     */
    void applyAmount(String item) {
        String val = this.api.getProductAmount(item);
        if (val != null) {
            DecimalFormat formatter;
            String amountText = val.replace(".", "").replace(",", "");
            double rawVal = Double.parseDouble(amountText);
            if (amountText == null || amountText.equals("")) {
                formatter = null;
            } else {
                formatter = new DecimalFormat("#,###");
            }
            if (!amountText.equals("")) {
                this.formattedAmount = formatter.format(rawVal);
            }
            this.amountInput.setText(val);
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(Layouts.fragmentTopUp, container, false);
        // prefs and api are built before bindViews, because bindViews reads prefs, and later steps
        // use both.
        prefs = new UserSessionHelper(getContext());
        api = new TopUpManager(getActivity());
        bindViews(root);
        // Placeholder entry at index 0 with category "-", minimum 1000 and maximum 1000000.
        // Choosing it sets selectedCode to "-", which matches no submit branch, so submit shows
        // the choose-method alert.
        ProductDetail defaultMethod = new ProductDetail();
        defaultMethod.setName("-- Pilih --");
        defaultMethod.setCode("-");
        defaultMethod.setMinAmount(1000);
        defaultMethod.setMaxAmount(1000000);
        defaultMethod.setCategory("-");
        methodList.add(defaultMethod);
        ArrayList parsedMethods = api.getMethods();
        if (parsedMethods != null) {
            methodList.addAll(parsedMethods);
        }

        // Builds one chip per parsed method, each holding a reference back to this fragment.
        // Titles come from parsedMethods rather than methodList, which is why chip i matches
        // methodList entry i + 1.
        for (int i = 0; parsedMethods != null && i < parsedMethods.size(); i++) {
            methodItem = new TopUpMethodItem(getContext(), this);
            methodItem.setTitle(((ProductDetail) parsedMethods.get(i)).getName());
            methodContainer.addView(methodItem.getView());
        }
        // Product loading sits inside a try, so a failure leaves the product row empty or only
        // partly filled while the rest of the screen still opens.
        try{
            ArrayList parsedProducts = api.getProducts();
            if (parsedProducts != null) {
                productList.addAll(parsedProducts);
            }
            for (int i = 0; i < parsedProducts.size(); i++) {
                productItem = new TopUpProductItem(getContext(), this);
                productItem.setTitle(((ModelCustomProdukDetailProduk) parsedProducts.get(i)).getTitle());
                productContainer.addView(productItem.getView());
            }
        }catch (Exception e){
            Object message = e+"eee";
        }

        // Heading built from the current date, with the month name expanded by
        // IndonesianDateUtils.
        balanceInfo.setText("Saldo anda per " + IndonesianDateUtils.expandMonthName(DateUtils.formatDateSpaced()) + " (Rp)");
        methodAdapter = new MethodAdapter(getActivity(), Layouts.itemSpinnerMethod, methodList);
        methodSpinner.setAdapter(methodAdapter);
        // Restores the method name saved by the last submit. It is matched case-insensitively
        // against methodList and the first match is selected; with no match the spinner stays at
        // position 0.
        if (prefs.getDepositDefault()!=null){
            for (int i = 0; i < methodList.size(); i++) {
                if( ((ProductDetail) methodList.get(i)).getName().equalsIgnoreCase( prefs.getDepositDefault()) ){
                    methodSpinner.setSelection(i);
                    break;
                }
            }
        }
        // Copies the chosen entry into the selection state. selectedCode takes the entry's
        // category and selectedStatus takes its code. If anything throws, selectedMethod becomes
        // "-" while the other fields keep whatever was already assigned.
        methodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    // Resets the padding of the spinner item layout, found through the root view
                    // of the selected row.
                    view.getRootView().findViewById(Ids.layoutSpinnerItem).setPadding(0, 0, 0, 0);
                    selectedMethod = ((ProductDetail) methodList.get(position)).getName();
                    selectedCode = ((ProductDetail) methodList.get(position)).getCategory();
                    maxDeposit = ((ProductDetail) methodList.get(position)).getMaxAmount();
                    minDeposit = ((ProductDetail) methodList.get(position)).getMinAmount();
                    selectedStatus = ((ProductDetail) methodList.get(position)).getCode();


                    if (selectedMethod.equalsIgnoreCase("Metode Topup Saldo")) {
                        selectedMethod = "-";
                        return;
                    }
                    // Only TRANSFER_BANK shows the bank panel here, and QRIS then forces it
                    // visible before returning.
                    if (selectedCode.equalsIgnoreCase("TRANSFER_BANK")) {
                        bankLayout.setVisibility(View.VISIBLE);
                    } else {
                        bankLayout.setVisibility(View.GONE);
                    }
                    if (selectedMethod.equalsIgnoreCase("QRIS")) {
                        bankLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    selectedMethod = "-";
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        amountInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Worked example: typing "1234567" strips to 1234567 and is rewritten as "1,234,567"
            // under comma grouping, with the cursor moved to the end. Empty text makes parseDouble
            // throw, so only the catch runs and the field stays empty.
            public void afterTextChanged(Editable editable) {
                try {
                    // Detach while reformatting to avoid re-entering this watcher
                    amountInput.removeTextChangedListener(this);
                    String amountText = amountInput.getText().toString().replace(".", "").replace(",", "");
                    double rawVal = Double.parseDouble(amountText);
                    DecimalFormat formatter = (amountText == null || amountText.equals(""))
                            ? null : new DecimalFormat("#,###");

                    if (!amountText.equals("")) {
                        amountInput.setText(formatter.format(rawVal));
                    }
                    amountInput.setSelection(amountInput.getText().toString().length());
                    // Clears the chosen product when the regrouped text differs from the product's
                    // amount. For example, if the product set "50,000" and the user edits it to
                    // "55,000", clearSelection runs on productItem.
                    if (formattedAmount != null && !formattedAmount.equals(formatter.format(rawVal))) {
                        productItem.clearSelection();
                    }
                    amountInput.addTextChangedListener(this);
                } catch (Exception e) {
                    // Reattaching in the catch keeps later edits formatted after a parse failure.
                    amountInput.addTextChangedListener(this);
                }
            }
        });
        // Read once when the view is created, so a change to the session maximum takes effect only
        // after the view is built again.
        final int finalMaxTopup = prefs.getMaxDeposit();
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // Counts the displayed characters, separators included. "500" gets the
                    // not-available alert, "1,000" passes, and empty text gets the enter-amount
                    // alert.
                    if (amountInput.getText().toString().length() > 3) {
                        // The amount is parsed as an int. A value above Integer.MAX_VALUE throws
                        // NumberFormatException into the outer catch, which shows the generic
                        // fill-in-correctly alert.
                        int amount = Integer.parseInt(ThousandSeparatorWatcher.stripSeparators(amountInput.getText().toString()));
                        if (selectedCode == null) {
                            showAlert("Pilih metode topup saldo");
                            return;
                        }
                        // QRIS is matched on the method name before any code is checked, and this
                        // branch returns at its end, so it never reaches the line that saves the
                        // default method.
                        if (selectedMethod.equalsIgnoreCase("QRIS")) {
                            String pin = pinInput.getText().toString();
                            double topupAmount;
                            int topup;
                            topupAmount = Double.parseDouble(ThousandSeparatorWatcher.stripSeparators(amountInput.getText().toString()));
                            // Amounts must be whole thousands: 50500 % 1000 leaves 500 and is
                            // rejected, while 50000 leaves 0 and passes.
                            if (topupAmount % 1000.0 != 0.0) {
                                showAlert("Nominal harus kelipatan 1.000");
                                return;
                            }
                            topup = (int) topupAmount;
                            String formattedTopup = ThousandSeparatorWatcher.stripSeparators(String.valueOf(topup));
                            String phone = prefs.getHp();
                            try{
                                // In this branch the 250000 check runs before the PIN check, so a
                                // small amount is reported even when the PIN is empty.
                                if (requiresMinimum) {
                                    if (topup < 250000) {
                                        showAlert("Minimal deposit Rp 250.000");
                                        return;
                                    }
                                }

                                if (pin.length() > 0 && formattedTopup.length() > 0) {
                                    // The amount is stored before the minimum and maximum checks,
                                    // so it stays stored even when the amount is then rejected.
                                    prefs.setKodeUnikTiket(formattedTopup);
                                    if (topup < minDeposit) {
                                        showAlert("Minimal deposit " + CurrencyFormatter.formatRupiah(String.valueOf(minDeposit)));
                                        return;
                                    } else if (topup <= finalMaxTopup) {
                                        // Worked example: with selectedCode "K", phone "H", amount
                                        // 50000 and a stored count of 2, pendingCount is 3. The
                                        // saved ticket is "K.H.50000" and the message sent is
                                        // "3.K.H.50000." followed by the PIN.
                                        int pendingCount = countPending(selectedCode) + 1;
                                        String ticket = selectedCode + "." + phone + "." + formattedTopup;
                                        // The sent message carries the pending counter, the saved ticket does not
                                        String numberedTicket = ticket;
                                        if (pendingCount > 0) {
                                            numberedTicket = pendingCount + "." + ticket;
                                        }
                                        api.saveTicket(ticket, formattedTopup, selectedMethod, " " + selectedMethod);
                                        String message = numberedTicket + "." + pin;
                                        new StringBuilder().append("onClick: ").append(message);
                                        api.launchKirim(message);
                                        return;
                                    } else {
                                        showAlert("Batas maksimal deposit adalah " + CurrencyFormatter.formatRupiah(String.valueOf(finalMaxTopup)) + ".\nHubungi cs kami untuk info lebih lanjut");
                                        return;
                                    }

                                } else if (pin.length() < 1) {
                                    showAlert("Masukkan pin transaksi anda");
                                    return;
                                } else {
                                    showAlert("Mohon data dilengkapi");
                                    return;
                                }
                            }catch (Exception e){
                                showAlert("Mohon Data Diisi Dengan Benar");
                            }
                            return;
                        } else if (selectedCode.equalsIgnoreCase("ALFAMART")) {
                            if (amount < minDeposit) {
                                showAlert("Minimal deposit " + CurrencyFormatter.formatRupiah(String.valueOf(minDeposit)));
                            } else if (amount <= finalMaxTopup) {
                                if (requiresMinimum) {
                                    if (amount < 250000) {
                                        showAlert("Minimal deposit Rp 250.000");
                                        return;
                                    }
                                }
                                // Passes the text exactly as typed, with separators, unlike the
                                // QRIS branch, which works with plain digits.
                                api.topupAlfamart(amountInput.getText().toString());
                            } else {
                                showAlert("Batas maksimal deposit adalah " + CurrencyFormatter.formatRupiah(String.valueOf(finalMaxTopup)) + ".\nHubungi cs kami untuk info lebih lanjut");
                            }
                        } else if (selectedCode.equalsIgnoreCase("VIRTUAL_ACCOUNT")) {
                            if (amount < minDeposit) {
                                showAlert("Minimal deposit " + CurrencyFormatter.formatRupiah(String.valueOf(minDeposit)));
                            } else if (amount <= finalMaxTopup) {
                                // The ticket is "VAX", then the uppercased getAcUpper value, then
                                // "X" and a compact date-time to the second. It is built before
                                // the 250000 check but used only if that check passes.
                                String ticket = "VAX" + prefs.getAcUpper().toUpperCase() + "X" + DateUtils.formatCompactDateTimeSeconds();
                                if (requiresMinimum) {
                                    if (amount < 250000) {
                                        showAlert("Minimal deposit Rp 250.000");
                                        return;
                                    }
                                }
                                api.topupVirtualAccount(amountInput.getText().toString(), ticket);
                            } else {
                                showAlert("Batas maksimal deposit adalah " + CurrencyFormatter.formatRupiah(String.valueOf(finalMaxTopup)) + ".\nHubungi cs kami untuk info lebih lanjut");
                            }
                        } else if (selectedCode.equalsIgnoreCase("INDOMARET")) {
                            if (amount < minDeposit) {
                                showAlert("Minimal deposit " + CurrencyFormatter.formatRupiah(String.valueOf(minDeposit)));
                            } else if (amount <= finalMaxTopup) {
                                if (requiresMinimum) {
                                    if (amount < 250000) {
                                        showAlert("Minimal deposit Rp 250.000");
                                        return;
                                    }
                                }
                                api.topupStore(amountInput.getText().toString(), "INDOMARET");
                            } else {
                                showAlert("Batas maksimal deposit adalah " + CurrencyFormatter.formatRupiah(String.valueOf(finalMaxTopup)) + ".\nHubungi cs kami untuk info lebih lanjut");
                            }
                        } else if (selectedCode.equalsIgnoreCase("TRANSFER_BANK")) {
                            // Worked example: "250.000" strips to "250000", so the keyword is
                            // "Tiket.250000" and the message sent is "Tiket.250000." followed by
                            // the PIN. The ticket is saved with the amount as typed, separators
                            // included.
                            String pin = pinInput.getText().toString();
                            String amountText = amountInput.getText().toString();
                            String clean = ThousandSeparatorWatcher.stripSeparators(amountText);
                            String keyword = "Tiket." + clean;
                            try {
                                // Uses the int parsed at the top of the handler, and runs before
                                // the PIN check.
                                if (requiresMinimum) {
                                    if (amount < 250000) {
                                        showAlert("Minimal deposit Rp 250.000");
                                        return;
                                    }
                                }

                                if (pin.length() > 0 && clean.length() > 0) {
                                    prefs.setKodeUnikTiket(clean);
                                    if (amount < minDeposit) {
                                        showAlert("Minimal deposit " + CurrencyFormatter.formatRupiah(String.valueOf(minDeposit)));
                                    } else if (amount <= finalMaxTopup) {
                                        api.launchKirim(keyword + "." + pin);
                                        // The ticket is saved only when the request is sent.
                                        api.saveTicket(keyword, amountText, ticketTransferType, "");
                                    } else {
                                        showAlert("Batas maksimal deposit adalah " + CurrencyFormatter.formatRupiah(String.valueOf(finalMaxTopup)) + ".\nHubungi cs kami untuk info lebih lanjut");
                                    }
                                } else if (pin.length() < 1) {
                                    showAlert("Masukkan pin transaksi anda");
                                } else {
                                    showAlert("Mohon data dilengkapi");
                                }
                            } catch (Exception e) {
                                showAlert("Mohon Data Diisi Dengan Benar");
                            }
                        } else {
                            // Reached by any selectedCode that matches no branch, including the
                            // placeholder "-".
                            showAlert("Pilih metode topup saldo");
                        }
                        // Runs after each non-QRIS branch, including the ones that showed an
                        // alert, so onCreateView will restore this name next time.
                        prefs.setDefaultDeposit(selectedMethod);
                        return;
                    } else if (amountInput.getText().toString().length() <= 3 && amountInput.getText().toString().length() > 0) {
                        showAlert("Nominal tidak tersedia");
                        return;
                    } else {
                        showAlert("Masukkan nominal top up saldo");
                    }
                } catch (Exception e) {
                    new StringBuilder().append(e).append("!");
                    showAlert("Mohon Data Diisi Dengan Benar");
                }
            }
        });
        // Sets up the PIN field before the switch listener is attached, so setChecked(true) here
        // does not trigger the listener's save or clear logic. A null stored value first sets the
        // status flag to true. The field is filled and locked only when isEnipAplikasi is false
        // and a stored value exists; otherwise, and on any exception, it is emptied and the switch
        // is turned on.
        try {
            if (prefs.getEnip() == null) {
                prefs.setEnipStatus(true);
            }

            if (!prefs.isEnipAplikasi()&&prefs.getEnip() != null) {
                pinInput.setEnabled(false);
                pinInput.setFocusable(false);
                pinInput.setText(prefs.getEnip());
                pinInput.setVisibility(View.VISIBLE);
            } else {
                pinInput.setText("");
                pinInput.setVisibility(View.VISIBLE);
                pinSwitch.setChecked(true);
            }
        } catch (Exception e) {
            pinInput.setText("");
            pinInput.setVisibility(View.VISIBLE);
            pinSwitch.setChecked(true);
        }
        // Acts only when the field holds at least three characters. Turning the switch on unlocks
        // and empties the field, clears the stored value and sets the flag to true. Turning it off
        // locks the field, shows an info dialog, sets the flag to false and stores the typed text.
        pinSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (pinInput.getText().toString().length() > 2) {
                    if (isChecked) {
                        pinInput.setClickable(true);
                        pinInput.setFocusableInTouchMode(true);
                        pinInput.setEnabled(true);
                        pinInput.setFocusable(true);
                        pinInput.setVisibility(View.VISIBLE);
                        pinInput.setText("");
                        prefs.setEnipStatus(true);
                        prefs.saveEnip("");
                        pinSwitch.setEnabled(true);
                        return;
                    }

                    // Switch turned off: keep the entered PIN saved for later top ups
                    pinInput.setEnabled(false);
                    pinInput.setFocusable(false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(TopUpFragment.this.getResources().getString(Strings.pinSavedInfo));
                    builder.setNegativeButton("TUTUP", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(true);
                    AlertDialog alert = builder.show();
                    pinInput.setVisibility(View.VISIBLE);
                    prefs.setEnipStatus(false);
                    prefs.saveEnip(pinInput.getText().toString());
                    pinInput.setText(pinInput.getText().toString());
                    return;
                }
                // A shorter text shows an info dialog and forces the switch back on. That call
                // runs this listener again with the same short text.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(TopUpFragment.this.getResources().getString(Strings.pinTooShortInfo));
                builder.setNegativeButton("TUTUP", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(true);
                AlertDialog alert = builder.show();
                pinSwitch.setChecked(true);
            }

        });
        return root;
    }

    /**
     * Clears the selection, so submit stops at the choose-method alert until a method is picked
     * again. The bank panel is left visible.
     */
    void resetSelection() {
        this.selectedMethod = null;
        this.selectedCode = null;
        this.selectedStatus = null;
        bankLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Dismisses the progress dialog so it is not left attached to the window after the fragment is
     * destroyed.
     */
    public void onDestroy() {
        super.onDestroy();
        dismissProgress();
    }
}
