/*
 * Bottom sheet that collects a transaction PIN and shows the product, destination, detail and
 * price. On confirm it either opens a payment method sheet or writes a local history row and
 * starts ValidasiTransaksi with the request data. onViewCreated creates the session helper, binds
 * the views and wires the listeners, in that order. The requestParams map is shared with
 * PaymentMethodSheet, which gets this sheet as its PaymentMethodListener. onMethodSelected records
 * the chosen method's JSON and payment code, and a switch chooses between typing the PIN each time
 * and keeping it stored in the session.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.jalravo.transaksi.data.DataMetodePembayaran;
import com.jalravo.transaksi.main.ValidasiTransaksi;
import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.UserSessionHelper;

import app.database.DatabaseHelper;
import app.listener.PaymentMethodListener;
import app.payment2.PaymentMethodSheet;
import app.resources2.LayoutIds;
import app.resources2.ResourceIds;
import app.resources2.StringIds;
import app.resources2.StyleIds;

import java.util.HashMap;

public final class TransactionPinSheet extends BottomSheetDialogFragment implements PaymentMethodListener {
    /**
     * Created in initSession, called from onViewCreated. It is null before that, so bindViews and
     * bindListeners must run afterwards.
     */
    private UserSessionHelper paymentSession;

    private TextView productNameText;

    /**
     * Used as both header values of the history row. onCreate also checks it for null to decide
     * whether saved state must be restored.
     */
    private String groupMenu;
    private String historyData;
    private String productName;
    private String productCode;
    private String destination;
    private String detail;
    /**
     * Price as a string of whole units. bindViews parses it with Integer.parseInt when it is not
     * empty, and sendTransaction stores it with an "Rp. " prefix.
     */
    private String price;
    /**
     * Multiplies the displayed price only: the history row and total_harga both carry the unit
     * price.
     */
    private int quantity;

    /**
     * One map per sheet. The confirm handler and onMethodSelected both write into it, and
     * the same instance goes to PaymentMethodSheet and into the intent. Repeated confirms
     * overwrite the same keys.
     */
    private HashMap requestParams;
    private TextView hintText;
    private TextView titleText;
    private Button confirmButton;
    private Button cancelButton;
    private ImageView closeButton;


    private EditText pinInput;
    private SwitchCompat pinSwitch;

    private TextView detailText;
    private TextView priceText;

    private LinearLayout detailLayout, priceLayout, balanceLayout;
    private RelativeLayout balanceRow;
    private ImageView methodIcon;
    /**
     * JSON of the chosen payment method. Null means none is chosen, which makes confirm open the
     * method sheet whenever the session requires a choice.
     */
    private String selectedMethodJson;
    private TextView methodNameText;
    /**
     * The format sent with the transaction. Confirm appends a dot and the PIN to it, e.g. format
     * "abc" with PIN "1234" gives "abc.1234".
     */
    private String format;

    private TextView destinationText;
    private TextView productCodeText;

    /**
     * The values are kept in fields so onSaveInstanceState can write them out. The map is created
     * here so confirm and onMethodSelected always have one to write into.
     */
    public TransactionPinSheet(
            String groupMenu,
            String stringdatahistori,
            String formatkirim,
            String namaproduk,
            String kodeproduk,
            String tujuanproduk,
            String detail_produk,
            String harga_produk,
            int quantity) {

        this.groupMenu = groupMenu;
        this.historyData = stringdatahistori;
        this.format = formatkirim;
        this.productName = namaproduk;
        this.productCode = kodeproduk;
        this.destination = tujuanproduk;
        this.detail = detail_produk;
        this.price = harga_produk;
        this.quantity= quantity;

        requestParams=new HashMap();
    }

    /**
     * Used when the framework recreates the fragment. The fields stay null until onCreate restores
     * them from saved state.
     */
    public TransactionPinSheet() {
        requestParams=new HashMap();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys written here must match the ones onCreate reads back. Renaming one side alone
        // would lose that value on recreation.
        outState.putString("groupMenu", groupMenu);
        outState.putString("historyData", historyData);
        outState.putString("format", format);
        outState.putString("productName", productName);
        outState.putString("productCode", productCode);
        outState.putString("destination", destination);
        outState.putString("detail", detail);
        outState.putString("price", price);
        outState.putInt("quantity", quantity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Values are restored only when groupMenu is null. A retained instance still holds its
        // constructor values and skips this, while one rebuilt through the no-argument constructor
        // takes them from the bundle.
        if (savedInstanceState != null && groupMenu == null) {
            groupMenu = savedInstanceState.getString("groupMenu");
            historyData = savedInstanceState.getString("historyData");
            format = savedInstanceState.getString("format");
            productName = savedInstanceState.getString("productName");
            productCode = savedInstanceState.getString("productCode");
            destination = savedInstanceState.getString("destination");
            detail = savedInstanceState.getString("detail");
            price = savedInstanceState.getString("price");
            quantity = savedInstanceState.getInt("quantity");
        }
    }


    private void showGlobalSheet(){
        // The shared map and this sheet as listener are handed over, so a method picked there
        // lands in onMethodSelected and in the same requestParams.
        DialogFragment methodSheet = new PaymentMethodSheet(requestParams,TransactionPinSheet.this);

        // Back and outside taps cannot close the method sheet. When the fragment has no activity,
        // nothing is shown at all.
        methodSheet.setCancelable(false);
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
            if (supportFragmentManager != null) {
                methodSheet.show(supportFragmentManager, "bottomSheatGlobal");
            }
        }
    }
    /**
     * Reads paymentSession and the views set by bindViews, so it must run after both initSession
     * and bindViews.
     */
    private void bindListeners() {
        // When the session requires a payment method, the saved method is applied and the balance
        // section is shown. Otherwise that section is hidden.
        boolean pemSaldo = paymentSession != null && paymentSession.isPilihMetodePembayaran();
        if (pemSaldo) {
            // A null saved method is ignored by onMethodSelected, leaving
            // selectedMethodJson as it was.
            onMethodSelected(paymentSession != null ? paymentSession.getMetodePembayaranJson() : null);
            if (balanceLayout != null) {
                balanceLayout.setVisibility(View.VISIBLE);
            }
            if (balanceRow != null) {
                balanceRow.setOnClickListener((View view) -> {
                    // Clearing the method and then clicking confirm sends the user through the
                    // method sheet. Method choice is on in this branch, so confirm stops at
                    // showGlobalSheet.
                    selectedMethodJson = null;
                    if (confirmButton != null) {
                        confirmButton.callOnClick();
                    }
                });
            }
        } else {
            if (balanceLayout != null) {
                balanceLayout.setVisibility(View.GONE);
            }
        }
        if (closeButton != null) {
            closeButton.setOnClickListener((View view) -> dismiss());
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener((View view) -> dismiss());
        }

        if (confirmButton != null) {
            confirmButton.setOnClickListener((View view) -> {
                try {
                    // An empty field gives length 0, which shows the PIN prompt toast in the else
                    // branch instead of building a request.
                    int length = String.valueOf(pinInput != null ? pinInput.getText() : null).length();
                    if (length > 0) {
                        String pin = String.valueOf(pinInput != null ? pinInput.getText() : null);
                        // PIN "1234" and format "abc" give "abc.1234". The same string goes into
                        // the intent's formats extra and into the map's format key.
                        String format_pin= format+"."+pin;
                        Intent intent = new Intent(getContext(), ValidasiTransaksi.class);
                        intent.putExtra("kodetrx", productCode);
                        intent.putExtra("formats", format_pin);
                        // hutang_status "0" and gunakanVoucher false are sent the same way on
                        // every confirm.
                        intent.putExtra("hutang_status", "0");
                        intent.putExtra("gunakanVoucher", false);

                        // The map is filled before the method check so that PaymentMethodSheet,
                        // which holds this same map instance, sees the current values. Repeated
                        // confirms overwrite these keys.
                        requestParams.put("tujuan", destination);
                        requestParams.put("kode_produk", productCode);
                        requestParams.put("total_harga", price);
                        requestParams.put("nama_produk", productName);
                        requestParams.put("format", format_pin);
                        requestParams.put("pin", pin);
                        // Missing method JSON only blocks sending when the session says a method
                        // must be picked. Otherwise the request goes ahead with a null method
                        // extra.
                        boolean dataPayment = selectedMethodJson != null;

                        // No payment method chosen yet: let the user pick one first
                        if (!dataPayment) {
                            UserSessionHelper transactionSession  = paymentSession;
                            boolean pemSaldo2 = transactionSession != null && transactionSession.isPilihMetodePembayaran();
                            if (pemSaldo2) {
                                showGlobalSheet();
                                // Nothing is sent on this path. A later confirm, after
                                // onMethodSelected has set selectedMethodJson, gets past this
                                // check.
                                return;
                            }
                        }

                        // Both the filled map and the method JSON, which may be null, go to
                        // ValidasiTransaksi together.
                        intent.putExtra("hasmap_kirim", requestParams);
                        intent.putExtra("data_metode_pembayaran", selectedMethodJson);

                        // Writes the local history row before the activity starts.
                        sendTransaction(
                                format,
                                destination,
                                productName,
                                detail
                        );

                        // The sheet is not dismissed here, so it stays open under the started
                        // activity.
                        startActivity(intent);

                    } else {
                        Toast.makeText(getContext(), "Masukkan PIN Anda", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any exception during confirm, whether from the history write, the map or
                    // starting the activity, ends in one generic failure toast. The toast is
                    // skipped when the fragment has no context.
                    String events = String.valueOf(e);
                    Context ctx = getContext();
                    if (ctx != null) {
                        Toast.makeText(ctx, "Transaksi gagal", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        // Checked means the PIN is typed each time, and unchecked means the current field text is
        // kept in the session. Both directions first require more than 5 characters in the field.
        if (pinSwitch != null) {
            pinSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String events = String.valueOf(TransactionPinSheet.this.getPinInput()!=null? TransactionPinSheet.this.getPinInput().getText(): null);
                    // A 6-character PIN passes. Five or fewer shows the invalid dialog and sets
                    // the switch back to checked.
                    if (events.length() > 5) {
                         // Unlocks and clears the field, sets the enip status to true and stores
                         // an empty enip, so no PIN stays saved.
                         if (isChecked) {
                            if (TransactionPinSheet.this.getPinInput() != null) {
                                EditText pinInput = TransactionPinSheet.this.getPinInput();
                                pinInput.setClickable(true);
                            }
                             if (TransactionPinSheet.this.getPinInput() != null) {
                                 EditText pinInput = TransactionPinSheet.this.getPinInput();
                                 pinInput.setFocusableInTouchMode(true);
                             }

                            if (TransactionPinSheet.this.getPinInput() != null) {
                                EditText pinInput = TransactionPinSheet.this.getPinInput();
                                pinInput.setEnabled(true);
                            }

                            if (TransactionPinSheet.this.getPinInput() != null) {
                                EditText pinInput = TransactionPinSheet.this.getPinInput();
                                pinInput.setFocusable(true);
                            }

                            if (TransactionPinSheet.this.getPinInput() != null) {
                                EditText pinInput = TransactionPinSheet.this.getPinInput();
                                pinInput.setVisibility(View.VISIBLE);
                            }

                            if (TransactionPinSheet.this.getPinInput() != null) {
                                TextView pinInput = TransactionPinSheet.this.getPinInput();
                                pinInput.setText("");
                            }

                             UserSessionHelper statusSession = TransactionPinSheet.this.getPaymentSession();
                             if (statusSession != null) {
                                 statusSession.setEnipStatus(true);
                             }

                            UserSessionHelper pinSession = TransactionPinSheet.this.getPaymentSession();
                            if (pinSession != null) {
                                pinSession.saveEnip("");
                            }

                            if (TransactionPinSheet.this.getPinSwitch()  != null) {
                                SwitchCompat pinSwitch = TransactionPinSheet.this.getPinSwitch();
                                pinSwitch.setEnabled(true);
                            }


                        } else {

                            // Locks the field, shows the saved message, sets the enip status to
                            // false and saves the field text as enip. The field keeps showing that
                            // text.
                            if (TransactionPinSheet.this.getPinInput() != null) {
                                EditText pinInput = TransactionPinSheet.this.getPinInput();

                                pinInput.setEnabled(false);
                            }

                            if (TransactionPinSheet.this.getPinInput() != null) {
                                EditText pinInput = TransactionPinSheet.this.getPinInput();

                                pinInput.setFocusable(false);
                            }

                            showPinStatusDialog("on");
                            if (TransactionPinSheet.this.getPinInput() != null) {
                                EditText pinInput = TransactionPinSheet.this.getPinInput();
                                pinInput.setVisibility(View.VISIBLE);
                            }

                             UserSessionHelper statusSession = TransactionPinSheet.this.getPaymentSession();
                             if (statusSession != null) {
                                 statusSession.setEnipStatus(false);
                             }

                            UserSessionHelper pinSession = TransactionPinSheet.this.getPaymentSession();
                            if (pinSession != null) {
                                EditText currentInput = TransactionPinSheet.this.getPinInput();
                                pinSession.saveEnip(String.valueOf(currentInput != null ? currentInput.getText() : null));
                            }

                            if (TransactionPinSheet.this.getPinInput()  != null) {
                                EditText pinInput = TransactionPinSheet.this.getPinInput();
                                EditText currentInput = TransactionPinSheet.this.getPinInput();

                                pinInput.setText(String.valueOf(currentInput != null ? currentInput.getText() : null));
                            }
                        }
                    } else {
                        // PIN too short to be saved: keep manual entry on
                        showPinStatusDialog("gagal");
                        // setChecked fires this listener again only when the state actually
                        // changes, so re-checking an already checked switch does nothing more.
                        SwitchCompat switchview = getPinSwitch();
                        if (switchview != null) {
                            switchview.setChecked(true);
                        }
                    }
                }

                // "on", in any case, shows the saved message, and anything else shows the invalid
                // message. Both versions have a single close button.
                private final void showPinStatusDialog(String act) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TransactionPinSheet.this.getContext());
                    builder.setMessage("on".equalsIgnoreCase(act)
                            ? TransactionPinSheet.this.getResources().getString(StringIds.pin_saved_message)
                            : TransactionPinSheet.this.getResources().getString(StringIds.pin_invalid_message))
                            .setNegativeButton("TUTUP", (new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface di, int i) {
                                    di.dismiss();
                                }
                            }))
                            .setCancelable(true)
                            .show();
                }
            });
        }
    }

    /**
     * Must run before bindViews and bindListeners, which both read paymentSession.
     */
    private void initSession() {
        Context context = this.getContext();
        this.paymentSession = new UserSessionHelper(context);
    }

    /**
     * Called with the bare format, without the PIN, as kode. Writes one history row using
     * groupMenu for both header slots and a fixed status string.
     */
    private void sendTransaction(String kode, String target, String title, String message) {
        Context context = this.getContext();
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        databaseHelper.getWritableDatabase();

        String header = groupMenu;
        String timestamp = DateUtils.formatDateSpaced();

        String status = "!favorit, !proses";

        // This local shadows the field, which is why the field is read through this.price. Price
        // 5000 is stored as "Rp. 5000" whatever the quantity.
        String price = "Rp. " + this.price;

        databaseHelper.insertTransaction(
                header, kode, target, title, timestamp, price, message, header, status);
    }

    /**
     * These accessors let the anonymous switch listener read the outer sheet's session and views.
     */
    public final UserSessionHelper getPaymentSession() {
        return this.paymentSession;
    }


    public final SwitchCompat getPinSwitch() {
        return this.pinSwitch;
    }

    public final EditText getPinInput() {
        return this.pinInput;
    }

    /**
     * Binds every view from the inflated sheet and fills in the product texts. The null checks let
     * the layout omit any of these views.
     */
    public final void bindViews(View view){
        this.productNameText = (TextView)view.findViewById(ResourceIds.product_name_text);
        this.destinationText = (TextView)view.findViewById(ResourceIds.destination_text);
        this.productCodeText = (TextView)view.findViewById(ResourceIds.product_code_text);

        if (productNameText != null) {
            TextView textView = this.productNameText;
            textView.setText(productName);
        }

        if (this.destinationText != null) {
            TextView textView = this.destinationText;
            textView.setText(destination);
        }

        if (this.productCodeText != null) {
            TextView textView = this.productCodeText;
            textView.setText(productCode);
        }

        this.titleText = (TextView)view.findViewById(ResourceIds.title_text);
        this.hintText = (TextView)view.findViewById(ResourceIds.hint_text);
        this.confirmButton = (Button)view.findViewById(ResourceIds.confirm_button);
        this.cancelButton = (Button)view.findViewById(ResourceIds.cancel_button);
        this.closeButton = (ImageView)view.findViewById(ResourceIds.close_button);

        this.pinInput = (EditText) view.findViewById(ResourceIds.pin_input);
        this.pinSwitch = (SwitchCompat) view.findViewById(ResourceIds.pin_switch);

        this.detailLayout = (LinearLayout) view.findViewById(ResourceIds.detail_layout);
        this.priceLayout = (LinearLayout) view.findViewById(ResourceIds.price_layout);

        this.detailText = (TextView) view.findViewById(ResourceIds.detail_text);
        this.priceText = (TextView) view.findViewById(ResourceIds.price_text);

        this.balanceLayout = (LinearLayout)view.findViewById(ResourceIds.balance_layout);
        this.balanceRow = (RelativeLayout)view.findViewById(ResourceIds.balance_row);
        this.methodIcon = (ImageView)view.findViewById(ResourceIds.method_icon);
        this.methodNameText = (TextView)view.findViewById(ResourceIds.method_name_text);

        // A stored enip not flagged by isEnipAplikasi is shown locked in the field. Otherwise the
        // field is cleared and the switch is checked for manual entry.
        try {
            String savedEnip = paymentSession != null ? paymentSession.getEnip() : null;
            // With no stored enip, the status is set to true before the branch below is taken.
            if (savedEnip == null) {
                UserSessionHelper session = this.paymentSession;
                if (session != null) {
                    session.setEnipStatus(true);
                }
            }

            boolean enip_aplikasi = paymentSession != null && paymentSession.isEnipAplikasi();

            // A null session makes this line throw NullPointerException, and the catch below then
            // falls back to manual entry.
            if (!enip_aplikasi && paymentSession.getEnip() != null) {
                // Stored PIN: show it but keep it locked
                if (pinInput != null) {
                    pinInput.setEnabled(false);
                }
                if (pinInput != null) {
                    pinInput.setFocusable(false);
                }
                if (pinInput != null) {
                    pinInput.setText(paymentSession.getEnip());
                }
                if (pinInput != null) {
                    pinInput.setVisibility(View.VISIBLE);
                }
            } else {
                // PIN has to be typed in
                if (pinInput != null) {
                    pinInput.setText("");
                }
                if (pinInput != null) {
                    pinInput.setVisibility(View.VISIBLE);
                }
                if (pinSwitch != null) {
                    pinSwitch.setChecked(true);
                }
            }

        } catch (Exception e) {
            if (pinInput != null) pinInput.setText("");
            if (pinInput != null) pinInput.setVisibility(View.VISIBLE);
            if (pinSwitch != null) pinSwitch.setChecked(true);
        }

        // An empty detail or price leaves its row at the visibility the layout gives it.
        if (!"".equals(this.detail)) {
            if (this.detailLayout != null) {
                this.detailLayout.setVisibility(View.VISIBLE);
            }
            if (this.detailText != null) {
                this.detailText.setText(this.detail);
            }
        }

        if (!"".equals(this.price)) {
            if (this.priceLayout != null) {
                this.priceLayout.setVisibility(View.VISIBLE);
            }

            // Price 5000 with quantity 3 shows the formatted 5000, then " x 3 = ", then the
            // formatted 15000. With quantity 1 only the formatted product is shown.
            if (quantity>1) {
                if (this.priceText != null) {
                    this.priceText.setText(CurrencyFormatter.formatRupiah(this.price) + " x "+quantity+" = "+CurrencyFormatter.formatRupiah(String.valueOf(Integer.parseInt(this.price)*quantity)));
                }
            } else {
                if (this.priceText != null) {
                    this.priceText.setText(CurrencyFormatter.formatRupiah(String.valueOf(Integer.parseInt(this.price)*quantity)));
                }
            }
        }
    }
    @Override
    public void onMethodSelected(String jsonMethodPaymentSelected) {
        if (jsonMethodPaymentSelected != null) {
            Gson gson = new Gson();
            this.selectedMethodJson = jsonMethodPaymentSelected;
            DataMetodePembayaran data = gson.fromJson(jsonMethodPaymentSelected, DataMetodePembayaran.class);

            String kode = data.getKode();
            String img = data.getImg();
            String nama = data.getNama();
            String ket = data.getKeterangan();

            // methodNameText is used without a null check. This holds because bindListeners, the
            // first caller, runs after bindViews.
            TextView namePay = this.methodNameText;
            namePay.setText(nama);

            this.requestParams.put("kode_pembyaran", kode);
            Context context = this.getContext();
            if (context != null) {
                RequestBuilder<Drawable> requestBuilder  = Glide.with(context).load(img);
                ImageView icon = this.methodIcon;
                requestBuilder.into(icon);
            }
        }
    }

    @Override
    public int getTheme() {
        return  StyleIds.bottom_sheet_theme;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment attaches the returned view itself.
        return inflater.inflate(LayoutIds.sheet_transaction_pin, container, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps this instance across configuration changes, so the constructor values survive. After
        // process death the no-argument constructor is used and onCreate restores the values.
        this.setRetainInstance(true);
        // The session comes first, then views that read the session, then listeners that read
        // both.
        initSession();
        bindViews(view);
        bindListeners();
    }
}
