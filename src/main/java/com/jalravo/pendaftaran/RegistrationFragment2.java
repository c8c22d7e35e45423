/*
 * Collects a phone number, optionally from the contacts picker, and on an SMS or WA button tap
 * sends an activation request off the main thread, then acts on the server's JSON reply. A tap
 * goes to requestOtp, which checks connectivity, a non-empty number, the agreement checkbox and
 * the isRequesting flag before calling startActivation. Its AsyncTask posts a parameter map
 * through ApiClient2. On success it resets the session and opens TokenVerifyFragment; other
 * replies show an error or a new-registration prompt. The progress dialog and isRequesting are
 * shared by the task and onDestroyView, and otpConfig, read from the session at view creation,
 * decides which OTP buttons show or are blocked.
 */
package com.jalravo.pendaftaran;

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
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.dialog.InfoDialog;
import app.dialog.TermsBottomSheet;
import app.network.ApiClient2;
import app.permission.PermissionRationaleDialog;
import resources.Ids;
import resources.Layouts;
import resources.Strings;

import com.google.gson.Gson;
import com.jalravo.menu_akun.akunHubungiKami;
import com.jalravo.pendaftaran.data.ModelResponOtp;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.NetworkChecker;
import com.jalravo.utils.SessionManager;
import com.jalravo.utils.ShareHelper;
import com.jalravo.utils.UserSessionHelper;
import com.jalravo.webview.webview_url;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the contact, phone-book and terms views share one onClick
 * dispatcher that branches on view id.
 */
public class RegistrationFragment2 extends Fragment implements View.OnClickListener {

    /**
     * Read by requestOtp and by the new-registration dialog, and filled in by onActivityResult
     * after a contact is picked.
     */
    EditText phoneInput;
    /**
     * Gate for sending a request: when unchecked, requestOtp opens TermsBottomSheet with this
     * checkbox instead of calling the server.
     */
    CheckBox agreeCheckBox;
    /**
     * Captured in onCreateView from getContext().
     */
    Context _context;

    /* Menghandle request menghindari mengirim aksi yang sama kembali pada jeda waktu yang belum selesai */
    boolean isRequesting = false;



    /* koneksi */
    ProgressDialog progress;


    /* variable untuk root */
    String rootStatus = "tidak";

    /* model view */
    ModelResponOtp otpConfig; // menampung data yang sudah disimpan di session


    /**
     * Builds a JSON object whose MCC, MNC, LAC and CID keys all hold empty strings and returns its
     * text. If building throws, it returns the empty string it started with. The result is sent as
     * "lok".
     */
    private String getCellInfo(){
        String cell = "";
        try {
            JSONObject lok = new JSONObject();
            lok.put("MCC","")
                    .put("MNC","")
                    .put("LAC","")
                    .put("CID","");
                cell=lok.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e){

        }
        return cell;
    }


    /**
     * True only when READ_CONTACTS is granted; both contact buttons check it before launching the
     * picker.
     */
    private boolean hasContactsPermission(){
        int hasPermission = ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.READ_CONTACTS);
        if (hasPermission == PackageManager.PERMISSION_GRANTED){
            return true;
        }
        return false;
    }

    /**
     * url, phone, encodedDate and platform reach the task through execute as param[0] to param[3],
     * while level is captured directly. For example startActivation("user", typed number, date,
     * "Mobile", "sms") sends us=user, nm=typed number, tgl=date, sa=Mobile and lv=sms.
     */
    private void startActivation(final String url,final String phone, final String encodedDate,final String platform,final String level) {
        // AsyncTask: onPreExecute and onPostExecute run on the main thread, and doInBackground
        // runs the network call on a worker thread.
        class GetJSON extends AsyncTask<String, Void, String> {


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Raised before the request so that requestOtp refuses to start a second task
                // until onPostExecute or onDestroyView clears it.
                isRequesting = true;
                // Non-cancelable, and kept in a field so onDestroyView can dismiss it if the view
                // goes away mid-request.
                progress = ProgressDialog.show(getActivity(), "", "Sinkronisasi Data", false, false);
            }

            @Override
            protected String doInBackground(String... param) {
                // create token
                UserSessionHelper userSessionHelper = new UserSessionHelper(getActivity());
                // Five-character code that becomes the second input to hashConcat for the "ky"
                // value.
                String randomKey = userSessionHelper.randomCode(5);

                // Build.SERIAL is the starting value. On Android O and later, Build.getSerial()
                // throws SecurityException without phone-state permission, and the empty catch
                // then keeps the earlier value.
                String serial = Build.SERIAL;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {

                        serial = Build.getSerial();

                    } catch (Exception ignored) {
                    }
                }
                // Fallback so the replaceAll below cannot throw on a null serial.
                if (serial == null)
                    serial = "unknown";

                // Kept as the value if the ANDROID_ID lookup throws, for example when getContext()
                // is null after the fragment detaches.
                String adid = "kosong";
                try {
                    adid = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (Exception e) {
                }



                HashMap<String, String> p = new HashMap<>();
                p.put("us", param[0]);
                p.put("nm", param[1]);
                // Removes every character except ASCII letters, digits and spaces.
                p.put("sr", serial.replaceAll("[^A-Za-z0-9 ]", ""));
                p.put("mail", "");
                p.put("sim", "simid");
                p.put("op1", "operator");
                p.put("op2", "operator2");
                p.put("hp", "Nomorhp");
                p.put("tgl", param[2]);
                p.put("sa", param[3]);
                p.put("lok", getCellInfo());
                // Hashes the same action name that is sent as "aksi", together with the random
                // code.
                p.put("ky", userSessionHelper.hashConcat("aktifasi_new2", randomKey));
                // Field value, initialised to "tidak".
                p.put("isRoot",rootStatus);
                p.put("deviceId", adid);
                p.put("lv", level);
                p.put("aksi", "aktifasi_new2");
                ApiClient2 apiClient2 = new ApiClient2();
                // Blocks this worker thread until the call returns; the returned string is what
                // onPostExecute parses.
                return apiClient2.request(p, getActivity());
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Cleared before the detached check, so the flag is reset even on the early
                // return.
                isRequesting = false;
                // Without a host activity no dialog can be built, so the reply is dropped.
                if (getActivity() == null) {
                    return;
                }
                try {

                    // The timeout text is compared before JSON parsing because it is not JSON. A
                    // null reply throws here and lands in the general catch with the connection
                    // message.
                    if(s.equalsIgnoreCase("connection time out")){
                        showErrorDialog("Time out, silakan coba lagi");
                    }else {

                        JSONObject json = new JSONObject(s);
                        // A missing "data" key throws JSONException, which leads to the generic
                        // retry message.
                        String _data = json.getString("data");
                        // The reply's "data" value picks the outcome: "success", "salah" and
                        // "gagal" are matched case-insensitively, and any other text goes to the
                        // last branch.
                        if (_data.equalsIgnoreCase("success")) {
                            ShareHelper.shareTextWithContext("Login Sukses2", "Proses login2", "Token",getActivity());
                            // A success reply must also carry "kodeAgen"; without it getString
                            // throws and the retry message shows.
                            String kodeAgent = json.getString("kodeAgen");


                            // create preference session
                            SessionManager sessionManager = new SessionManager(getActivity());
                            try {
                                // A failing clear is swallowed so the new date session below is
                                // still written.
                                sessionManager.clear();
                            }catch (Exception e){}
                            // Stores the platform label and the formatted request time as the new
                            // session after the old one is cleared.
                            sessionManager.createTglSession(platform, encodedDate);


                            // get custom view
                            DialogFragment tokenDialog = TokenVerifyFragment.newInstance(getActivity(), mainPendaftaranLogin.fcmToken, kodeAgent, phone, level);
                            // Not cancelable, so back or an outside tap cannot dismiss the token
                            // step.
                            tokenDialog.setCancelable(false);
                            tokenDialog.show(getActivity().getSupportFragmentManager(), "ActionBottomDialog");

                        }else if(_data.equalsIgnoreCase("salah")){
                            showErrorDialog("Kode agen atau nomor tidak valid");
                        }else if(_data.equalsIgnoreCase("gagal")){
                            showErrorDialog("Tidak dapat melanjutkan, silakan klik menu bantuan");
                        }else{
                            // cek apa masuk pendaftaran baru
                            try{
                                // Other replies: a non-empty kodeAgen shows the text as an error.
                                // An empty kodeAgen with text containing "daftar baru" in any case
                                // opens the new-registration prompt. A missing kodeAgen throws and
                                // is caught below, and the text is shown as an error.
                                String kodeAgent = json.getString("kodeAgen");
                                if(kodeAgent==null){
                                    showErrorDialog(_data);
                                }else if(!kodeAgent.equalsIgnoreCase("")){
                                    showErrorDialog(_data);
                                }else if(_data.toLowerCase().contains("daftar baru")){
                                    showNewRegistrationDialog(_data);
                                }else{
                                    showErrorDialog(_data);
                                }

                            }catch (Exception e){
                                showErrorDialog(_data);
                            }

                        }
                    }
                } catch (JSONException e) {
                    // JSON that cannot be parsed, or a missing key, logs the failure and asks the
                    // user to retry.
                    ShareHelper.shareTextWithContext("Login Gagal", "Error Respon Api","Login", getActivity());
                    showErrorDialog("Maaf terjadi kesalahan, silakan coba lagi");
                } catch (Exception e){
                    // Any other exception, such as a null reply, is reported as a connection
                    // problem.
                    ShareHelper.shareTextWithContext("Login Gagal", "Error Respon Api","Login", getActivity());
                    showErrorDialog("Gagal periksa koneksi internet anda");
                }
                // Reached after every branch above except the early return for a detached
                // fragment.
                progress.dismiss();
            }
        }

        // kirim parameter dalam bentuk array
        GetJSON getJSON = new GetJSON();
        // Argument order must match the param indices read in doInBackground.
        getJSON.execute(url, phone, encodedDate, platform);

    }

    /* PROSES OTP */
    private void requestOtp(View v, final String layanan) {
        // When offline, shows a dismiss-only dialog and sends nothing. The layanan value ("sms" or
        // "wa") becomes the "lv" parameter.
        NetworkChecker networkChecker = new NetworkChecker(getActivity());
        if(networkChecker.isConnected()){

            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Jakarta"));
            // Formats the current time in Asia/Jakarta as yyyy-MM-dd HH:mm:ss, then turns each '-'
            // into 'b' and each ':' into 'a', giving the shape yyyybMMbdd HHammass.
            String date = simpleDateFormat.format(calendar.getTime()).replace("-", "b").replace(":", "a");

            String telpon = phoneInput.getText().toString();



            // An empty number does nothing and shows no message.
            if (telpon.length() > 0) {
                if(agreeCheckBox.isChecked()){
                    // Nothing is sent while a request is in flight or when the input is exactly
                    // that string.
                    if(!isRequesting && !telpon.equalsIgnoreCase("0000001111111")){
                        startActivation("user", telpon, date, "Mobile",layanan);
                    }
                }else{
                    // Shown instead of sending; the sheet receives the checkbox it can act on.
                    TermsBottomSheet termsBottomSheet = new TermsBottomSheet(getContext(), agreeCheckBox);
                    termsBottomSheet.show(getActivity().getSupportFragmentManager(), termsBottomSheet.getTag());
                }

            }
        }else{
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle("Koneksi Gagal");
            alertDialog.setMessage("Mohon cek koneksi internet anda");
            alertDialog.setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }


    }


    /**
     * Request code 2 matches the check in onRequestPermissionsResult; onActivityResult uses the
     * same number for the contact picker.
     */
    private void requestContactsPermission() {
        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 2);
    }

    /**
     * The span runs from start to the builder's end after appending, so callers must pass the
     * length taken before the append for only the new text to be clickable.
     */
    private void appendClickableLink(SpannableStringBuilder builder, int start, String textToAppend, String url) {
        builder.append(textToAppend);
        builder.setSpan(new ClickableLinkSpan(url), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * The stored text, not a URL, picks the target screen; it is matched case-insensitively.
     */
    private class ClickableLinkSpan extends ClickableSpan {
        String linkText;

        ClickableLinkSpan(String linkText) {
            this.linkText = linkText;
        }

        @Override
        public void onClick(View widget) {
            Intent intent;
            // "Ketentuan Layanan" opens mainTerm, "Kebijakan Privasi" opens the web view with a
            // link and title, and any other text returns without starting anything.
            if(linkText.equalsIgnoreCase("Ketentuan Layanan")){
                ShareHelper.shareTextWithContext("Klik Syarat dan Ketentuan", "Syarat dan Ketentuan","login", getActivity());
                intent = new Intent(getActivity(), mainTerm.class);

            }else if(linkText.equalsIgnoreCase("Kebijakan Privasi")){
                ShareHelper.shareTextWithContext("Klik Kebijakan privasi", "Lihat Kebijakan privasi","login",getActivity());
                intent = new Intent(getActivity(), webview_url.class);
                intent.putExtra("link","https://contohapp.example/kebijakan-privasi-2/");
                intent.putExtra("title","Kebijakan privasi");
            }else{
                return;
            }
            startActivity(intent);
        }

        /**
         * Removes the default underline and paints the link text red.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
            ds.setColor(Color.RED);
        }
    }

    /**
     * Does nothing when no view has focus; getActivity() must be non-null when called.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getActivity().getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getApplicationWindowToken(), 0);
    }

    /**
     * Dismiss-only dialog used for every error outcome in this fragment.
     */
    public void showErrorDialog(String text) {
        // klik ulang / error
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(text);
        alertDialog.setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * The positive button forwards the typed number to the registration tab, and the negative
     * button just closes the dialog.
     */
    public void showNewRegistrationDialog(String text) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(text);

        alertDialog.setPositiveButton("Daftar Baru", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                Activity activity = getActivity();
                if(activity!=null){
                    // The host activity must be mainPendaftaranLogin for this cast and for the tab
                    // switch.
                    mainPendaftaranLogin _parent = (mainPendaftaranLogin)activity;
                    // get nomor hp
                    String _nomorHP= phoneInput.getText().toString();
                    // Only input longer than 7 characters is broadcast, stripped to digits under
                    // "hp_daftar"; the tab switch happens either way.
                    if(_nomorHP.length() > 7){
                        Intent intent = new Intent(AppConstants.SET_NOMOR_HP_PENDAFTARAN);
                        intent.putExtra("hp_daftar",_nomorHP.replaceAll("[^0-9]","")); // validate
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    }
                    _parent.showRegisterTab();
                }

                dialog.dismiss();
            }
        });

        alertDialog.setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Handles the contact pick started with code 2. The last path segment of the returned URI is
     * looked up as Phone._ID to fetch the number. Then "+62" becomes "0" and dashes and spaces are
     * removed, so "+62 812-345" becomes "0812345".
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        Cursor cursor = null;
        try {
            String phoneNo = null;
            if (resultCode == Activity.RESULT_OK) {
                if (reqCode == 2) {
                    Uri uri = data.getData();
                    String userId = uri.getLastPathSegment();
                    cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone._ID + "=?", new String[]{userId}, null);
                    int phoneNumberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    if (cursor.moveToFirst()) {
                        phoneNo = cursor.getString(phoneNumberIndex);

                        phoneNo = phoneNo.replace("+62", "0");
                        phoneNo = phoneNo.replace("-", "");
                        phoneNo = phoneNo.replace(" ", "");
                        phoneNo = phoneNo.trim();

                        phoneInput.setText(phoneNo);
                    } else {
                        // The picked ID matched no phone row.
                        Toast.makeText(getActivity(), "error", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // Any non-OK result shows the cancelled message, whatever the request code.
                Toast.makeText(getActivity(), Strings.contactPickCancelled, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Exceptions such as a null data intent are shown as a toast with their message.
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            // Closed in finally so the cursor is released on both the normal and the exception
            // path.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The keyboard is hidden first on every click. Without permission, the phone-book button asks
     * for it and shows a rationale, and the contact button only asks; both return, so the user
     * must tap again after granting.
     */
    @Override
    public void onClick(View v) {

        hideKeyboard();

        if (v.getId() == Ids.phoneBookButton) {
            // jika tidak ada akses
            if (!hasContactsPermission()) {
                // ajukan permintaan
                requestContactsPermission();

                DialogFragment dialogK = new PermissionRationaleDialog("Aplikasi ini membutuhkan izin", "Aplikasi membutuhkan akses Kontak supaya mempermudah kamu mengisi data untuk login atau pendaftaran", getContext());
                // The rationale is shown only when a fragment manager is available.
                if(getFragmentManager()!=null)
                dialogK.show(getFragmentManager(), "bottomSheatGlobal");
                return;
            }
            try {
                Intent iz = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(iz, 2);
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Ups :(", Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == Ids.contactButton) {
            if (!hasContactsPermission()) {
                // ajukan permintaan
                requestContactsPermission();
                return;
            }
            try {
                Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(i, 2);
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Ups :(", Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == Ids.termsButton) {
            // jadikan syarat dan ketentuan sebagai onclick
            Intent _intent = new Intent(getActivity(), mainTerm.class);
            // Opens the terms screen for the terms icon.
            startActivity(_intent);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        final View view = inflater.inflate(Layouts.registrationFragment, container, false);
        _context = getContext();

        phoneInput = view.findViewById(Ids.phoneInput);
        agreeCheckBox = view.findViewById(Ids.agreeCheckBox);
        // An empty StateListDrawable removes the checkbox's default box graphic.
        agreeCheckBox.setButtonDrawable(new StateListDrawable());


        /* mengatur variable view */
        ImageView contact = view.findViewById(Ids.contactButton);
        RelativeLayout smsButton = view.findViewById(Ids.smsButton);
        RelativeLayout waButton = view.findViewById(Ids.waButton);


        ImageView docs = view.findViewById(Ids.termsButton);
        TextView textView = (TextView) view.findViewById(Ids.termsText);
        final Spanned sp = Html.fromHtml(getResources().getString(Strings.termsHtml));
        textView.setText(sp);
        RelativeLayout helpLayout = (RelativeLayout) view.findViewById(Ids.helpButton);
        ImageView phoneBookImageView = (ImageView) view.findViewById(Ids.phoneBookButton);
        // Logs the tap and opens akunHubungiKami.
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.shareTextWithContext("Klik Hubungi Kami","Lihat Hubungi Kami","login",getActivity());
                Intent _intent = new Intent(getActivity(), akunHubungiKami.class);
                startActivity(_intent);
            }
        });

        phoneBookImageView.setOnClickListener(this);
        docs.setOnClickListener(this);
        textView.setOnClickListener(this);

        /* -------------------END VIEW VARIABLE--------------------------*/



        /* had onclick */
        contact.setOnClickListener(this);


        SpannableStringBuilder builder = new SpannableStringBuilder("");
        builder.append("Dengan masuk atau daftar, kamu sudah setuju dengan ");
        // The current length is passed as start before appending, so the span covers only
        // "Ketentuan Layanan"; the same holds for the next link.
        appendClickableLink(builder,builder.length(),"Ketentuan Layanan","Ketentuan Layanan");
        builder.append(" dan ");
        appendClickableLink(builder,builder.length(),"Kebijakan Privasi","Kebijakan Privasi");
        builder.append(" CONTOHAPP.");

        // ClickableSpan clicks fire only with LinkMovementMethod set on the TextView.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(builder);

        try{
            UserSessionHelper userSessionHelper = new UserSessionHelper(getActivity());

            // A null session value makes Gson return null, and the null dereference that follows
            // is caught. otpConfig then stays null, both buttons stay visible, and the click
            // handlers skip the disable check.
            otpConfig = new Gson().fromJson(userSessionHelper.getViewOtp(),ModelResponOtp.class);
            if(otpConfig.otp_wa.isHidden)
                waButton.setVisibility(View.GONE);
            if(otpConfig.otp_sms.isHidden)
                smsButton.setVisibility(View.GONE);

            String logOtpViewWa = otpConfig.otp_wa.isHidden +"isHidden";
            String logOtpViewWa2 = otpConfig.otp_wa.isDisable +"isDisable";
            String logOtpViewWa3 = otpConfig.otp_wa.keterangan +"keterangan";

            String logOtpViewSms = otpConfig.otp_sms.isHidden +"isHidden";
            String logOtpViewSms2 = otpConfig.otp_sms.isDisable +"isDisable";
            String logOtpViewSms3 = otpConfig.otp_sms.keterangan +"keterangan";

        }catch (Exception e){
            String a = e+"otp_wa";
        }
        waButton.setOnClickListener(this);
        smsButton.setOnClickListener(this);


        // setOnClickListener replaces the listener set just above, so this handler is the one that
        // runs for SMS; the WA button is handled the same way below.
        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no config the request goes ahead. When SMS is marked disabled, the
                // configured explanation is shown and nothing is sent.
                if (otpConfig != null) {
                    if(otpConfig.otp_sms.isDisable){
                        Dialog d = new InfoDialog(getActivity(), otpConfig.otp_sms.keterangan , "Upss");
                        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        d.show();
                        return;
                    }
                }

                // "sms" is sent as the "lv" parameter.
                requestOtp(view,"sms");
            }
        });

        waButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (otpConfig != null) {
                    if(otpConfig.otp_wa.isDisable){
                        Dialog d = new InfoDialog(getActivity(), otpConfig.otp_wa.keterangan , "Upss");
                        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        d.show();
                        return;
                    }
                }

                // "wa" is sent as the "lv" parameter.
                requestOtp(view,"wa");
            }
        });


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Dismissing the progress dialog here keeps it from outliving the view. Clearing isRequesting
     * lets a recreated view send again.
     */
    @Override
    public void onDestroyView() {
        if (progress != null)
            progress.dismiss();
        isRequesting = false;
        super.onDestroyView();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a denial gets feedback; on a grant nothing opens, and the user taps the contact
        // button again.
        if (requestCode == 2) {
            if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Toast.makeText(getActivity(), "Tidak dapat mengakses kontak", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        // The superclass records the visibility; the delayed task posted afterwards has an empty
        // body.
        super.setMenuVisibility(visible);
        try {
            Handler handle = new Handler();
            if (visible) {
                handle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 0);
            }
        } catch (Exception e) {
        }
    }


}
