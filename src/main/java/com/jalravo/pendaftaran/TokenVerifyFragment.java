/*
 * Shows a bottom sheet where the user enters a six-digit token, typed by hand or delivered through
 * a local broadcast, and sends it to the server through ApiClient2. The request also carries
 * stored session values, Base64-encoded device build details and a random 25-character code. The
 * static fields set by newInstance carry the caller's activity, username, phone number, push token
 * and delivery method into the instance, so newInstance must run before the sheet is shown. A
 * five-minute countdown shows the resend button after thirty seconds. When it ends, a second
 * five-minute timer starts, and its end closes the session. A success reply saves the login
 * session and opens settingKunciApp.
 */
package com.jalravo.pendaftaran;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jalravo.allServiceIntent.serviceLevel;
import com.jalravo.menu_akun.akunHubungiKami;
import com.jalravo.menu_home.slider.sliderHomeApp;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.SessionManager;
import com.jalravo.utils.ShareHelper;
import com.jalravo.utils.UserSessionHelper;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import app.network.ApiClient2;
import app.resources2.DrawableRes;
import app.resources2.IdsA;
import app.resources2.IdsC;
import app.resources2.IdsD;
import app.resources2.ResourceIds;

import com.google.android.gms.auth.api.phone.SmsRetriever;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.api.GoogleApiClient;

import com.google.android.gms.auth.api.Auth;

public class TokenVerifyFragment extends BottomSheetDialogFragment implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks {

    /**
     * These are static so newInstance can set them before the instance exists; every instance
     * shares them, and each newInstance call overwrites them. gcmToken keeps its initial literal
     * until newInstance assigns it.
     */
    public static String verificationMethod, username, phoneNumber, gcmToken = "kosong";
    public static Activity currentActivity;
    RelativeLayout loadingLayout;

    /**
     * isLocked is set while a request runs and after the fifth wrong token, but only the broadcast
     * receiver checks it, so it blocks automatic submission and not the submit button.
     * sessionExpired is set when the session timer ends.
     */
    boolean isLocked = false, sessionExpired = false, sessionEndShown = false;
    private TextView timerText;
    /**
     * Random 25-character code made in onViewCreated, sent as "token" and stored with
     * createFbSession on success.
     */
    String fbToken = null;
    LinearLayout resendLayout, contentLayout;
    Button resendButton;
    /**
     * Flipped on every tick below 30 seconds, so the timer text alternates between visible and
     * invisible every 500 ms.
     */
    private boolean blinkVisible;
    private GoogleApiClient apiClient2;
    private CountDownTimer countDownTimer;
    private CountDownTimer sessionTimer;

    /**
     * Guards the submit button against a second tap while a request is pending; onPostExecute
     * clears it. wrongTokenCount counts "token beda" replies for this instance only.
     */
    boolean isSubmitting = false;
    int wrongTokenCount = 0;

    /**
     * Registered with LocalBroadcastManager in onCreateView and unregistered in onDestroy. It
     * submits the "token" extra; the "masking" extra only picks which event text is logged on
     * success.
     */
    private final BroadcastReceiver smsReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals(AppConstants.SMS_VALIDASI_ACTION) && !isLocked) {
                submitToken(intent.getStringExtra("token"), intent.getBooleanExtra("masking", false));
            }
        }
    };


    @Override
    public void onClick(View view) {
        switch (((TextView) view).getText().toString()) {
        }
        throw null;
    }

    /**
     * The local AsyncTask class captures code and masking from this call, so each submission
     * builds its own request from them.
     */
    private void submitToken(String code, boolean masking){
        class AsyncClient2 extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                hideKeyboard();
                // Locking before the request starts makes any broadcast that arrives mid-request
                // get ignored.
                isLocked = true;
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(String... codes) {
                // The saved "con" and "date" details are sent below as "sa" and "tgl".
                SessionManager session = new SessionManager(getActivity());
                HashMap<String, String> user = session.getUserDetails();
                String sa = user.get("con");
                String tgl = user.get("date");

                // Build.SERIAL is the fallback. On API 26 and up, getSerial is tried, and any
                // exception, such as a SecurityException without phone-state permission, keeps the
                // fallback. Null becomes "unknown".
                String serial = android.os.Build.SERIAL;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        serial = android.os.Build.getSerial();
                    } catch (Exception e) {
                    }
                }
                if (serial == null) {
                    serial = "unknown";
                }

                // Build details are joined as "KEY : value" lines, then UTF-8 encoded and Base64
                // encoded with DEFAULT flags, which wraps the output into lines. The serial here
                // is the value before the cleanup below.
                String info = "VERSION.RELEASE : " + android.os.Build.VERSION.RELEASE
                        + "\nVERSION.INCREMENTAL : " + android.os.Build.VERSION.INCREMENTAL
                        + "\nVERSION.SDK.NUMBER : " + android.os.Build.VERSION.SDK_INT
                        + "\nBOARD : " + android.os.Build.BOARD
                        + "\nBRAND : " + android.os.Build.BRAND
                        + "\nDISPLAY : " + android.os.Build.DISPLAY
                        + "\nHARDWARE : " + android.os.Build.HARDWARE
                        + "\nHOST : " + android.os.Build.HOST
                        + "\nID : " + android.os.Build.ID
                        + "\nMODEL : " + android.os.Build.MODEL
                        + "\nPRODUCT : " + android.os.Build.PRODUCT
                        + "\nSERIAL : " + serial
                        + "\nTIME : " + android.os.Build.TIME
                        + "\nTYPE : " + android.os.Build.TYPE
                        + "\nUSER : " + android.os.Build.USER;
                byte[] infoBytes;
                try {
                    infoBytes = info.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a required charset on every Java platform, so this branch is not
                    // reached in practice.
                    infoBytes = "tidak ada".getBytes();
                }
                String info64 = Base64.encodeToString(infoBytes, Base64.DEFAULT);

                // Keeps only letters, digits and spaces, so "AB-12_c" becomes "AB12c".
                serial = serial.replaceAll("[^A-Za-z0-9 ]","");
                HashMap<String, String> mapToken = new HashMap<String, String>();
                mapToken.put("serial", serial);
                mapToken.put("username", username);
                mapToken.put("nm", phoneNumber);
                mapToken.put("user", info64);
                mapToken.put("r_token", code);
                mapToken.put("token", fbToken);
                mapToken.put("tgl", tgl);
                mapToken.put("sa", sa);
                mapToken.put("gcm", gcmToken);
                mapToken.put("status", "1");
                // Dots become "x", so "4.9.5" is sent as "4x9x5".
                mapToken.put("versi", "4.9.5".replace(".","x"));
                mapToken.put("aksi", "tokenNew");

                // The request runs synchronously on the background thread, and its response string
                // goes straight to onPostExecute.
                ApiClient2 client = new ApiClient2();
                return client.request(mapToken, currentActivity);

            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Cleared before parsing so a new tap is possible whatever branch follows; it is
                // cleared again at the end.
                isSubmitting = false;
                try {
                    // Only this exact timeout text, in any case, is treated as a timeout. Any
                    // other reply is parsed as JSON with a "data" string, and parse failures fall
                    // to the catch block.
                    if (s.equalsIgnoreCase("connection time out")) {
                        Toast.makeText(currentActivity, "Time out, ulangi lagi", Toast.LENGTH_LONG).show();
                    } else {
                        String ret = new JSONObject(s).getString("data");


                        String fa = null;
                        // A data string with a star is split into the part before the first star,
                        // which replaces s for the success check, and the next part, which becomes
                        // fa. For example, "success*abc" gives s = "success" and fa = "abc".
                        // Nothing after the star makes the second nextToken throw, ending in the
                        // catch block. Without a star, s stays the whole raw reply.
                        if (ret.contains("*")){
                            if (masking) {
                                ShareHelper.shareTextWithContext("Token1 Sukses", "Proses login2", "Token", getActivity());
                            } else {
                                ShareHelper.shareTextWithContext("Token2 Sukses", "Proses login2", "Token", getActivity());
                            }
                            StringTokenizer stringTokenizer = new StringTokenizer(ret, "*");
                            s = stringTokenizer.nextToken();
                            fa = stringTokenizer.nextToken();
                        }

                        // Replies are matched in this order: "gagal", "token beda", then "success"
                        // anywhere in s. Any other text is shown verbatim.
                        if (ret.equalsIgnoreCase("gagal")) {
                            isLocked = false;
                            Toast.makeText(currentActivity, "Gagal, ulangi lagi", Toast.LENGTH_LONG).show();
                        } else {
                            if (ret.equalsIgnoreCase("token beda")) {

                                // Only the fifth wrong reply shows the lockout dialog. It cannot
                                // be cancelled, and its button also closes the sheet. Earlier
                                // wrong replies unlock and show a plain retry dialog.
                                wrongTokenCount = wrongTokenCount + 1;
                                AlertDialog.Builder builder;
                                if (wrongTokenCount==5) {
                                    isLocked = true;
                                    builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle("Peringatan");
                                    builder.setMessage("Anda telah salah memasukkan token lebih dari 5 kali, silakan aktifasi ulang.");
                                    builder.setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            dismiss();
                                        }
                                    });
                                    builder.setCancelable(false);
                                } else {
                                    isLocked = false;
                                    builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle("Kode Token Salah ");
                                    builder.setMessage("Silakan masukkan kode token yang benar");
                                    builder.setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                }
                                builder.show();

                            } else if (s.toLowerCase().contains("success")) {
                                // The typed or broadcast token is stored as the login password
                                // value. fa is null when the reply had no star.
                                SessionManager session = new SessionManager(getActivity());
                                session.createLoginSession(username, code);
                                session.createFaSession(fa);
                                session.createHPSession(phoneNumber);
                                session.createFbSession(fbToken);
                                openKunciApp(username);
                            } else {
                                isLocked = false;
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage(ret);
                                builder.setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception here, including JSON errors and a missing second token,
                    // unlocks and reports a connection problem.
                    isLocked = false;
                    Toast.makeText(currentActivity, "Gagal Periksa Koneksi Internet Anda", Toast.LENGTH_LONG).show();
                }
                isSubmitting = false;
                loadingLayout.setVisibility(View.GONE);
            }
        }


        AsyncClient2 task = new AsyncClient2();
        task.execute(code);
    }


    /**
     * Starts the background services, opens settingKunciApp with CLEAR_TOP, and finishes the
     * activity passed to newInstance, which also ends this sheet's host.
     */
    private void openKunciApp(String username){
        startBackgroundServices();
        Intent intent = new Intent(currentActivity, settingKunciApp.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        currentActivity.finish();
    }

    /**
     * Arguments are kept in static fields rather than a Bundle, and the fragment reads them from
     * there.
     */
    public static TokenVerifyFragment newInstance(Activity currentAct, String token, String username2, String phone, String verificationMethod2) {
        username = username2;
        currentActivity = currentAct;
        phoneNumber = phone;
        gcmToken = token;
        verificationMethod = verificationMethod2;
        return new TokenVerifyFragment();
    }

    /**
     * Runs 300 seconds with 500 ms ticks. For example, millis 125400 gives secondsLeft 125 and
     * shows "02:05". Below 30 seconds, the warning style applies and the text blinks. The resend
     * button appears once secondsLeft drops to 270, thirty seconds after the start.
     */
    private void startCountdown() {
        final long timerDuration = (300) * 1000;
        countDownTimer = new CountDownTimer(timerDuration, 500) {
            @Override
            public void onTick(long millis) {
                final long secondsLeft = millis / 1000;
                if (millis < 30000) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        timerText.setTextAppearance(IdsD.timer_warning);
                    } else {
                        timerText.setTextAppearance(currentActivity, IdsD.timer_warning);
                    }
                    if (blinkVisible) {
                        timerText.setVisibility(View.VISIBLE);
                    } else {
                        timerText.setVisibility(View.INVISIBLE);
                    }
                    blinkVisible = !blinkVisible;
                }
                if (!sessionExpired) {
                    if (secondsLeft <= 270) {
                        resendButton.setVisibility(View.VISIBLE);
                    }
                    timerText.setText(String.format("%02d", secondsLeft / 60) + ":" + String.format("%02d", secondsLeft % 60));
                }
            }

            @Override
            public void onFinish() {
                // On finish, it pins the display to zero and shows the resend layout. It then
                // starts the session timer unless the session has already expired; any exception
                // from starting it is ignored.
                timerText.setText("00:00");
                resendLayout.setVisibility(View.VISIBLE);

                countDownTimer.cancel();


                if (!sessionExpired) {

                    try {
                        startSessionTimer();
                    } catch (Exception e) {

                    }

                }

            }
        }.start();
    }

    /**
     * A second 300-second timer whose ticks do nothing. Its end marks the session expired and
     * shows a non-cancellable dialog whose button closes the sheet. Any exception while building
     * or showing the dialog is ignored.
     */
    private void startSessionTimer() {
        final long timerDuration = 300 * 1000;
        sessionTimer = new CountDownTimer(timerDuration, 500) {
            public void onTick(long millisUntilFinished) {
                // leave this empty
            }

            public void onFinish() {
                sessionExpired = true;
                sessionTimer.cancel();
                sessionEndShown = true;


                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Sesi anda telah berakhir");
                    builder.setPositiveButton("Keluar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            dismiss();
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                } catch (Exception e) {

                }


            }
        }.start();
    }

    /**
     * Each service is started in its own try block, so a failure to start the first does not stop
     * the second.
     */
    private void startBackgroundServices(){
        try {
            Intent intentService = new Intent(currentActivity, serviceLevel.class);
            currentActivity.startService(intentService);
        }catch (Exception e){
        }
        try {
            Intent intentService = new Intent(currentActivity, sliderHomeApp.class);
            currentActivity.startService(intentService);
        }catch (Exception e){
        }
    }

    /**
     * Uses the focused view's window token; with no focused view nothing happens. It needs the
     * fragment to be attached, since getActivity is dereferenced.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getApplicationWindowToken(), 0);
        }
    }

    /**
     * Required by ConnectionCallbacks; neither callback acts on the connection state.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered each time the view is created and paired with the unregister call in
        // onDestroy.
        LocalBroadcastManager.getInstance(currentActivity).registerReceiver(smsReceiver,new IntentFilter(AppConstants.SMS_VALIDASI_ACTION));
        return inflater.inflate(IdsA.sheet_token_verify, container, false);
    }

    /**
     * Stops both timers so no tick touches views after destruction. It also disconnects the client
     * created in onViewCreated and removes the receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (sessionTimer != null) {
            sessionTimer.cancel();
        }
        apiClient2.disconnect();
        // Unregister the receiver
        LocalBroadcastManager.getInstance(currentActivity).unregisterReceiver(smsReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts the Play services SMS Retriever, which listens for a matching message for up to
        // five minutes. Neither the success nor the failure result is acted on.
        Task<Void> task = SmsRetriever.getClient(getActivity()).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {

            @Override
            public void onSuccess(Void aVoid) {
            }
        });

        task.addOnFailureListener(new OnFailureListener() {

            @Override
            public void onFailure(Exception e) {

            }
        });

        // A GoogleApiClient with the Credentials API, connected here and disconnected in
        // onDestroy.
        apiClient2 = new GoogleApiClient.Builder(getActivity()).addApi(Auth.CREDENTIALS_API).addConnectionCallbacks(this).build();
        apiClient2.connect();

        timerText = (TextView) view.findViewById(ResourceIds.timer_text);
        final TextView codeInput = (TextView) view.findViewById(ResourceIds.token_input);
        final TextView phoneText = (TextView) view.findViewById(ResourceIds.phone_text);
        RelativeLayout hubungiKami = (RelativeLayout) view.findViewById(ResourceIds.hubungi_kami);
        loadingLayout = (RelativeLayout) view.findViewById(ResourceIds.loading_layout);
        contentLayout = (LinearLayout) view.findViewById(ResourceIds.content_layout);
        resendLayout = (LinearLayout) view.findViewById(ResourceIds.resend_layout);
        ImageView loadingIcon = (ImageView) view.findViewById(ResourceIds.loading_icon);
        TextView textView = (TextView) view.findViewById(ResourceIds.hint_text);


        hubungiKami.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareHelper.shareTextWithContext("Klik Hubungi Kami", "Lihat Hubungi Kami", "login", getActivity());
                Intent intent = new Intent(getActivity(), akunHubungiKami.class);
                startActivity(intent);
            }
        });

        // A null method defaults to "sms". Only "wa", in any case, switches the hint text.
        if (verificationMethod==null) {
            verificationMethod = "sms";
        }

        if (verificationMethod.equalsIgnoreCase("wa")) {
            textView.setText(IdsC.hint_token_wa);
        }

        loadingIcon.setBackgroundResource(DrawableRes.loading_animation);

        // A failure to start the loading animation is ignored and does not stop the sheet from
        // setting up.
        AnimationDrawable loadingAnimation = (AnimationDrawable) loadingIcon.getBackground();
        try {
            loadingAnimation.start();
        } catch (Exception e) {
            //tidak perlu diapa
        }

        phoneText.setText(phoneNumber);
        startCountdown();
        // A fresh random code is made each time the view is created, after the countdown has
        // started.
        fbToken = new UserSessionHelper(getActivity()).randomCode(25);
        Button submitButton = (Button) view.findViewById(ResourceIds.submit_button);
        resendButton = (Button) view.findViewById(ResourceIds.resend_button);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trims the input and removes dots, so "123.456" becomes "123456" and passes the
                // six-character check. Any other length clears the flag and asks for the token.
                if (!isSubmitting) {
                    String code = codeInput.getText().toString().trim().replace(".", "");
                    isSubmitting = true;

                    if (code.length()==6) {
                        hideKeyboard();
                        submitToken(code, false);
                    } else {
                        isSubmitting = false;
                        Toast.makeText(currentActivity, "Isikan Token", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the displayed phone number as "hp" to mintaOTP. The sheet stays open and
                // its timers keep running.
                String phoneNumber = phoneText.getText().toString();
                Intent intent = new Intent(currentActivity, mintaOTP.class);
                intent.putExtra("hp", phoneNumber);
                startActivity(intent);
            }
        });

    }
}
