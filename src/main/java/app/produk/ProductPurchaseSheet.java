/*
 * Records each paid purchase through DatabaseHelper and passes the request map, the chosen method
 * JSON and the PIN-filled template to ValidasiTransaksi. onViewCreated must create the session and
 * database helpers before bindViews, which reads the session to set up the PIN field, its switch
 * and the payment-method row, fills the labels and detail list and wires the buttons.
 * selectedPaymentJson decides what pay does: null sends the user to PaymentMethodSheet, whose
 * choice comes back through onMethodSelected and sets it. The switch writes the stored PIN and its
 * status flag back to UserSessionHelper.
 */
package app.produk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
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
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.jalravo.transaksi.data.DataMetodePembayaran;
import com.jalravo.transaksi.main.ValidasiTransaksi;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.UserSessionHelper;

import app.database.DatabaseHelper;
import app.listener.PaymentMethodListener;
import app.payment2.PaymentMethodSheet;
import app.resources2.LayoutIds;
import app.resources2.ResourceIds;
import app.resources2.StringIds;
import app.resources2.StyleIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import kotlin.text.StringsKt;

/**
 * Bottom sheet that takes the transaction PIN and an optional payment method for one product. Its
 * pay button either opens the method picker or records the purchase and opens the validation
 * screen. A method chosen in the picker comes back through onMethodSelected.
 */
public final class ProductPurchaseSheet extends BottomSheetDialogFragment implements PaymentMethodListener {
    private final String title;
    private final String productName;
    private final String description;
    /**
     * Request template whose [pin] marker onPayClick replaces with the entered PIN.
     */
    private String template;
    private String destination;
    private final String price;
    private final String productCode;
    private final String points;
    /**
     * Items handed to DetailAdapter for the detail_list view.
     */
    private final ArrayList details;
    private UserSessionHelper sessionStore;
    /**
     * Created in onViewCreated; when it is null, sendTransaction stores nothing.
     */
    private DatabaseHelper transactionSender;
    private DetailAdapter methodAdapter;
    /**
     * JSON of the chosen payment method; null means none is chosen, which makes onPayClick open
     * PaymentMethodSheet instead of finishing. onMethodClick resets it to force a new choice.
     */
    private String selectedPaymentJson;
    /**
     * One map is shared with PaymentMethodSheet and sent to the validation screen. Keys written by
     * onPayClick and onMethodSelected build up across clicks and are never removed.
     */
    private HashMap purchaseData;
    private RecyclerView methodList;

    private TextView descriptionView;
    private EditText pinField;
    private Button cancelButton;
    private Button submitButton;
    private ImageView closeIcon;

    private TextView destinationView;
    private TextView titleView;
    private TextView pointsView;
    private TextView productCodeView;
    private ImageView paymentIcon;
    private TextView paymentName;

    public ProductPurchaseSheet(String
                          title,
                          String productName,
                          String description,
                          String template,
                          String destination,
                          String price,
                          String productCode,
                          String points, ArrayList details) {
        this.title = title;
        this.productName = productName;
        this.description = description;
        this.template = template;
        this.destination = destination;
        this.price = price;
        this.productCode = productCode;
        this.points = points;
        this.details = details;
        this.purchaseData = new HashMap();
    }

    public ProductPurchaseSheet() {
        // All fields are null; onViewCreated sees the null productCode and dismisses.
        this(null, null, null, null, null, null, null, null, null);
    }

    private final void showConfirmSheet() {
        DialogFragment sheet = new PaymentMethodSheet(this.purchaseData, this);
        // Not cancelable, so back presses and outside taps do not close it.
        sheet.setCancelable(false);

        FragmentActivity activity = getActivity();
        Objects.requireNonNull(activity);
        sheet.show(activity.getSupportFragmentManager(), "bottomSheatGlobal");
    }

    private static final void onMethodClick(ProductPurchaseSheet sheet, View view) {
        // With a product code, clearing the selection and clicking pay reopens the method picker,
        // provided a PIN has been entered; otherwise onPayClick only shows its PIN toast.
        if (sheet.productCode.length() > 0) {
            sheet.selectedPaymentJson = null;

            View button = sheet.submitButton;
            if (button != null) {
                button.callOnClick();
            }
        }
    }

    private static final void onCloseClick(ProductPurchaseSheet sheet, View view) {
        sheet.dismiss();
    }

    private static final void onCancelClick(ProductPurchaseSheet sheet, View view) {
        sheet.dismiss();
    }

    private static final void onPayClick(ProductPurchaseSheet sheet, View view) {
        EditText field = sheet.pinField;
        CharSequence cs = field != null ? field.getText() : null;
        if (cs == null) cs = "";


        // An empty or missing field shows a centered toast and records nothing.
        if ((cs.length() > 0 ? 1 : 0) != 0) {
            // Each click overwrites these keys, so the map holds the latest PIN and product
            // details.
            sheet.purchaseData.put("tujuan", sheet.destination);
            sheet.purchaseData.put("pin", cs.toString());
            sheet.purchaseData.put("kode_produk", sheet.productCode);
            // productName "A" and description "B" give "A (B)".
            sheet.purchaseData.put("nama_produk", sheet.productName + " (" + sheet.description + ")");
            sheet.purchaseData.put("total_harga", sheet.price);

            // With no method chosen, only the picker opens and nothing is stored or started here.
            if (sheet.selectedPaymentJson == null) {
                sheet.showConfirmSheet();
                return;
            }

            // [pin] is matched ignoring case; template "ABC.[PIN]" with PIN "1234" gives
            // "ABC.1234".
            String formatted = StringsKt.replace(sheet.template, "[pin]", cs.toString(), true);
            // The raw template, not the PIN-filled one, is stored, and only the title's first line
            // is kept: a two-line title is stored as its first line.
            sheet.sendTransaction(sheet.template, sheet.destination, (String) StringsKt.split(sheet.title, new String[]{"\n"}, false, 0).get(0), sheet.description);
            // The record is written before the validation screen opens, whatever that screen later
            // does.
            sheet.openValidation(formatted, sheet.price);
        } else {
            Toast toast = Toast.makeText(sheet.getContext(), "Isi pin transaksi", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    private final void openValidation(String formatted, String amount) {
        Intent intent = new Intent(getContext(), ValidasiTransaksi.class);
        // HashMap is Serializable, so the whole request map travels as one extra.
        intent.putExtra("hasmap_kirim", purchaseData);
        intent.putExtra("data_metode_pembayaran", this.selectedPaymentJson);
        intent.putExtra("formats", formatted);
        intent.putExtra("nominal", amount);
        intent.putExtra("hutang_status", "0");

        Context context = this.getContext();
        // Without a context nothing is started, although the record has already been stored.
        if (context != null) {
            context.startActivity(intent);
        }

    }

    private final void sendTransaction(String template, String destination, String title, String description) {
        String dateText = DateUtils.formatDateSpaced();

        DatabaseHelper helper = this.transactionSender;
        if (helper != null) {
            // ".[PIN]" is removed case-sensitively, so "ABC.[PIN]" is stored as "ABC"; the price
            // gets an "Rp. " prefix and productName fills two columns.
            helper.insertTransaction(this.productName, StringsKt.replace(template, ".[PIN]", "", false), destination, title, dateText, "Rp. " + this.price, this.productName, "Produk Dinamis", "!favorit, !proses");
        }
    }

    /**
     * Accessor the switch listener in bindViews uses to read the current session helper.
     */
    public final UserSessionHelper getSessionStore() {
        return sessionStore;
    }

    /**
     * Accessor the switch listener uses to reach the PIN field.
     */
    public final EditText getPinField() {
        return pinField;
    }

    public final void bindViews(View view) {
        destinationView = (TextView) view.findViewById(ResourceIds.destination);
        titleView = (TextView) view.findViewById(ResourceIds.title);
        descriptionView = (TextView) view.findViewById(ResourceIds.description);
        pointsView = (TextView) view.findViewById(ResourceIds.points);
        productCodeView = (TextView) view.findViewById(ResourceIds.product_code);
        methodList = (RecyclerView) view.findViewById(ResourceIds.detail_list);
        pinField =  (EditText) view.findViewById(ResourceIds.pin);
        cancelButton =  (Button) view.findViewById(ResourceIds.cancel_button);
        submitButton =  (Button) view.findViewById(ResourceIds.submit_button);
        closeIcon = (ImageView) view.findViewById(ResourceIds.close_button);

        View switchView = view.findViewById(ResourceIds.mySwitch);
        SwitchCompat mySwitch = (SwitchCompat) switchView;

        // A stored PIN is shown locked in the field; otherwise the field starts empty and editable
        try {
            UserSessionHelper session = sessionStore;
            // A missing stored PIN first sets the status flag to true.
            if ((session != null ? session.getEnip() : null) == null) {
                UserSessionHelper session2 = sessionStore;
                if (session2 != null) {
                    session2.setEnipStatus(true);
                }
            }
            UserSessionHelper session3 = sessionStore;
            // This flag takes precedence over a stored PIN: the field is emptied and the switch
            // turned on.
            if (session3 != null && session3.isEnipAplikasi()) {
                TextView et =this.pinField;
                if (et != null) {
                    et.setText("");
                }
                View tv = this.pinField;
                if (tv != null) {
                    tv.setVisibility(View.VISIBLE);
                }
                mySwitch.setChecked(true);
            } else {
                UserSessionHelper session4 = sessionStore;
                // In this branch the switch is left at its layout state.
                if (session4 != null && session4.getEnip()!=null) {
                    View pinView = this.pinField;
                    if (pinView != null) {
                        pinView.setEnabled(false);
                        pinView.setFocusable(false);

                    }
                    TextView et =this.pinField;
                    if (et != null) {

                        UserSessionHelper session5 = sessionStore;
                        String enip = session5 != null ? session5.getEnip() : null;
                        et.setText(enip);
                    }
                    View tv = this.pinField;
                    if (tv != null) {
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    TextView et =this.pinField;
                    if (et != null) {
                        et.setText("");
                    }
                    View tv = this.pinField;
                    if (tv != null) {
                        tv.setVisibility(View.VISIBLE);
                    }
                    mySwitch.setChecked(true);
                }
            }
        } catch (Exception e) {
            // Any exception while reading the session falls back to an empty field with the switch
            // on.
            TextView et =this.pinField;
            if (et != null) {
                et.setText("");
            }
            View tv = this.pinField;
            if (tv != null) {
                tv.setVisibility(View.VISIBLE);
            }
            mySwitch.setChecked(true);
        }

        // Attached after the setChecked calls above, so setting the starting state fires no
        // callback.
        mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            private final void showResultDialog(String status) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ProductPurchaseSheet.this.getContext());
                Resources resources;
                int messageId;

                // Compared ignoring case; any other status picks the failure message.
                if (StringsKt.equals(status, "on", true)) {
                    resources = ProductPurchaseSheet.this.getResources();
                    messageId = StringIds.enip_on_message;
                } else {
                    resources = ProductPurchaseSheet.this.getResources();
                    messageId = StringIds.enip_failed_message;
                }

                builder.setMessage(resources.getString(messageId));
                builder.setNegativeButton("TUTUP", (dialog, which) -> {
                    dialog.dismiss();
                });

                builder.setCancelable(true);
                builder.show();
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The toggle takes effect only when the field holds more than two characters:
                // "123" passes, "12" shows the failure dialog.
                if (String.valueOf(ProductPurchaseSheet.this.getPinField() != null ? ProductPurchaseSheet.this.getPinField().getText() : null).length() > 2) {
                    // Switching on unlocks and clears the field, sets the status flag to true and
                    // saves an empty stored PIN.
                    if (isChecked) {
                        View edit = ProductPurchaseSheet.this.getPinField();
                        if (edit != null) {
                            edit.setClickable(true);
                        }
                        View edit2 = ProductPurchaseSheet.this.getPinField();
                        if (edit2 != null) {
                            edit2.setFocusableInTouchMode(true);
                        }
                        View edit3 = ProductPurchaseSheet.this.getPinField();
                        if (edit3 != null) {
                            edit3.setEnabled(true);
                        }
                        View edit4 = ProductPurchaseSheet.this.getPinField();
                        if (edit4 != null) {
                            edit4.setFocusable(true);
                        }

                        View tv = ProductPurchaseSheet.this.getPinField();
                        if (tv != null) {
                            tv.setVisibility(View.VISIBLE);
                        }
                        TextView et = ProductPurchaseSheet.this.getPinField();
                        if (et != null) {
                            et.setText("");
                        }
                        UserSessionHelper session3 = ProductPurchaseSheet.this.getSessionStore();
                        if (session3 != null) {
                            session3.setEnipStatus(true);
                        }
                        UserSessionHelper session4 = ProductPurchaseSheet.this.getSessionStore();
                        if (session4 != null) {
                            session4.saveEnip("");
                        }
                        mySwitch.setEnabled(true);
                    } else {
                        // Switching off locks the field, sets the status flag to false and saves
                        // the field's current text as the stored PIN.
                        View edit = ProductPurchaseSheet.this.getPinField();
                        if (edit != null) {
                            edit.setEnabled(false);
                        }
                        View edit2 = ProductPurchaseSheet.this.getPinField();
                        if (edit2 != null) {
                            edit2.setFocusable(false);
                        }
                        showResultDialog("on");
                        View tv = ProductPurchaseSheet.this.getPinField();
                        if (tv != null) {
                            tv.setVisibility(View.VISIBLE);
                        }

                        UserSessionHelper session3 = ProductPurchaseSheet.this.getSessionStore();
                        if (session3 != null) {
                            session3.setEnipStatus(false);
                        }
                        UserSessionHelper session4 = ProductPurchaseSheet.this.getSessionStore();
                        if (session4 != null) {
                            EditText pin = ProductPurchaseSheet.this.getPinField();
                            session4.saveEnip(String.valueOf(pin != null ? pin.getText() : null));
                        }
                        TextView et = ProductPurchaseSheet.this.getPinField();
                        if (et != null) {
                            et.setText(String.valueOf(ProductPurchaseSheet.this.getPinField() != null ? ProductPurchaseSheet.this.getPinField().getText() : null));
                        }
                    }
                } else {
                    showResultDialog("gagal");
                    // Turning the switch back on undoes a turn-off attempt; that change calls this
                    // method again with isChecked true.
                    mySwitch.setChecked(true);
                }
            }
        });

        View methodLayoutView = view.findViewById(ResourceIds.layout_metode_pembayaran);
        View methodLayout = (LinearLayout) methodLayoutView;

        View pickerView = view.findViewById(ResourceIds.pilih_metode_pembayaran);
        View pickerLayout = (RelativeLayout) pickerView;

        this.paymentIcon = (ImageView) view.findViewById(ResourceIds.payment_icon);
        this.paymentName = (TextView) view.findViewById(ResourceIds.payment_name);



        UserSessionHelper session = sessionStore;
        // A method saved in the session is applied at once, so pay can go straight to validation
        // without opening the picker.
        if (session != null && session.isPilihMetodePembayaran()) {
            UserSessionHelper session2 = sessionStore;
            String methodJson = session2 != null ? session2.getMetodePembayaranJson() : null;
            if (methodJson != null) {
                onMethodSelected(methodJson);
            }
            methodLayout.setVisibility(View.VISIBLE);
            pickerLayout.setOnClickListener((v) -> {
                onMethodClick(ProductPurchaseSheet.this, v);
            });
        } else {
            methodLayout.setVisibility(View.GONE);
        }

        // An empty value hides the points label instead of showing blank text.
        if (this.points.length() > 0) {
            TextView tv = this.pointsView;
            if (tv != null) {
                tv.setText(this.points);
            }
        } else {
            View tv = this.pointsView;
            if (tv != null) {
                tv.setVisibility(View.GONE);
            }
        }

        if (this.productCode.length() > 0) {
            TextView tv = this.productCodeView;
            if (tv != null) {
                // Code "ABC" is shown as "[ABC]".
                tv.setText("[" + this.productCode + "]");
            }
        } else {
            View tv = this.productCodeView;
            if (tv != null) {
                tv.setVisibility(View.GONE);
            }
        }

        TextView tv = this.destinationView;
        if (tv != null) {
            tv.setText(this.destination);
        }

        TextView tv2 = this.titleView;
        if (tv2 != null) {
            tv2.setText(this.title);
        }

        TextView tv3 = this.descriptionView;
        if (tv3 != null) {
            tv3.setText(this.description);
        }
        // An empty description keeps the view but shrinks it to 10 pixels high instead of hiding
        // it.
        boolean hasDescription = this.description.length() > 0;
        if (hasDescription) {
            TextView tv4 = this.descriptionView;
            if (tv4 != null) {
                tv4.setVisibility(View.VISIBLE);
            }
        } else {
            TextView tv5 = this.descriptionView;
            if (tv5 != null) {
                tv5.setHeight(10);
            }
        }
        View close = this.closeIcon;
        if (close != null) {
            close.setOnClickListener((v) -> {
                onCloseClick(ProductPurchaseSheet.this, v);
            });
        }
        View cancel = this.cancelButton;
        if (cancel != null) {
            cancel.setOnClickListener((v) -> {
                onCancelClick(ProductPurchaseSheet.this, v);
            });
        }

        // DetailAdapter is only built when a context exists; without one the list gets a null
        // adapter and setData is skipped.
        DetailAdapter adapter = null;
        Context context = this.getContext();
        if (context != null) {
            adapter = new DetailAdapter(context);
        }
        this.methodAdapter = adapter;
        RecyclerView recyclerView = this.methodList;
        if (recyclerView != null) {
            recyclerView.setAdapter(this.methodAdapter);
        }
        DetailAdapter adapter2 = this.methodAdapter;
        if (adapter2 != null) {
            adapter2.setData(this.details);
        }

        // Pay is wired last, after the PIN and method state above have been set.
        View button = this.submitButton;
        if (button != null) {
            button.setOnClickListener((v) -> {
                onPayClick(ProductPurchaseSheet.this, v);
            });
        }

    }

    @Override
    public void onMethodSelected(String data) {
        // A null result is ignored and any earlier choice stays in place.
        if (data != null) {
            Gson gson = new Gson();

            this.selectedPaymentJson = data;
            DataMetodePembayaran payment = gson.fromJson(data, DataMetodePembayaran.class);
            // Fields are read by position from the parsed DataMetodePembayaran: the first is the
            // code, the second the icon URL and the fifth the display name.
            String paymentCode = payment.component1();
            String iconUrl = payment.component2();
            String name = payment.component5();

            TextView tv = this.paymentName;
            if (tv != null) {
                tv.setText(name);
            }

            // The code goes into the shared map so that the validation screen receives it.
            this.purchaseData.put("kode_pembyaran", paymentCode);

            ImageView iconView = this.paymentIcon;
            if (iconView != null) {
                // Glide ties this load to the fragment's lifecycle.
                Glide.with(this).load(iconUrl).into(iconView);
            }
        }

    }

    @Override
    public int getTheme() {
        return StyleIds.BottomSheetTheme;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.product_purchase_sheet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A sheet re-created by the system has no product data, so it is closed.
        if (this.productCode == null) {
            dismiss();
            return;
        }
        // Both helpers must exist before bindViews reads sessionStore; with a null session the
        // method row is hidden and the PIN field starts empty.
        this.sessionStore = new UserSessionHelper(getActivity());
        this.transactionSender = new DatabaseHelper(getActivity());
        this.bindViews(view);
    }

}
