/*
 * Shows a bottom sheet that asks for a phone number, fetches the data packages offered for it, and
 * passes them back to the PaketListFragment that opened it. The number can be typed, picked from
 * contacts through the popup menu once READ_CONTACTS is granted, or filled with the signed-in
 * user's own number. The continue button shows a progress dialog and calls fetchPaket. That method
 * runs the request on an io thread and delivers the response to the observer on the main thread.
 * The observer parses each item of the "detail" array into resultList, calls
 * callback.showComboProducts and closes the sheet, or shows the "rd" error text. The sheet needs
 * the six-argument constructor, because the no-argument one leaves callback null and onViewCreated
 * then dismisses it.
 */
package app.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jalravo.produk_norlaTec.data.DetailNorlaTec_2021;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.JsonHelper;
import com.jalravo.utils.UserSessionHelper;

import com.jalravo.R;
import app.database.ChatDatabase;
import app.dialog.InfoDialog;
import app.network.ApiClient2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NumberPickerDialog extends BottomSheetDialogFragment {
    public Activity activity;
    ProgressDialog progressDialog;
    /**
     * Receives the parsed list on success; the close button also clears its isCombo flag.
     */
    PaketListFragment callback;
    String source;
    ArrayList paketList = new ArrayList();
    /**
     * Holds the last number submitted with the continue button; createPaketCallback reads it when
     * the observer is built.
     */
    String number;
    EditText phoneInput;
    String tipeData;
    String title;
    TextView errorView;
    ImageView contactButton;
    View rootView;
    private CompositeDisposable disposables = new CompositeDisposable();
    ArrayList resultList = new ArrayList();
    CardView cardView;
    /**
     * Cleared whenever the number field is filled programmatically, from a picked contact or from
     * the user's own number.
     */
    boolean fillEnabled = true;
    ChatDatabase helper;

    /**
     * Handles clicks in the contact-source popup. requestCode comes from showPopupMenu and goes
     * into startActivityForResult; the own-number choice fills phoneInput only when it is 1, which
     * is the only code passed here.
     */
    class PopupMenuListener implements PopupMenu.OnMenuItemClickListener {
        int requestCode;

        public PopupMenuListener(int requestCode){
            this.requestCode = requestCode;
        }
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.l6:
                    // Without READ_CONTACTS only the permission prompt appears, and the picker
                    // does not open afterwards, so the user must choose this item again after
                    // granting.
                    if (!hasContactPermission()) requestContactPermission();
                    else
                        try {
                            // Picks from the phone-number table, so onActivityResult receives a
                            // URI whose last segment is that row's _ID.
                            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), requestCode);
                        } catch (Exception e) {
                            Toast.makeText(activity, "Ups :(", Toast.LENGTH_LONG).show();
                        }

                    return true;

                case R.id.J9:
                    String myNumber = new UserSessionHelper(activity).getHp();
                    // A missing number, or one shorter than four characters, leaves the field
                    // untouched.
                    if (myNumber != null && myNumber.length() >= 4) {
                        // Turns the international 62 prefix into a local leading zero, e.g.
                        // 628123456789 becomes 08123456789.
                        if (myNumber.startsWith("62"))
                            myNumber = "0" + myNumber.substring(2);

                        if (requestCode == 1) {
                            fillEnabled = false;
                            phoneInput.setText(myNumber);
                            // Puts the cursor at the end of the inserted number.
                            int len = phoneInput.getText().length();
                            phoneInput.setSelection(len);
                            if (cardView != null)
                                cardView.setVisibility(View.GONE);
                        }
                    }

                    return true;

            }

            // Other items are not consumed, so the menu can pass them on.
            return false;
        }
    }


    /**
     * Stores the caller, the host activity, the data type later sent as tipe_data, and the header
     * text shown in onViewCreated.
     */
    public NumberPickerDialog(PaketListFragment callback, Activity activity, String sumber, ArrayList datalist, String tipe, String judul) {
        this.activity = activity;
        this.source = sumber;
        this.paketList = datalist;
        this.callback = callback;
        this.tipeData = tipe;
        this.title = judul;

    }

    /**
     * Used when the system re-creates the fragment; every field is null, and onViewCreated detects
     * this through callback.
     */
    public NumberPickerDialog() {
        this(null, null, null, null, null, null);
    }

    private boolean hasContactPermission() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Hides the progress dialog if it is showing, then dismisses the sheet; any exception from
     * either step is caught and dropped, so error paths can call it freely.
     */
    private void closeDialog() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    // The reference is cleared only after a showing dialog is dismissed; a dialog
                    // that was never shown stays referenced.
                    progressDialog = null;
                }
            }
            dismiss();
        } catch (Exception ee) {
            new StringBuilder().append(ee).append("!");
        }
    }

    /**
     * Emits the raw response string once, and completes only when emitter.isDisposed() returns false.
     */
    private Observable buildPaketRequest(String number) {
        return Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter emitter) {
                HashMap params = new HashMap();
                UserSessionHelper  user = new UserSessionHelper(activity);
                // Sends the getAcUpper value under "a", a fixed action, the data type from the
                // constructor and the phone number.
                params.put("a", user.getAcUpper());
                params.put("aksi", "paket data");
                params.put("tipe_data", tipeData);
                params.put("hp", number);
                // The call blocks inside subscribe, so it runs on whichever scheduler subscribeOn
                // chooses; fetchPaket uses Schedulers.io().
                String response = new ApiClient2().request(params,activity);
                // RxJava 2's create emitter turns a null value into an error, so a null response
                // reaches onError and closes the sheet.
                emitter.onNext(response);
                if (!emitter.isDisposed()) emitter.onComplete();
            }
        });
    }

    /**
     * Same progress cleanup as closeDialog, but the sheet stays open so the user can correct the
     * number after a server error.
     */
    private void hideProgressDialog(){
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        } catch (Exception ee) {
            new StringBuilder().append(ee).append("!");
        }
    }
    private DisposableObserver createPaketCallback() {
        return new DisposableObserver() {
            // Captures number just before the request starts, so later edits to the field do not
            // change the number handed to showComboProducts.
            final String requestNumber = number;

            @Override
            public void onError(Throwable e) {
                // A request failure closes the whole sheet instead of writing to errorView.
                new StringBuilder().append("onError: ").append(e.getMessage());
                closeDialog();
            }

            // Nothing to do here, since all handling happens in onNext for the single emitted
            // response.
            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(Object o) {
                handleResponse((String)o);
            }

            public void handleResponse(String response) {
                try {
                    // The raw response is cached before parsing; if writing fails, parsing is
                    // skipped and the outer catch closes the sheet.
                    CacheFiles.writeFile(getContext(),response,"tsel_combo");
                    try {
                        JSONObject json = new JSONObject(response);
                        String rc = json.getString("rc");
                        // Only rc "00" counts as success; any other code goes to the error branch.
                        if (rc.equals("00")) {

                            JSONArray data = json.getJSONArray("detail");
                            for (int i = 0; i < data.length(); i++) {

                                JSONObject item = new JSONObject(data.getString(i));
                                // Fields read with getString or getBoolean are required: one
                                // missing field throws, the inner catch drops the whole batch, and
                                // the sheet closes without calling the callback.
                                String tagging = item.getString("tagging");
                                String opr = item.getString("opr");
                                String kode_opr = item.getString("kode_opr");
                                String color = item.getString("color");
                                String kode = item.getString("kode");
                                String nama = item.getString("nama");
                                String harga = item.getString("harga");
                                String kuota = item.getString("kuota");
                                String masa_aktif = item.getString("masa_aktif");
                                String catatan = item.getString("catatan");
                                String ketentuan = item.getString("ketentuan");
                                boolean is_discount = item.getBoolean("is_discount");
                                String discount = item.getString("discount");
                                String harga_discount = item.getString("harga_discount");
                                String gangguan = item.getString("gangguan");
                                String detail = item.getString("detail");
                                String _title = item.getString("title");
                                String sub_title = item.getString("sub_title");
                                String poin = JsonHelper.getJsonString("poin",item);
                                String ket_harga = JsonHelper.getJsonString("ket_harga",item);
                                String tipe_aktif = JsonHelper.getJsonString("tipe_aktif",item);
                                String textField = JsonHelper.getJsonString("textField",item);
                                String terjual = JsonHelper.getJsonString("terjual",item);
                                String kuotaFilter = JsonHelper.getJsonString("kuotaFilter",item);
                                String menu = JsonHelper.getJsonString("menu",item);
                                String idPaket = JsonHelper.getJsonString("id_paket",item);

                                // isCheckHarga is optional; if it is missing or not a boolean, it
                                // stays false.
                                boolean isCheckHarga = false;
                                try{
                                    isCheckHarga = item.getBoolean("isCheckHarga");
                                }
                                catch (Exception er){
                                    new StringBuilder().append("isCheckHarga ").append(er).append("!!!");
                                }

                                new StringBuilder().append(idPaket).append(" bottom!");
                                // Arguments are positional and must follow DetailNorlaTec_2021's
                                // constructor order; false after detail and 0 after kuotaFilter
                                // are fixed here.
                                resultList.add(new DetailNorlaTec_2021(opr, kode_opr, color, kode, nama, harga, kuota, masa_aktif, catatan, tagging, ketentuan, is_discount, discount, harga_discount, menu, gangguan, poin, detail,false,_title,sub_title,ket_harga,textField,tipe_aktif,terjual,kuotaFilter,0,isCheckHarga,idPaket));
                            }


                            new StringBuilder().append("list ").append(resultList.size()).append("!!!");
                            // An empty detail array still reaches this call, with an empty list.
                            callback.showComboProducts(resultList,requestNumber);
                            closeDialog();
                        } else {
                            String err = JsonHelper.getJsonString("rd",json);
                            // A missing or empty rd falls back to the default "not available"
                            // text.
                            if(err.equalsIgnoreCase("")) err = "Produk tidak tersedia";
                            errorView.setText(err);
                            hideProgressDialog();

                        }
                    } catch (Exception e) {
                        new StringBuilder().append("combocombo ").append(e).append("!!!");
                        closeDialog();
                    }



                }catch (Exception er){
                    new StringBuilder().append("combocombo ").append(er).append("!!!");
                    closeDialog();
                }
            }
        };
    }

    private void requestContactPermission() {
        // Request code 1 is the code onRequestPermissionsResult checks.
        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
    }

    /**
     * Inflates the contact-source menu anchored on the given view and forwards requestCode to its
     * listener.
     */
    private void showPopupMenu(View view, int requestCode) {
        PopupMenu popup = new PopupMenu(activity, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.m,  popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenuListener(requestCode));
        popup.show();
    }
    @Override
    public int getTheme() {
        return R.style.i;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Disposes any request still in flight, so its observer does not run against a
            // destroyed sheet.
            disposables.clear();
        } catch (Exception err) {
            new StringBuilder().append(err).append("");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.x1, container, false);
        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
        return dialog;
    }

    private void fetchPaket(String sender) {
        Observable single = buildPaketRequest(sender);
        DisposableObserver observer = createPaketCallback();
        // Results are observed on the main thread because the observer updates errorView and
        // dismisses dialogs; tracking the subscription lets onDestroy cancel it.
        disposables.add((Disposable) single.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Cursor cursor = null;
        try {
            // A cancelled or failed pick shows the R.string.f toast; an OK result with another
            // request code is ignored.
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 1) {
                    // The last segment of the picked URI is the phone row's _ID, used to query
                    // that row again.
                    String contactId = data.getData().getLastPathSegment();
                    cursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone._ID + "=?", new String[]{contactId}, null);
                    int numberColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    if (cursor.moveToFirst()) {
                        String value = cursor.getString(numberColumn);
                        // Normalises to a local number, e.g. "+62 812-3456-789" becomes "0
                        // 812-3456-789", then "0 8123456789", then "08123456789".
                        value = value.replace("+62", "0").replace("-", "").replace(" ", "");
                        EditText text = (EditText) rootView.findViewById(R.id.P9);
                        fillEnabled = false;
                        text.setText(value);
                        if (cardView != null)
                            cardView.setVisibility(View.GONE);
                        // Returns early; the finally block still closes the cursor.
                        return;
                    } else
                        Toast.makeText(activity, "error", Toast.LENGTH_LONG).show();

                }
            } else
                Toast.makeText(activity, R.string.f, Toast.LENGTH_SHORT).show();
        } catch (Exception er) {
            // Any failure in the lookup, such as a null result intent, shows its message in a
            // toast instead of propagating.
            Toast.makeText(activity, er.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == 1) {
            // A grant starts nothing here; only a denial is reported to the user.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted.
            } else {
                Toast.makeText(activity.getApplicationContext(), "Tidak dapat mengakses kontak", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A sheet re-created by the system has no caller or activity, so it is closed.
        if (callback == null) {
            dismiss();
            return;
        }

        rootView = view;
        TextView title_text = (TextView) view.findViewById(R.id.qg);
        TextView button = (TextView) view.findViewById(R.id.Xa);
        errorView = (TextView) view.findViewById(R.id.Lh);
        phoneInput = (EditText) view.findViewById(R.id.P9);
        // A progress dialog exists before any submit so the cleanup helpers have an object; each
        // submit replaces it with a configured one.
        progressDialog = new ProgressDialog(getActivity());
        button.setText("Lanjutkan");
        title_text.setText(this.title);

        ImageView closeButton = (ImageView) view.findViewById(R.id.C4);
        helper = new ChatDatabase(activity);
        cardView = (CardView) view.findViewById(R.id.g1);
        contactButton = (ImageView) view.findViewById(R.id.m6);
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                showPopupMenu(contactButton, 1);
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                number = phoneInput.getText().toString();
                // Any non-empty text is sent as typed; only an empty field is rejected with an
                // info dialog.
                if (number.length() > 0) {
                    progressDialog = new ProgressDialog(getActivity());
                    // Cancelling the progress dialog hides it but leaves the request running, so a
                    // late response is still handled.
                    progressDialog.setCancelable(true);
                    progressDialog.setMessage("Mohon tunggu...");
                    progressDialog.show();
                    fetchPaket(number);
                } else {
                    Dialog _dialog = new InfoDialog(getActivity(), "Mohon data dilengkapi", "Upss");
                    _dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    _dialog.show();
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // Only the close button clears the caller's isCombo flag; the success path leaves
                // it as it is.
                callback.isCombo = false;
                closeDialog();
            }
        });
    }
}
