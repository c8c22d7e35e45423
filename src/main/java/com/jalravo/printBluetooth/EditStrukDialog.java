/*
 * Shows a bottom sheet for editing one receipt setting of a `MainStruk` screen, where the setting
 * is chosen by `settingKey` and `values` supplies its current text. The "title" and "footer" keys
 * show text fields and save through a server request. Every other key shows a digits-only amount
 * field that is saved straight into `MainStruk`. The "admin" key also sends the amount to
 * `TransactionClient`. The server path runs `buildRequest` on an IO thread and parses the reply on
 * the main thread. It copies the new text into `MainStruk` only when the reply code is "00".
 * Pending requests are dropped when the sheet is dismissed.
 */
package com.jalravo.printBluetooth;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog.InfoDialog;
import app.network.ApiClient2;
import app.printing.TransactionClient;
import resources.Layouts;
import resources.Strings;
import resources.Styles;
import resources.ViewIds;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.UserSessionHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The sheet needs the five constructor arguments before `onViewCreated` runs. Without `mainStruk`
 * it closes itself at once.
 */
public class EditStrukDialog extends BottomSheetDialogFragment {

    // ── Dependencies ─────────────────────────────────────────────────────────
    public MainStruk mainStruk;
    /**
     * Selects both the layout shown and the save path. It is matched case-insensitively against
     * "title", "footer", "admin" and "harga", and it is also shown raw in the sheet title.
     */
    String settingKey;
    /**
     * Current setting values keyed by "title", "subTitle", "footer" or by `settingKey` itself for
     * amounts. The entry for the chosen key must be a non-null String, because its length is read
     * to place the cursor.
     */
    HashMap values;
    /**
     * Description texts, read only for the "admin" and "harga" keys.
     */
    HashMap descriptions;
    /**
     * Passed unchanged to `TransactionClient.updateProduct` when the "admin" setting is saved.
     */
    String adminCode;

    // ── UI ────────────────────────────────────────────────────────────────────
    private ProgressDialog progressDialog;
    TextView cancelButton;
    TextView saveButton;
    TextView titleView;
    TextView descriptionView;
    RelativeLayout titleLayout;
    RelativeLayout amountLayout;
    RelativeLayout footerLayout;
    EditText titleInput;
    EditText subtitleInput;
    EditText footerInput;
    EditText amountInput;

    // ── State ─────────────────────────────────────────────────────────────────
    String title;
    String subtitle;
    String footer;
    String amountValue;
    /**
     * Snapshots of the inputs taken when Save is pressed. `handleResponse` writes them into
     * `MainStruk` only after the server accepts the change, so the screen keeps its old text on
     * failure.
     */
    String newTitle;
    String newSubtitle;
    String newFooter;

    /**
     * Holds the in-flight server request so `onDismiss` can drop it and its result never reaches a
     * closed sheet.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    // ── Construction ──────────────────────────────────────────────────────────
    public EditStrukDialog(MainStruk mainStruk,
                           String key,
                           HashMap values,
                           HashMap descriptions,
                           String adminCode) {
        this.mainStruk = mainStruk;
        this.settingKey = key;
        this.values = values;
        this.descriptions = descriptions;
        this.adminCode = adminCode;
    }

    /**
     * The framework re-creates fragments through a no-argument constructor. This one leaves every
     * dependency null, which `onViewCreated` detects and answers by closing the sheet.
     */
    public EditStrukDialog() {
        this(null, null, null, null, null);
    }

    // ── Server update ─────────────────────────────────────────────────────────

    /** Title dan footer disimpan di sisi server */
    private void sendUpdate() {
        // The progress dialog is not cancelable, so it stays until `dismissProgress` runs from a
        // reply or an error. `mainStruk` serves as its Context.
        progressDialog = new ProgressDialog(mainStruk);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        Observable apiSingle = buildRequest();
        DisposableObserver handler = createResponseHandler();
        // The request runs on the IO scheduler and the observer runs on the main thread, so
        // `handleResponse` can show dialogs and touch `MainStruk` views.
        disposables.add((Disposable) apiSingle
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(handler));
    }

    private Observable buildRequest() {
        // Emits the single raw reply string of one blocking `ApiClient2.request` call and then
        // completes. `onComplete` is skipped if the subscription was already disposed.
        return Observable.create((ObservableOnSubscribe) emitter -> {
            HashMap<String, String> params = new HashMap<>();
            UserSessionHelper session = new UserSessionHelper(mainStruk);

            // Session values sent with every request under the keys "a" and "f".
            params.put("a", session.getAcUpper());
            params.put("f", session.getFb());

            // Only the fields of the chosen setting are sent. For example, a "footer" save sends
            // a, f, footer and aksi.
            switch (settingKey.toLowerCase()) {
                case "title":
                    String titleVal = titleInput.getText().toString();
                    String subtitleVal = subtitleInput.getText().toString();
                    params.put("title", titleVal);
                    params.put("subtitle", subtitleVal);
                    break;
                case "footer":
                    params.put("footer", footerInput.getText().toString());
                    break;
            }

            params.put("aksi", AppConstants.edit_keterangan_struk_v2);

            String response = new ApiClient2().request(params, mainStruk);
            emitter.onNext(response);

            if (!emitter.isDisposed()) emitter.onComplete();
        });
    }

    private DisposableObserver createResponseHandler() {
        return new DisposableObserver() {
            // A failed request closes both the progress dialog and the sheet without any message.
            @Override
            public void onError(Throwable e) {
                dismissProgress();
                dismiss();
            }

            // Runs after `onNext`, so the sheet is closed even when `handleResponse` has already
            // closed it.
            @Override
            public void onComplete() {
                dismiss();
            }

            @Override
            public void onNext(Object response) {
                handleResponse((String) response);
            }

            // Expects JSON with an "rc" code and an "rd" message. A missing key or unparsable text
            // throws and ends in the outer catch, which shows the generic error string.
            private void handleResponse(String raw) {
                try {
                    JSONObject json = new JSONObject(raw);
                    String responseCode = json.getString("rc");
                    String message = json.getString("rd");

                    // Code "00" means success. Any other code shows the server's "rd" text in an
                    // info dialog and leaves `MainStruk` unchanged.
                    if (responseCode.equals("00")) {
                        switch (settingKey.toLowerCase()) {
                            case "title":
                                // The key "subTitle" here matches the key read from `values`, so
                                // the edited text replaces the same entry it was loaded from.
                                mainStruk.updateField("title", newTitle);
                                mainStruk.updateField("subTitle", newSubtitle);
                                break;
                            case "footer":
                                mainStruk.updateField("footer", newFooter);
                                break;
                            default:
                                dismiss();
                                break;
                        }

                        dismiss();
                        dismissProgress();
                    } else {
                        try {
                            Dialog dlg = new InfoDialog(getActivity(), message, "Upss");
                            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dlg.show();
                            dismiss();
                            dismissProgress();
                        } catch (Exception innerE) {
                            new StringBuilder().append(innerE).append("!");
                            dismiss();
                        }
                    }
                } catch (Exception e) {
                    try {
                        // Reached on malformed replies. The message comes from the app's string
                        // resources and not from the server.
                        String errMsg = getResources().getString(Strings.errorMessage);
                        Dialog dlg = new InfoDialog(getActivity(), errMsg, "Upss");
                        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dlg.show();
                        dismiss();
                        dismissProgress();
                    } catch (Exception outerE) {
                        new StringBuilder().append(outerE).append("!");
                        dismiss();
                    }
                }
            }
        };
    }

    /**
     * Clearing the field makes a repeat call a no-op, since both the reply path and the error path
     * call this.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    // ── DialogFragment lifecycle ──────────────────────────────────────────────
    @Override
    public int getTheme() {
        return Styles.bottomSheetTheme;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new Dialog.OnShowListener() {
            @Override
            public void onShow(DialogInterface di) {
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the sheet layout that holds all three input groups. `onViewCreated` makes only
        // the group for the current key visible.
        return inflater.inflate(Layouts.editStrukSheet, container, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        try {
            // Disposing here stops a late reply from calling `dismiss` or `MainStruk` after the
            // sheet is gone.
            disposables.clear();
        } catch (Exception e) {
            new StringBuilder().append(e).append("");
        }

    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A sheet re-created by the system has no setting data, so it is closed.
        if (mainStruk == null) {
            dismiss();
            return;
        }
        cancelButton = (TextView) view.findViewById(ViewIds.cancelButton);
        saveButton = (TextView) view.findViewById(ViewIds.saveButton);
        titleView = (TextView) view.findViewById(ViewIds.sheetTitle);
        descriptionView = (TextView) view.findViewById(ViewIds.settingDescription);
        titleLayout = (RelativeLayout) view.findViewById(ViewIds.titleLayout);
        amountLayout = (RelativeLayout) view.findViewById(ViewIds.amountLayout);
        footerLayout = (RelativeLayout) view.findViewById(ViewIds.footerLayout);
        titleInput = (EditText) view.findViewById(ViewIds.titleInput);
        subtitleInput = (EditText) view.findViewById(ViewIds.subtitleInput);
        footerInput = (EditText) view.findViewById(ViewIds.footerInput);
        amountInput = (EditText) view.findViewById(ViewIds.amountInput);

        // The raw key is shown as given. For example, a key of "Admin" shows "Atur Admin".
        titleView.setText("Atur " + settingKey);

        // Only "admin" and "harga" get a description. For other keys the description view keeps
        // whatever the layout holds.
        switch (settingKey.toLowerCase()) {
            case "admin": {
                descriptionView.setText((CharSequence) this.descriptions.get("keteranganSettingAdmin"));
                break;
            }
            case "harga": {
                descriptionView.setText((CharSequence) this.descriptions.get("keteranganSettingHarga"));
                break;
            }
        }

        switch (settingKey.toLowerCase()) {
            case "title": {
                titleLayout.setVisibility(View.VISIBLE);
                title = (String) values.get("title");
                subtitle = (String) values.get("subTitle");
                titleInput.setText(title);
                subtitleInput.setText(subtitle);
                // The cursor is placed after the existing title so typing appends to it. This
                // needs a non-null "title" value.
                titleInput.setSelection(title.length());
                break;
            }
            case "footer": {
                footerLayout.setVisibility(View.VISIBLE);
                footer = (String) values.get("footer");
                footerInput.setText(footer);
                footerInput.setSelection(footer.length());
                break;
            }
            default: {
                // The 11-character limit counts the formatted text with its separators, not just
                // the digits.
                amountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                amountLayout.setVisibility(View.VISIBLE);
                amountValue = (String) values.get(settingKey);
                // Strips every non-digit character before formatting. For example, "Rp 2.500"
                // becomes "2500".
                amountValue = amountValue.replaceAll("[^0-9]", "");
                String formatted = CurrencyFormatter.formatAmountString(amountValue);
                // An empty result from the formatter falls back to showing the bare digits.
                if (formatted.equalsIgnoreCase("")) {
                    this.amountInput.setText(amountValue);
                    this.amountInput.setSelection(amountValue.length());
                } else {
                    this.amountInput.setText(formatted);
                    this.amountInput.setSelection(formatted.length());
                }

                amountInput.addTextChangedListener(new TextWatcher() {
                    // `setText` inside `afterTextChanged` fires the watcher again. The flag makes
                    // that nested call return at once instead of reformatting without end.
                    boolean isFormatting = false;

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (!this.isFormatting) {
                            // Each edit is reduced to digits and reformatted whole, and the cursor
                            // is then moved to the end of the field.
                            String formatted = CurrencyFormatter.formatAmountString(String.valueOf(s).replaceAll("[^0-9]", ""));
                            this.isFormatting = true;
                            amountInput.setText(formatted);
                            amountInput.setSelection(amountInput.getText().length());
                            this.isFormatting = false;
                        }
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });
                break;
            }
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four fields are read whatever the key is. Only the ones that match
                // `settingKey` are used afterwards.
                newTitle = titleInput.getText().toString();
                newSubtitle = subtitleInput.getText().toString();
                newFooter = footerInput.getText().toString();
                String amount = amountInput.getText().toString();
                amount = amount.replaceAll("[^0-9]", "");

                // "admin" updates the product first and then falls through to the local update
                // below. An empty amount is sent as "0".
                if (settingKey.equalsIgnoreCase("admin")) {
                    new TransactionClient().updateProduct(adminCode, amount.length() == 0 ? "0" : amount);
                }

                // Text settings wait for the server reply. The sheet stays open until
                // `handleResponse` or `onError` closes it.
                if(settingKey.equalsIgnoreCase("title") || settingKey.equalsIgnoreCase("footer")){
                    sendUpdate();
                    return;
                }

                // An empty amount field is stored as "0" and never as an empty string.
                if (amount.length() == 0) {
                    amount = "0";
                }
                // Amount settings are written under `settingKey` itself, with no server round trip
                // of their own.
                mainStruk.updateField(settingKey, amount);
                dismiss();
            }
        });
    }
}
