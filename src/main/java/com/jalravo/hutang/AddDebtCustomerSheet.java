/*
 * Lets the user add a customer from a bottom sheet: a trimmed name and phone number go to the
 * server, and on success the listener reloads and the sheet closes. When the view is created, the
 * cached "kyt" entry is checked, and a fresh key is fetched in the background if the
 * CacheFiles.fileDate value differs from DateUtils.formatCompactDate or the cached text is empty.
 * Saving re-reads that cache, sends the request on the io scheduler and handles the reply on the
 * main thread. The phone field can also be filled from the contacts picker or the session's own
 * number, both rewritten to start with 0.
 */
package com.jalravo.hutang;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.jalravo.hutang.model.ModelCustInsertResponse;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.StringHasher;
import com.jalravo.utils.UserSessionHelper;

import com.jalravo.R;
import app.dialog.InfoDialog;
import app.network.ApiClient2;
import app.permission.PermissionRationaleDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.json.JSONObject;

public class AddDebtCustomerSheet extends BottomSheetDialogFragment {

    EditText nameInput;
    EditText phoneInput;
    Button saveButton;
    RelativeLayout closeLayout;
    ImageView contactPickerIcon;
    /**
     * Gets loadData("tambah_cust") after a successful insert; when null, onViewCreated closes the
     * sheet at once.
     */
    CustomerDebtSheet listener;
    UserSessionHelper prefs;
    private ProgressDialog progressDialog;
    /**
     * savedId and currentId are compared in onViewCreated to decide whether the cached key must be
     * refetched.
     */
    String savedId, currentId;
    /**
     * hashedKey is assigned on the io thread in buildKeyRequest; authToken is read there from the
     * cache and sent as "auth".
     */
    String hashedKey, authToken;

    /**
     * Holds both the key and insert subscriptions so onDestroy can cancel them together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    public AddDebtCustomerSheet(CustomerDebtSheet listener){
        this.listener = listener;
    }

    /**
     * The system re-creates fragments through this no-arg form, which leaves listener null and
     * makes onViewCreated dismiss.
     */
    public AddDebtCustomerSheet(){
        this(null);
    }

    private boolean hasContactsPermission(){return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;}

    private void requestContactsPermission(){
        String permission[] = {Manifest.permission.READ_CONTACTS};
        // The same code 1 is checked in onRequestPermissionsResult.
        int REQUEST_READ_CONTACTS = 1;
        requestPermissions(permission, REQUEST_READ_CONTACTS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // a cancelled contact picker returns no data
        if(requestCode == 1 && data != null){
            Uri contactData = data.getData();
            // The picker was opened on Phone.CONTENT_URI, so the returned URI's last segment is a
            // phone row _ID used in the query below.
            String id = contactData.getLastPathSegment();

            Cursor cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone._ID + "=?", new String[]{id}, null);
            int phoneColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

            // No matching phone row shows a toast and leaves the field untouched.
            if (cursor.moveToFirst()){
                String phoneNumber = cursor.getString(phoneColumn);

                // Example: "+62 812-3456" becomes "0 812-3456", then "0 8123456", then "08123456"
                // after the next two replacements.
                phoneNumber = phoneNumber.replace("+62", "0"); 
                phoneNumber = phoneNumber.replace("-", ""); 
                phoneNumber = phoneNumber.replace(" ", ""); 
                phoneNumber = phoneNumber.trim(); 

                // Numbers shorter than 4 characters are not written into the field.
                if (phoneNumber.length() >= 4) {
                    // Covers numbers stored without the plus sign, e.g. "628123456" becomes
                    // "08123456".
                    if (phoneNumber.startsWith("62")) {
                        phoneNumber = "0" + phoneNumber.substring(2); 
                    }

                    phoneInput.setText(phoneNumber);  
                }
                // The cursor moves to the end of whatever the field holds, changed or not.
                int pos = phoneInput.getText().length();
                phoneInput.setSelection(pos); 
            } else {
                Toast.makeText(getActivity(), "error", Toast.LENGTH_LONG).show();
            }
            cursor.close();
        }
    }

    /**
     * requestCode is handed to the menu listener and reused as the activity request code, so
     * onActivityResult only reacts when it is 1.
     */
    private void showContactMenu(View v, int requestCode){
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.getMenuInflater().inflate(R.menu.menu_phone_source, popup.getMenu());
        ContactMenuListener menuListener = new ContactMenuListener(requestCode);

        popup.setOnMenuItemClickListener(menuListener);
        popup.show();
    }

    /**
     * Handles the two phone-source items; any other item returns false so it is not marked as
     * consumed.
     */
    class ContactMenuListener implements PopupMenu.OnMenuItemClickListener{
        int requestCode;

        public ContactMenuListener(int requestCode){
            this.requestCode = requestCode;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item){
            int itemId = item.getItemId();
            if (itemId == R.id.pick_contact) {
                // Without permission, the system prompt and the rationale dialog are shown
                // together and the picker is not opened; the user must tap again after granting.
                if(!hasContactsPermission()){
                    requestContactsPermission();
                    DialogFragment permissionGlobalSheet = new PermissionRationaleDialog("Aplikasi ini membutuhkan izin", "Aplikasi membutuhkan akses Kontak supaya mempermudah kamu mengisi data pelanggan", getContext());
                    if(getFragmentManager() != null)
                        permissionGlobalSheet.show(getFragmentManager(), "bottomSheatGlobal");
                }else{
                    try{
                        Intent startupIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        // The picked contact comes back through onActivityResult with this
                        // requestCode.
                        startActivityForResult(startupIntent, requestCode);  
                    }catch(Exception e){
                        // Catches failures to launch, such as no app handling ACTION_PICK.
                        Toast.makeText(getActivity(), "Ups :(", Toast.LENGTH_LONG).show();
                    }   
                }
                return true;
            }
            if (itemId == R.id.use_own_number) {
                UserSessionHelper prefs = new UserSessionHelper(getActivity());
                String ownNumber = prefs.getHp();

                // A missing or too-short stored number consumes the click without changing the
                // field.
                if (ownNumber == null || ownNumber.length() < 4) {
                    return true;
                }

                // Example: "628123456" becomes "08123456".
                if (ownNumber.startsWith("62")) {
                    ownNumber = "0" + ownNumber.substring(2);
                }

                // This sheet only calls showContactMenu with 1, so the own number is always
                // written here.
                if (requestCode == 1) {
                    phoneInput.setText(ownNumber);   
                    int pos = phoneInput.getText().length();
                    phoneInput.setSelection(pos); 
                }

                return true;
            }
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sheet_add_debt_customer, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // A sheet re-created by the system has no listener, so it is closed.
        if(listener == null){
            dismiss();
            return;
        }
        prefs = new UserSessionHelper(getActivity());

        contactPickerIcon = view.findViewById(R.id.pick_contact);
        nameInput = view.findViewById(R.id.name_input);
        phoneInput = view.findViewById(R.id.phone_input);
        saveButton = view.findViewById(R.id.save_button);
        savedId = CacheFiles.fileDate(getActivity(), "kyt");
        authToken = CacheFiles.readFile(getActivity(), "kyt");
        currentId = DateUtils.formatCompactDate();
        // request a new key when the cached one is missing or outdated
        if(savedId == null || !savedId.equalsIgnoreCase(currentId) || authToken.length() == 0){
            // The fetch runs asynchronously; saveCustomer re-reads the cache so a key written by
            // then is used.
            requestKey();
        }

        closeLayout = view.findViewById(R.id.close_layout);
        // Method references route clicks to the private handlers below.
        closeLayout.setOnClickListener(this::onCloseClick);
        saveButton.setOnClickListener(this::onSaveClick);

        contactPickerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 must match the checks in onActivityResult and
                // ContactMenuListener.
                showContactMenu(contactPickerIcon, 1);
            }
        });
    }

    private void onCloseClick(View view){
        dismiss();
    }

    /**
     * Apart from trimming, no checks are made here; empty values are sent and the server reply
     * decides the outcome.
     */
    private void onSaveClick(View view){
        String name = nameInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();

        saveCustomer(name, phone);
    }

    /**
     * The spinner stays up until hideProgress runs from either the response handler or onError.
     */
    private void saveCustomer(String nm, String notel){
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("mohon tunggu");
        progressDialog.setMessage("sedang menyimpan data");
        progressDialog.show(); 

        // Re-read at save time so a key written by requestKey after onViewCreated is picked up.
        authToken = CacheFiles.readFile(getActivity(), "kyt");

        Observable<String> singleInsert = buildInsertRequest(nm, notel);
        DisposableObserver<String> insertObserver = createInsertObserver();
        // Network work runs on the io scheduler, callbacks run on the main thread so they can
        // touch views, and the subscription is tracked for disposal.
        disposables.add(singleInsert.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(insertObserver));
    }

    private Observable<String> buildInsertRequest(String nm, String notel) {
        // An exception thrown inside this lambda, such as from the request, is delivered to the
        // observer's onError instead of crashing.
        return Observable.create((ObservableOnSubscribe<String>) emitter -> {
            HashMap<String, String> hm = new HashMap<>();
            UserSessionHelper prefs = new UserSessionHelper(getActivity());

            hm.put("nama", nm);
            hm.put("kontak", notel);
            hm.put("a", prefs.getAcUpper());
            hm.put("auth", authToken);
            hm.put("aksi", AppConstants.tambah_pelanggan_catatan_hutang);
            // Blocking call on the io thread; its single string result is emitted as-is.
            String hasil = new ApiClient2().request(hm, getActivity());

            emitter.onNext(hasil);
            // onComplete is only signalled while the subscriber is still attached.
            if (!emitter.isDisposed()) emitter.onComplete(); // tutup stream
        });
    }

    /**
     * onNext does all the work; onComplete is empty because the reply has already been handled.
     */
    private DisposableObserver<String> createInsertObserver() {
        return new DisposableObserver<String>(){
                    @Override
                    public void onNext(@NonNull String s) {
                        handleInsertResponse(s);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // getResources throws when the fragment is no longer attached, so the try
                        // keeps that case from crashing the app.
                        try{
                            hideProgress();
                            showError(getResources().getString(R.string.error_general));
                            new StringBuilder().append("onError: ").append(e.getMessage());

                        }catch(Exception ex){
                            new StringBuilder().append("onErrorxx: ").append(ex.getMessage());
                        }

                    }

                    @Override
                    public void onComplete() {

                    }
                };
    }

    /**
     * An rc of "00" (case-insensitive) means success; any other rc shows rd in an error dialog. An
     * empty body makes Gson return null, and the resulting exception lands in the catch below.
     */
    private void handleInsertResponse(String body){
        ModelCustInsertResponse insertResponse;
        try{
            Gson gson = new Gson();
            insertResponse = gson.fromJson(body, ModelCustInsertResponse.class);
            if(insertResponse.rc.equalsIgnoreCase("00")){
                Toast toast = Toast.makeText(getActivity(), insertResponse.rd, Toast.LENGTH_LONG);
                toast.show();
                // Tells the owning sheet to reload before this one closes.
                listener.loadData("tambah_cust");
                dismiss();
            }else{
                showError(insertResponse.rd);
            }
            // The progress dialog was created on the activity, so it must be closed separately
            // from the sheet.
            hideProgress();
            new StringBuilder().append(insertResponse.rd).append("!rd");
            new StringBuilder().append(insertResponse.rc).append("!rc");

        }catch(Exception e){
            hideProgress();
            showError(getResources().getString(R.string.error_general));

            new StringBuilder().append(e).append("!");

        }
    }

    /**
     * Works even if no dialog was created or it is already closed, so repeated calls do nothing.
     */
    public void hideProgress(){
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    void showError(String msg){
        Dialog myDialog = new InfoDialog(getActivity(), msg, "Upss");
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.show();
    }

    private void requestKey(){
        Observable<String> singleKey = buildKeyRequest();
        DisposableObserver<String> keyObserver = createKeyObserver();
        disposables.add(singleKey.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(keyObserver));
    }

    private Observable<String> buildKeyRequest(){
        return Observable.create((ObservableOnSubscribe<String>)emitter->{
            // Falls back to a new helper if prefs was not set by onViewCreated; this runs on the
            // io thread.
            if(prefs == null){prefs = new UserSessionHelper(getActivity());}
            String fResult = prefs.getFr();
            String ac = prefs.getAcUpper();
            hashedKey = fResult;
            // The hashed value from getFr is what the server receives as "t".
            hashedKey = StringHasher.hash(fResult);
            HashMap<String, String> hm = new HashMap<>();
            hm.put("a", ac);
            hm.put("t", hashedKey);
            hm.put("aksi", AppConstants.key_catatan_hutang);

            String hasil = new ApiClient2().request(hm, getActivity());

            emitter.onNext(hasil);
            if(!emitter.isDisposed()){emitter.onComplete();}
        });
    }

    /**
     * Errors are ignored here, so the cache keeps its previous content and saving uses whatever is
     * stored.
     */
    private DisposableObserver<String> createKeyObserver(){
        return new DisposableObserver<String>() {
            @Override
            public void onNext (@NonNull String hasil){
                handleKeyResponse(hasil);
            }
            @Override
            public void onError (@NonNull Throwable e) {
                new StringBuilder().append("onError: ").append(e.getMessage());
            }
            @Override
            public void onComplete () {}
        };
    }

    /**
     * A key is stored only when rc is "00", rd is "sukses" (both case-insensitive) and key is
     * non-empty; other replies change nothing. A missing field or bad JSON throws and shows the
     * tkn001 dialog.
     */
    private void handleKeyResponse(String mcr){

        new StringBuilder().append(mcr).append("!");             
        try {
            JSONObject data = new JSONObject(mcr);
            String rc = data.getString("rc");
            String rd = data.getString("rd");

            if(rc.equalsIgnoreCase("00") && rd.equalsIgnoreCase("sukses")) {
                String sout = data.getString("key");
                if(sout.length() > 0){
                    // Written under the same cache name that onViewCreated and saveCustomer read.
                    CacheFiles.writeFile(getActivity(), sout, "kyt");
                }
            }

        }catch(Exception e){
            new StringBuilder().append(e).append("!");              
            Dialog myDialog = new InfoDialog(getActivity(), "Error tkn001, Gagal Mengambil data", "Upss");
            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            myDialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
        // Code 1 comes from requestContactsPermission; granting does nothing more, so the user
        // opens the picker again.
        if(requestCode == 1){
            if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)){
               Toast.makeText(getActivity(), "Tidak dapat mengakses kontak", Toast.LENGTH_SHORT).show();
           }
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        try{
            // Cancels any pending key or insert request so its callbacks do not run on a destroyed
            // fragment.
            disposables.dispose();  
        } catch (Exception e) {       
            new StringBuilder().append(e).append("");
        } 
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme; 
    }
}
