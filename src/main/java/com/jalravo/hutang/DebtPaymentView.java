/*
 * Drives a debt ("hutang") section of a screen: it finds its views, opens bottom sheets for
 * choosing or confirming a debt, and shows the data held in the static debtCache. bind must run
 * first, because it sets debtReader, the views and the CartStore. Data comes in through the
 * CartStore debt-data observer, which merges it into debtCache and calls refreshViews.
 * refreshViews reads the total, fee, received amount and customer name through DebtDataReader and
 * fills the views. debtCache and customerData are static, so every instance shares them.
 */
package com.jalravo.hutang;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jalravo.hutang.model.ModelCustData;
import com.jalravo.utils.CurrencyFormatter;

import app.dialog.InfoDialog;
import app.resources2.ResourceIds;
import viewmodel.CartStore;

import java.util.HashMap;

public class DebtPaymentView {

    /**
     * The checkbox path opens HutangBottomSheet only when this and a cached customer id are both
     * non-null.
     */
    static ModelCustData customerData;
    /**
     * Keyed by "pelanggan" for the customer map and by transaction code for each transaction map.
     * It starts empty, but bind sets it to null so that the observer adopts the first delivered
     * map.
     */
    public static HashMap debtCache = new HashMap();
    public TextView totalView;
    public RelativeLayout submitLayout;
    public TextView feeView;
    public RelativeLayout feeRowLayout;
    public RelativeLayout detailLayout;
    String customerId;
    public RelativeLayout confirmLayout;
    public CheckBox hutangCheckBox;
    public String customerName;
    public TextView labelView;
    public EditText nominalInput;
    public TextView hintView;
    public String defaultNominal;
    public EditText amountField;
    public RelativeLayout noteLayout;
    /**
     * Last value reported to the checkbox listener.
     */
    public boolean checked;
    public String transactionCode;
    /**
     * Passed to CustomerDebtSheet: false when opened from the checkbox, true when opened from
     * confirmLayout.
     */
    public boolean manualMode = false;
    /**
     * While true, the checkbox listener returns at once and ignores the change.
     */
    boolean suppressListener = false;

    DebtDataReader debtReader;
    public RelativeLayout resultLayout;
    public RelativeLayout checkLayout;
    public CartStore viewModel;
    public TextView receivedView;
    private Activity activity;
    TextView noteView;
    public String getCustomerId() {
        return customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getTransactionCode() {
        return transactionCode;
    }

    public String getDefaultNominal() {
        return defaultNominal;
    }

    public TextView getLabelView() {
        return labelView;
    }

    public TextView getHintView() {
        return hintView;
    }

    /**
     * Clears the map in place, so every holder of the same reference sees it empty; the null check
     * covers the state right after bind.
     */
    public void clearDebtCache() {
        try {
            if (debtCache != null) debtCache.clear();
        } catch (Exception e) {
            new StringBuilder().append(e).append("!");
        }

    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setDefaultNominal(String defaultNominal) {
        this.defaultNominal = defaultNominal;
    }

    /**
     * Views are looked up in view if it is given, otherwise in dialog, otherwise in activity.
     * activity is cast to ViewModelStoreOwner, LifecycleOwner and FragmentActivity; a failed cast
     * or a missing view is caught, and every wiring step after it is skipped.
     */
    public void bind(Activity activity, EditText debtInput, View view, Dialog dialog) {
        try {
            debtReader = new DebtDataReader();
            this.activity = activity;

            // A null debtInput keeps any earlier nominalInput; with none, the nominal comes from
            // getDefaultNominal.
            if (debtInput != null) this.nominalInput = debtInput;

            // Resetting to null makes the observer's next delivery replace the map instead of
            // merging into old entries.
            debtCache = null;
            // The CartStore is scoped to the activity, so the sheets given this viewModel share
            // the same debt data.
            viewModel = new ViewModelProvider((ViewModelStoreOwner) activity).get(CartStore.class);

            if (view != null) {
                checkLayout = view.findViewById(ResourceIds.check_layout);
                confirmLayout = view.findViewById(ResourceIds.confirm_layout);
                hutangCheckBox = view.findViewById(ResourceIds.hutang_check_box);
                resultLayout = view.findViewById(ResourceIds.result_layout);
                receivedView = view.findViewById(ResourceIds.received_view);
                totalView = view.findViewById(ResourceIds.total_view);
                amountField = view.findViewById(ResourceIds.amount_field);
                detailLayout = view.findViewById(ResourceIds.detail_layout);
                noteLayout = view.findViewById(ResourceIds.note_layout);
                submitLayout = view.findViewById(ResourceIds.submit_layout);
                noteView = view.findViewById(ResourceIds.note_view);
                feeRowLayout = view.findViewById(ResourceIds.fee_row_layout);
                feeView = view.findViewById(ResourceIds.fee_view);
            } else if (dialog != null) {
                checkLayout = dialog.findViewById(ResourceIds.check_layout);
                confirmLayout = dialog.findViewById(ResourceIds.confirm_layout);
                hutangCheckBox = dialog.findViewById(ResourceIds.hutang_check_box);
                resultLayout = dialog.findViewById(ResourceIds.result_layout);
                receivedView = dialog.findViewById(ResourceIds.received_view);
                totalView = dialog.findViewById(ResourceIds.total_view);
                amountField = dialog.findViewById(ResourceIds.amount_field);
                detailLayout = dialog.findViewById(ResourceIds.detail_layout);
                noteLayout = dialog.findViewById(ResourceIds.note_layout);
                submitLayout = dialog.findViewById(ResourceIds.submit_layout);
                noteView = dialog.findViewById(ResourceIds.note_view);
                feeRowLayout = dialog.findViewById(ResourceIds.fee_row_layout);
                feeView = dialog.findViewById(ResourceIds.fee_view);
            } else {
                checkLayout = activity.findViewById(ResourceIds.check_layout);
                confirmLayout = activity.findViewById(ResourceIds.confirm_layout);
                hutangCheckBox = activity.findViewById(ResourceIds.hutang_check_box);
                resultLayout = activity.findViewById(ResourceIds.result_layout);
                receivedView = activity.findViewById(ResourceIds.received_view);
                totalView = activity.findViewById(ResourceIds.total_view);
                amountField = activity.findViewById(ResourceIds.amount_field);
                detailLayout = activity.findViewById(ResourceIds.detail_layout);
                noteLayout = activity.findViewById(ResourceIds.note_layout);
                submitLayout = activity.findViewById(ResourceIds.submit_layout);
                noteView = activity.findViewById(ResourceIds.note_view);
                feeRowLayout = activity.findViewById(ResourceIds.fee_row_layout);
                feeView = activity.findViewById(ResourceIds.fee_view);
            }

            // An empty StateListDrawable replaces the checkbox's default button image.
            hutangCheckBox.setButtonDrawable(new StateListDrawable());

            submitLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String nominal = nominalInput != null ? nominalInput.getText().toString() : getDefaultNominal();

                    // The typed or default nominal goes to the sheet without the empty checks the
                    // checkbox listener applies.
                    HutangBottomSheet hutangBottomSheet = new HutangBottomSheet(DebtPaymentView.this, customerData, nominal, getTransactionCode(), null, viewModel, hutangCheckBox, getCustomerId());
                    hutangBottomSheet.show(((FragmentActivity) activity)
                            .getSupportFragmentManager(), hutangBottomSheet.getTag());
                }
            });

            Observer hutangDataObserver = new Observer() {
                @Override
                public void onChanged(Object debtData) {
                    handleDebtData((HashMap) debtData);
                }

                public void handleDebtData(HashMap debtData) {
                    new StringBuilder().append(debtData).append("!");
                    // The first delivery adopts the map object itself; later ones copy entries in.
                    // For example, a cache {A} followed by data {B} becomes {A, B}, and keys
                    // missing from later data keep their old values.
                    if (debtCache == null) {
                        debtCache = debtData;
                    } else {
                        debtCache.putAll(debtData);
                    }

                    if (debtCache != null) {
                        refreshViews();
                    } else {
                        // Reached only when both the cache and the first delivered map were null.
                        resultLayout.setVisibility(View.GONE);
                        hutangCheckBox.setChecked(false);
                    }
                }
            };


            viewModel.getDebtData().observe((LifecycleOwner) activity, hutangDataObserver);

            // amountField is read-only: it is disabled and has no key listener, and only
            // refreshViews sets its text.
            amountField.setEnabled(false);

            amountField.setKeyListener(null);

            // Below API 21 the whole check row is hidden, so the checkbox path is unavailable
            // there.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                checkLayout.setVisibility(View.GONE);
            } else {
                checkLayout.setVisibility(View.VISIBLE);
            }

            hutangCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (suppressListener) return;

                    // Clears the box before acting; it ends up checked again through refreshViews
                    // or the CustomerDebtSheet branch below.
                    hutangCheckBox.setChecked(false);

                    checked = isChecked;

                    String kode = getTransactionCode();

                    String nominal = nominalInput != null ? nominalInput.getText().toString() : getDefaultNominal();

                    // Only an empty, non-null nominal is rejected. The message uses labelView's
                    // text or "data", giving "Mohon data dilengkapi" when there is no label. A
                    // null nominal passes this check.
                    if (nominal != null && nominal.length() <= 0) {
                        String label = "data";
                        if( getLabelView() != null) label = getLabelView().getText().toString();
                        InfoDialog errorDialog = new InfoDialog(activity, "Mohon "+label+" dilengkapi", "Upss");
                        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        errorDialog.show();
                    } else {
                        // A null or empty transaction code shows an error naming hintView's text,
                        // or "nominal" when there is no hint view.
                        if (kode != null && kode.length() > 0) {
                            if (isChecked) {
                                // When the code already has an entry, the cached data is shown
                                // again without opening a sheet.
                                if (debtCache != null && debtCache.get(getTransactionCode()) != null) {
                                    refreshViews();
                                } else {
                                    BottomSheetDialogFragment sheet;
                                    // A cached customer id together with customerData opens
                                    // HutangBottomSheet; otherwise a non-cancelable
                                    // CustomerDebtSheet opens in non-manual mode with the current
                                    // cache.
                                    if (debtReader.readCustomerId() != null && customerData != null) {
                                        String typedNominal =  nominalInput != null ? nominalInput.getText().toString() : getDefaultNominal();
                                        new StringBuilder().append(customerData.nama).append("!");
                                        sheet = new HutangBottomSheet(DebtPaymentView.this, customerData, typedNominal, getTransactionCode(), null, viewModel, hutangCheckBox, getCustomerId());
                                    } else {
                                        manualMode = false;
                                        hutangCheckBox.setChecked(true);
                                        sheet = new CustomerDebtSheet(DebtPaymentView.this, debtCache, hutangCheckBox, nominal, getTransactionCode(), viewModel, manualMode, getCustomerId());
                                        sheet.setCancelable(false);
                                    }
                                    sheet.show(((FragmentActivity) activity).getSupportFragmentManager(), sheet.getTag());
                                }

                            }
                        } else {
                            String label = "nominal";
                            if (getHintView() != null)
                                label = getHintView().getText().toString();
                            InfoDialog errorDialog = new InfoDialog(activity, "Mohon " + label + " dilengkapi!", "Upss");
                            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            errorDialog.show();
                        }
                    }

                    // Unchecking hides any shown result; checking leaves visibility to
                    // refreshViews.
                    if (!isChecked && resultLayout.getVisibility() == View.VISIBLE) {
                        resultLayout.setVisibility(View.GONE);
                    }
                }
            });

            // Always opens CustomerDebtSheet in manual mode, without the nominal or code checks
            // the checkbox applies.
            confirmLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String kode = getTransactionCode();
                    manualMode = true;

                    String nominal = nominalInput != null ? nominalInput.getText().toString() : getDefaultNominal();

                    CustomerDebtSheet sheet = new CustomerDebtSheet(DebtPaymentView.this, debtCache, hutangCheckBox, nominal, kode, viewModel, manualMode, getCustomerId());
                    sheet.setCancelable(false);
                    sheet.show(((FragmentActivity) activity).getSupportFragmentManager(), sheet.getTag());
                }
            });
        } catch (Exception e) {
            new StringBuilder().append(e).append("!");
        }
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setTransactionCode(String transactionCode) {
        // Upper-cases the code and then replaces every "CEK" with "BYR": "cek12" becomes "BYR12".
        // A null code throws here, before refreshViews runs.
        this.transactionCode = transactionCode.toUpperCase().replace("CEK", "BYR");
        refreshViews();
    }

    public void setLabelView(TextView labelView) {
        this.labelView = labelView;
    }

    public void setHintView(TextView hintView) {
        this.hintView = hintView;
    }

    /**
     * Shows the entry for the current transaction code, or hides the result and unchecks the box
     * when there is none. Any exception, such as a null view before bind, is caught and leaves the
     * views partly updated.
     */
    public void refreshViews() {
        new StringBuilder().append(debtCache).append("!");
        new StringBuilder().append(getTransactionCode()).append("!getKode_trx");
        try {
            if (debtCache != null && debtCache.get(getTransactionCode()) != null) {
                String total = debtReader.readTotalDebt(getTransactionCode());
                String cust = debtReader.readCustomerName();
                String fee = debtReader.readFee(getTransactionCode());

                // If the formatter returns "", the digits-only raw value is used instead.
                String received = CurrencyFormatter.formatAmountString(debtReader.readReceivedAmount(getTransactionCode()));
                if (received.equalsIgnoreCase("")) received = debtReader.readReceivedAmount(getTransactionCode());

                String formattedFee = CurrencyFormatter.formatAmountString(fee);
                if (formattedFee.equalsIgnoreCase("")) formattedFee = debtReader.readFee(getTransactionCode());

                // The received amount is passed through the formatter a second time before it is
                // displayed.
                amountField.setText(CurrencyFormatter.formatAmountString("" + received));
                // The total is shown exactly as stored, without formatting.
                totalView.setText(total);
                feeView.setText(formattedFee);

                if( debtCache.get(getTransactionCode()) != null ) {
                 // A case-insensitive "false" hides the detail, note and fee rows and shows the
                 // entry's "keterangan" text. Other values hide noteView and show the detail, note
                 // and fee rows again.
                 String settingHutang = (String) ((HashMap) debtCache.get(getTransactionCode())).get("isSettingHutang");
                 // Only a case-insensitive "false" switches to the note display; a missing flag
                 // counts as the normal detail view.
                 if(settingHutang != null && settingHutang.equalsIgnoreCase("false") ) {
                     detailLayout.setVisibility(View.GONE);
                     noteLayout.setVisibility(View.GONE);
                     feeRowLayout.setVisibility(View.GONE);
                     String ket = (String) ((HashMap) debtCache.get(getTransactionCode())).get("keterangan");
                     noteView.setVisibility(View.VISIBLE);
                     noteView.setText(ket);
                 } else {
                     detailLayout.setVisibility(View.VISIBLE);
                     noteLayout.setVisibility(View.VISIBLE);
                     feeRowLayout.setVisibility(View.VISIBLE);
                     noteView.setVisibility(View.GONE);
                 }
                }

                // receivedView shows the customer name from the "pelanggan" map, not the received
                // amount.
                receivedView.setText(cust);
                resultLayout.setVisibility(View.VISIBLE);
                // Any entry for the code leaves the box checked and the result visible, whatever
                // the entry's values.
                hutangCheckBox.setChecked(true);

            } else {
                resultLayout.setVisibility(View.GONE);
                hutangCheckBox.setChecked(false);
            }
        } catch (Exception e) {
            new StringBuilder().append(e).append("!");
        }
    }
}
