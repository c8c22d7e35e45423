/*
 * Runs one transaction from the format string passed in the launching intent, and can require a
 * fingerprint check first. onCreate reads the intent extras and calls setupFingerprint. That
 * method either starts a scan whose success calls dispatchByMode, or calls dispatchByMode directly
 * when fingerprint use is off or unavailable. dispatchByMode either posts the transaction online
 * in a background task or hands it to an SMS app. An online reply closes the screen, shows a
 * failure dialog, or marks the screen as waiting for later local broadcasts, which messageReceiver
 * handles. The boolean fields are shared by these callbacks and decide which broadcasts still act
 * and whether back closes the screen.
 */
package com.jalravo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.network.ApiClient2;
import resources.Layouts;
import app.resources2.ResourceIds;

import com.jalravo.hutang.DebtDataReader;
import com.jalravo.hutang.DebtPaymentView;
import com.jalravo.koneksi.MessageReceivedActivityError;
import com.jalravo.koneksi.myDialog;
import com.jalravo.menu_akun.panduanApp.detailPanduanApp;
import com.jalravo.utils.AesUtils;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.NotificationHelper;
import com.jalravo.utils.ShareHelper;
import com.jalravo.utils.UserSessionHelper;

import androidx.appcompat.app.AppCompatActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.security.KeyStore;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Launched with the extras "formats", "nominal", "mode" and "pindahHalaman", and optionally
 * "hutang_status" and "kodetrx". It finishes itself once the transaction has been handed off or
 * has failed.
 */
public class kirim extends AppCompatActivity {
    private KeyStore keyStore;
    private Cipher cipher;
    /**
     * createKey stores the AES key under this alias and initCipher looks it up by the same name,
     * so the two must match.
     */
    private static final String KEY_NAME = "jalravoKey";
    private FingerprintManager.CryptoObject cryptoObject;
    private KeyguardManager keyguardManager;
    private FingerprintManager fingerprintManager;
    private KeyGenerator keyGenerator;
    /**
     * Created only when a scan is started. onResume checks it before starting a scan again.
     */
    FingerprintCallback fingerprintCallback;
    /**
     * Set by FingerprintCallback.authenticate and cleared on success. A non-null, cancelled signal
     * in onResume therefore means a scan was interrupted before it finished.
     */
    private CancellationSignal cancellationSignal;
    /**
     * Transaction text from the "formats" extra. Being static, it is shared by every instance of
     * the activity. It is reset to empty in onDestroy and whenever messageReceiver closes the
     * screen.
     */
    private static String formatData;
    UserSessionHelper session;
    /**
     * Set by restartConnection and by the "kirimLagiLangsung" broadcast.
     */
    boolean retryPending = false;
    /**
     * Counts the reconnects made for "restartService" broadcasts. Once it passes 3, the next such
     * broadcast reports a timeout instead.
     */
    int retryCount = 0;
    RelativeLayout panelUtama, panelSidikJari;
    /**
     * Gates the reconnect broadcast in restartConnection. It is cleared on back press after an
     * auth error and in onDestroy, so a closing screen no longer asks for reconnects.
     */
    boolean restartAllowed = true;
    /**
     * True when the scan could not be set up or reported an error. Only then does onBackPressed
     * close the screen.
     */
    boolean authError = false;
    /**
     * messageReceiver ignores every broadcast until this is true. It is set when the server
     * replies "forward-jabber" and when the SMS route is taken.
     */
    boolean awaitingForward = false;
    /**
     * From the "pindahHalaman" extra, defaulting to true. When false, result handling only
     * finishes, without opening the report or main screen. The SMS failure path also clears it.
     */
    boolean pindahHalaman = true;
    /**
     * Set by a "keluar" broadcast. After that, "kirimLagiLangsung" no longer re-arms the retry
     * flags.
     */
    boolean exitRequested = false;
    /**
     * Optional amount from the "nominal" extra, sent as "nom" only when it is not null.
     */
    String nominal = null;
    /**
     * Set once a connection, authorisation or service error has been handled. Later broadcasts of
     * those kinds are then ignored, so the error is reported only once.
     */
    boolean errorShown = false;
    /**
     * Debt-payment fields. hutangStatus comes from the intent; the others are filled in onCreate
     * only when it equals "1". Each is sent only when non-empty.
     */
    String kodeTrx, hutangStatus, hutangBayar, pelanggan;
    DebtDataReader hutangHelper;
    /**
     * Returns true only on API 24 or later, and only when a fingerprint manager exists, hardware
     * is detected, at least one fingerprint is enrolled, the lock screen is secured and
     * session.isTransaksiSidikJari is true. Below API 24, cekSetting stays false, and any
     * exception also gives false. It stores both system managers in fields, which setupFingerprint
     * later uses for the scan.
     */
    private boolean isFingerprintAvailable() {
        boolean cekSetting = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);

                if (fingerprintManager == null) {
                    return false;
                }

                if (!fingerprintManager.isHardwareDetected()) {
                    return false;
                }

                if (!fingerprintManager.hasEnrolledFingerprints()) {
                    return false;
                }else if(!keyguardManager.isKeyguardSecure()){
                    return false;
                }
                cekSetting = session.isTransaksiSidikJari();
            }
        } catch (Exception e) {
            return false;
        }
        return cekSetting;
    }

    /**
     * Generates an AES/CBC/PKCS7 key under KEY_NAME in the Android keystore that needs user
     * authentication, so the cipher built on it is unlocked by the scan. Errors are swallowed. If
     * a getInstance call fails, keyStore or keyGenerator stays null, and setupFingerprint checks
     * for that before going on.
     */
    private void createKey() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Obtain a reference to the Keystore using the standard Android keystore container identifier ("AndroidKeystore") //
            try {
                keyStore = KeyStore.getInstance("AndroidKeyStore");

                //Obtain a KeyGenerator backed by the Android keystore//
                keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

                //Load the KeyStore//
                keyStore.load(null);

                //Initialize the KeyGenerator//
                keyGenerator.init(new

                        //Specify the operation(s) this key can be used for//
                        KeyGenParameterSpec.Builder(KEY_NAME,
                                KeyProperties.PURPOSE_ENCRYPT |
                                        KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)

                        //Configure this key so that the user has to confirm their identity with a fingerprint each time they want to use it//
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(
                                KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());

                //Generate the key//
                keyGenerator.generateKey();
            } catch (Exception exc) {

            }
        }
    }
    /**
     * With fingerprint enabled, creates the key, initialises the cipher and starts a scan; sending
     * then waits for onAuthenticationSucceeded. If key or cipher setup fails, no scan starts and
     * nothing is sent. authError is set instead, so the back button can close the screen. With
     * fingerprint disabled, or below API 24, the fingerprint panel is hidden and dispatchByMode
     * runs at once.
     */
    private void setupFingerprint() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ){
            if(isFingerprintAvailable()) {
                try {
                    createKey();
                } catch (Exception exc) {
                }
                if (keyStore != null && keyGenerator != null && initCipher()) {
                        cryptoObject = new FingerprintManager.CryptoObject(cipher);
                        // The callback uses this context for the permission check and its toasts.
                        fingerprintCallback = new FingerprintCallback(getBaseContext());
                       fingerprintCallback.authenticate(fingerprintManager, cryptoObject);
                } else {
                    authError = true;
                }
            }else {
            panelSidikJari.setVisibility(View.GONE);
            dispatchByMode();
            }

        }else {
            panelSidikJari.setVisibility(View.GONE);
            dispatchByMode();
        }
    }
    /* Kirim transaksi ke server secara online di background */
    private void sendTransaction(final String data, final String ac, final String fb) {
        // Runs the request on the shared thread pool rather than the serial default executor. Its
        // three params are the format string, session.getAc() and session.getFb(), sent as "data",
        // "a" and "f".
        class SendTransactionTask extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String result) {
                handleResult(result);
            }

            @Override
            protected String doInBackground(String... params) {
                return sendRequest(params);
            }

            /**
             * Runs on the worker thread. It first derives the "kp" code from the format string,
             * then builds the request map and calls ApiClient2. A null format string, or any
             * exception while parsing it, gives "-".
             */
            protected String sendRequest(String... args) {
                String amp = args[0];
                // ambil kode dari format transaksi untuk parameter "kp"
                String kirimParse;
                if (amp != null) {
                    try {
                        if (amp.contains(".")) {
                            // Counts dots as the length lost when they are removed. For example,
                            // "A.B.C" (length 5) becomes "ABC" (length 3), giving 2.
                            String point = (amp.length() - amp.replace(".", "").length())+"";
                            if (Integer.parseInt(point) <= 2) {
                                // With one or two dots the code is the text before the first dot.
                                // For example, "PLN20.12345.1234" gives "PLN20".
                                kirimParse = amp.split("\\.")[0];
                            } else {
                                // True when the first segment is empty or holds only digits and
                                // spaces. For example, "3.T10.0812.1234" has three dots and first
                                // segment "3", so the second segment "T10" is taken because it is
                                // alphanumeric.
                                if (amp.split("\\.")[0].replace(" ", "").replaceAll("[0-9]", "").equalsIgnoreCase("")) {
                                    kirimParse = amp.split("\\.")[1];
                                    if (!kirimParse.matches("[A-Za-z0-9]+")) {
                                        kirimParse = amp.split("\\.")[0];
                                    }
                                } else {
                                    kirimParse = amp.split("\\.")[0];
                                }
                            }
                            if (kirimParse == null) {
                                kirimParse = "-";
                            }
                        } else {
                            // Without dots, takes the text before the first run of characters
                            // other than letters, digits and apostrophes. "BAL 1234" gives "BAL".
                            // A string starting with such a character gives an empty first
                            // element.
                            String[] kirims = amp.split("[^a-zA-Z0-9']+");
                            kirimParse = kirims[0];
                            if (kirimParse == null) {
                                kirimParse = "-";
                            }
                        }
                    } catch (Exception k) {
                        // Reached, for example, when splitting leaves no segment at the requested
                        // index.
                        kirimParse = "-";
                    }
                }else {
                    kirimParse = "-";
                }

                HashMap<String, String> params = new HashMap<>();
                params.put("aksi", AppConstants.paymentApi);
                // Both the plain format string and session.getSaltedFr of it are encrypted with
                // AesUtils.encryptWithStoredKey. "key" carries session.sha1Hash of the same plain
                // string.
                params.put("data", AesUtils.encryptWithStoredKey(getApplicationContext(),args[0]));
                params.put("authkey", AesUtils.encryptWithStoredKey(getApplicationContext(), session.getSaltedFr(args[0])));
                params.put("key", session.sha1Hash(data));
                params.put("a", args[1]);
                params.put("f", args[2]);
                params.put("v", "4.9.5");
                params.put("kp", kirimParse);
                // Always the session's online mode, even when dispatchByMode took its mode from
                // the intent extra.
                params.put("mode", session.getOnlineMode());
                if(nominal != null)
                    params.put("nom", nominal);
                if(hutangStatus != null && !hutangStatus.equals(""))
                    params.put("hutang", hutangStatus);
                if(hutangBayar != null && !hutangBayar.equals(""))
                    params.put("bayar", hutangBayar);
                if(pelanggan != null && !pelanggan.equals(""))
                    params.put("pelanggan", pelanggan);
                ApiClient2 api = new ApiClient2();
                // The raw response string goes to handleResult on the main thread.
                return api.request(params, getApplicationContext());
            }

            /**
             * Three sentinel replies mean a connection problem and show a blocking dialog whose
             * button closes the screen. Any other reply is parsed as JSON, and the first element
             * of "data" supplies status, type and responCurl. Any parse failure, including a
             * missing first element, just finishes the activity.
             */
            protected void handleResult(String apiRespone) {
                super.onPostExecute(apiRespone);
                final Activity activity=kirim.this;
                if(apiRespone.equalsIgnoreCase("cobalagimas") || apiRespone.equalsIgnoreCase("Connection Time Out") || apiRespone.equalsIgnoreCase("errormas")){
                    // No dialog is built once the activity is finishing, because there would be no
                    // live window to attach it to.
                    if (activity.isFinishing()) return;
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    String pesan ="Error Kode 001"+"\n"+"Terjadi gangguan pada koneksi internet, periksa koneksi internet kamu atau hubungi cs kami";
                    alertDialogBuilder.setTitle("Transaksi Gagal");
                    alertDialogBuilder.setMessage(pesan);
                    alertDialogBuilder.setPositiveButton("TUTUP",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                            kirim.this.finish();
                        }
                    });
                    // Not cancelable, so the button that finishes the activity is the only way
                    // out.
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.show();
                }else {
                    try {
                        JSONObject j = new JSONObject(apiRespone);
                        JSONArray jr = j.getJSONArray("data");
                        JSONObject c = jr.optJSONObject(0);
                        String status = c.getString("status");
                        String jenis = c.getString("type");
                        String responCurl = c.getString("responCurl");

                        // An "html" reply is shown as a page in detailPanduanApp, with responCurl
                        // as "isi" and "Laporan" as the title. The activity finishes whether or
                        // not the page opens.
                        if (jenis.equalsIgnoreCase("html")) {
                            if (pindahHalaman) {
                                Intent intent = new Intent(getBaseContext(), detailPanduanApp.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("isi",responCurl);
                                intent.putExtra("jdl","Laporan");
                                startActivity(intent);
                            }
                            finish();
                        }else {
                            if (status.equalsIgnoreCase("sukses")) {
                                Toast.makeText(getBaseContext(),responCurl,Toast.LENGTH_LONG).show();
                                if(pindahHalaman){
                                    // Returns to MainActivity with "cekservice" set. CLEAR_TASK
                                    // removes this screen and everything else in the task.
                                    Intent intent = new Intent().setClass(getBaseContext(), MainActivity.class);
                                    intent.putExtra("cekservice",true);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }
                                kirim.this.finish();
                            }  else if (status.equalsIgnoreCase("forward-jabber")) {
                                // The activity stays open here. The final outcome arrives later as
                                // a local broadcast, which messageReceiver acts on only while
                                // awaitingForward is true.
                                awaitingForward = true;
                                ShareHelper.shareTextWithContext("Proses ke XMPP", "Token Transaksi Benar", "Transaksi",kirim.this.getBaseContext());
                            } else if (status.equalsIgnoreCase("gagal")) {
                                ShareHelper.shareTextWithContext("Stop Transaksi", "Token Transaksi Salah", "Transaksi",kirim.this.getBaseContext());
                                if (activity.isFinishing()) return;
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                                alertDialogBuilder.setTitle("Transaksi Gagal");
                                alertDialogBuilder.setMessage(responCurl);
                                // LOGOUT ends the session before closing; TUTUP only closes.
                                alertDialogBuilder.setPositiveButton("LOGOUT", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        session.logout();
                                        arg0.dismiss();
                                        kirim.this.finish();
                                    }
                                });
                                alertDialogBuilder.setNegativeButton("TUTUP", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        arg0.dismiss();
                                        kirim.this.finish();
                                    }
                                });
                                alertDialogBuilder.setCancelable(false);
                                alertDialogBuilder.show();
                            } else {
                                if (activity.isFinishing()) return;
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                                alertDialogBuilder.setTitle("Transaksi Gagal");
                                alertDialogBuilder.setMessage(responCurl);
                                alertDialogBuilder.setPositiveButton("TUTUP", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        arg0.dismiss();
                                        kirim.this.finish();
                                    }
                                });
                                alertDialogBuilder.setCancelable(false);
                                alertDialogBuilder.show();
                            }
                        }

                    } catch (Exception e) {
                        // A malformed reply closes the screen without any message.
                        kirim.this.finish();
                    }
                }

            }
        }

        SendTransactionTask sendTransactionTask = new SendTransactionTask();
        sendTransactionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data,ac,fb);
    }
    /**
     * Handles the "msg" extra of the two actions registered in onCreate, but only while
     * awaitingForward is set. Retry and reconnect messages return and keep the screen open.
     * "keluar", the three error messages, an exhausted reconnect, and any unknown message while no
     * error has been shown all fall through to finish and clear formatData.
     */
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (awaitingForward) {
                    String msgBroadcast = intent.getStringExtra("msg");
                    // Only records the request. The chain then falls through to close the screen.
                    if(msgBroadcast.equalsIgnoreCase("keluar"))
                        exitRequested = true;
                    else if(msgBroadcast.equalsIgnoreCase("kirimLagiLangsung")) {
                        // Re-arms the flags for another attempt without closing, unless an error
                        // was shown or "keluar" arrived. It returns in every case.
                        if(!errorShown) {
                            if(!exitRequested){
                                Toast.makeText(getBaseContext(), "Memproses Transaksi", Toast.LENGTH_LONG).show();
                                retryPending = true;
                                authError = false;
                                restartAllowed = true;
                            }
                        }
                        return;

                    }else if (msgBroadcast.equalsIgnoreCase("restartService")) {
                        if (!errorShown) {
                            // Allows four reconnects as retryCount goes 0→1, 1→2, 2→3 and 3→4. The
                            // fifth "restartService" finds 4, reports a timeout, opens the error
                            // screen and then finishes.
                            if(retryCount <= 3) {
                                retryCount += 1;
                                Toast.makeText(getBaseContext(), "Restart Service", Toast.LENGTH_LONG).show();
                                restartConnection();
                                return;
                            }else {
                                String timeOut ="XMPP Timeout";
                                ShareHelper.shareTextWithContext(timeOut, "Transaksi Gagal", "Transaksi",getBaseContext());
                                Intent theIntent = new Intent(context, MessageReceivedActivityError.class);
                                theIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                theIntent.putExtra("pesan","Transaksi Gagal.\n Koneksi Time Out, periksa koneksi internet anda atau gunakan mode sms \nError code : 002");
                                context.startActivity(theIntent);
                            }
                        } else {
                            return;
                        }
                    } else if (msgBroadcast.equalsIgnoreCase("gagalkonek")) {
                        if (!errorShown) {
                            String txt ="Gagal Connect XMPP";
                            ShareHelper.shareTextWithContext(txt, "Transaksi Gagal", "Transaksi",getBaseContext());
                            errorShown = true;
                            boolean cekBackgound = NotificationHelper.isAppInBackground(context);
                            if(!cekBackgound) {
                                Intent theIntent = new Intent(context, MessageReceivedActivityError.class);
                                theIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                theIntent.putExtra("pesan", "Transaksi Gagal.\n Tidak dapat terhubung, periksa koneksi internet anda atau gunakan mode sms \nError code : 001");
                                context.startActivity(theIntent);
                            }
                        } else {
                            return;
                        }
                    } else if (msgBroadcast.equalsIgnoreCase("not-autorized")) {
                        if (!errorShown) {
                            String txt ="XMPP Not Autorized ";
                            ShareHelper.shareTextWithContext(txt, "Transaksi Gagal", "Transaksi",getBaseContext());
                            errorShown = true;
                            boolean cekBackgound = NotificationHelper.isAppInBackground(context);
                            if(!cekBackgound) {
                                Intent theIntent = new Intent(context, MessageReceivedActivityError.class);
                                theIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                theIntent.putExtra("pesan", "Transaksi Gagal.\n Silakan logout kemudian login kembali \nError code : 401");
                                context.startActivity(theIntent);
                            }
                        } else {
                            return;
                        }
                    } else if (msgBroadcast.equalsIgnoreCase("gagalcoy")) {
                        if (!errorShown) {
                            String txt ="Service Error";
                            ShareHelper.shareTextWithContext(txt, "Transaksi Gagal", "Transaksi",getBaseContext());
                            errorShown = true;
                            boolean cekBackgound = NotificationHelper.isAppInBackground(context);
                            if(!cekBackgound) {
                                Intent theIntent = new Intent(context, MessageReceivedActivityError.class);
                                theIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                theIntent.putExtra("pesan", "Transaksi Gagal.\nAplikasi tidak terhubung dengan server. Silakan gunakan mode sms atau reconnecting \nError code : 128");
                                context.startActivity(theIntent);
                            }
                        } else {
                            return;
                        }
                    } else if (errorShown) {
                        return;
                    }

                    kirim.this.finish();
                    formatData = "";
                }
            } catch (Exception ex) {
                // Also covers a missing "msg" extra, whose null value fails the first comparison.
                kirim.this.finish();
                formatData = "";
            }
        }
    };
    /**
     * Requests a connection restart with the local RESTART_CONNECTION_APP broadcast. The request
     * is dropped once restartAllowed is false, that is after back following an auth error or after
     * onDestroy.
     */
    private void restartConnection() {
        retryPending = true;
        if (restartAllowed) {
            final Intent intent = new Intent(AppConstants.RESTART_CONNECTION_APP);
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
        }
    }

    /**
     * Builds an AES/CBC/PKCS7 cipher and initialises it for encryption with the key stored under
     * KEY_NAME, so it can be wrapped in a CryptoObject for the scan. Returns true only when both
     * steps succeed. A missing key or any keystore error returns false, as does any API level
     * below 24. onResume calls it again to get a fresh cipher for a restarted scan.
     */
    public boolean initCipher() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                cipher = Cipher.getInstance(
                        KeyProperties.KEY_ALGORITHM_AES + "/"
                                + KeyProperties.BLOCK_MODE_CBC + "/"
                                + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            } catch (Exception e) {

            }

            try {
                KeyStore keyStoreInstance = KeyStore.getInstance("AndroidKeyStore");
                keyStoreInstance.load(null);
                SecretKey key = (SecretKey) keyStoreInstance.getKey(KEY_NAME, null);
                cipher.init(Cipher.ENCRYPT_MODE, key);
                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * The route comes from session.getOnlineCustom() and the mode. The mode is taken from the
     * "mode" extra ("online", "online2", anything else meaning "sms") or, when the extra is
     * absent, from the session. Custom "0" hides the panel and goes online for online, online2 or
     * a null mode, otherwise SMS. "1" goes online unless the mode is "sms". "2" always goes online
     * and "3" always uses SMS. Any other value sends nothing.
     */
    public void dispatchByMode() {
        String jabberNumber = session.getAc();
        String serverNumber = session.getFb();
        Intent sendIntent;
        Intent intent;
        String modeIntent = getIntent().getStringExtra("mode");
        String mode;
        if (modeIntent != null) {
            if (modeIntent.equalsIgnoreCase("online"))
                mode = "online";
            else if (modeIntent.equalsIgnoreCase("online2"))
                mode = "online2";
            else
                mode = "sms";
        } else {
            mode = session.getOnlineMode();
        }
        if (session.getOnlineCustom().equals("0")) {
            panelSidikJari.setVisibility(View.GONE);
            if (mode == null || mode.equalsIgnoreCase("online") || mode.equalsIgnoreCase("online2"))
                sendTransaction(formatData, jabberNumber, serverNumber);
            else {
                // The SMS destination is session.getServer(), or getSmsCenterNumber() when that is
                // null. awaitingForward is set so later broadcasts are acted on.
                String tujuanSms = session.getServer();
                awaitingForward = true;
                String sendSMS = tujuanSms == null ? session.getSmsCenterNumber() : tujuanSms;
                try {
                    // Opens the SMS app with formatData filled in as the body, then closes this
                    // screen. The SMS app is left to do the sending.
                    sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + sendSMS));
                    sendIntent.putExtra("sms_body", formatData);
                    startActivity(sendIntent);
                    kirim.this.finish();
                } catch (Exception e) {
                    // If starting the SMS app throws, pindahHalaman is cleared, the myDialog
                    // screen shows the error text and this screen closes.
                    pindahHalaman = false;
                    intent = new Intent();
                    intent.setClass(this, myDialog.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("kirim", "Tidak dapat memproses transaksi dengan mode SMS");
                    startActivity(intent);
                    kirim.this.finish();
                }
            }
        } else if (session.getOnlineCustom().equals("1")) {
            // Only "sms", ignoring case, selects SMS. "online" and "online2" both go online.
            if (!mode.equalsIgnoreCase("sms"))
                sendTransaction(formatData, jabberNumber, serverNumber);
            else {
                String tujuanSms = session.getServer();
                awaitingForward = true;
                String sendSMS = tujuanSms == null ? session.getSmsCenterNumber() : tujuanSms;
                try {
                    sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + sendSMS));
                    sendIntent.putExtra("sms_body", formatData);
                    startActivity(sendIntent);
                    kirim.this.finish();
                } catch (Exception e) {
                    pindahHalaman = false;
                    intent = new Intent();
                    intent.setClass(this, myDialog.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("kirim", "Tidak dapat memproses transaksi dengan mode SMS");
                    startActivity(intent);
                    kirim.this.finish();
                }
            }
        } else if (session.getOnlineCustom().equals("2")) {
            // Always online, whatever the mode.
            sendTransaction(formatData, jabberNumber, serverNumber);
        } else if (session.getOnlineCustom().equals("3")) {
            // Always SMS, whatever the mode, with the same destination fallback and failure
            // handling as above.
            awaitingForward = true;
            String tujuanSms = session.getServer();
            String sendSMS = tujuanSms == null ? session.getSmsCenterNumber() : tujuanSms;
            try {
                sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + sendSMS));
                sendIntent.putExtra("sms_body", formatData);
                startActivity(sendIntent);
                kirim.this.finish();
            } catch (Exception e) {
                pindahHalaman = false;
                intent = new Intent();
                intent.setClass(this, myDialog.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("kirim", "Tidak dapat memproses transaksi dengan mode SMS");
                startActivity(intent);
                kirim.this.finish();
            }
        }
    }

    /**
     * super is not called, so back is ignored while a scan or transaction is pending. After
     * authError it stops further reconnect requests and closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (authError) {
            restartAllowed = false;
            finish();
        }
    }


    /**
     * Registers the receiver before anything is sent. Debt extras are read only when hutang_status
     * is "1": kodetrx is used to look up the received amount, and the customer id is read too;
     * failures there are ignored and the transaction goes on without them. setupFingerprint comes
     * last because it can dispatch at once and needs session, the panels and formatData already
     * set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activityKirim);
        // One receiver serves both actions, and the single unregister in onDestroy removes it for
        // both.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(AppConstants.SALDO_KURANG_ACTION));
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(AppConstants.CLOSE_KIRIM_ACTION));
        // Any failure here, such as a missing action bar, is ignored.
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
        }
        session = new UserSessionHelper(this);
        panelUtama = findViewById(ResourceIds.panelUtama);
        panelSidikJari = findViewById(ResourceIds.panelSidikJari);
        try {
            hutangStatus = getIntent().getStringExtra("hutang_status");
            if(hutangStatus != null && hutangStatus.equalsIgnoreCase("1")){
                kodeTrx = getIntent().getStringExtra("kodetrx");
                hutangHelper = new DebtDataReader();
                hutangBayar = hutangHelper.readReceivedAmount(kodeTrx);
                pelanggan = hutangHelper.readCustomerId();
                String j1 = kodeTrx + "!kodetrx";
                String j2 = DebtPaymentView.debtCache + "!kirimkirimkirim";
                String j3 = hutangBayar + "!hutang_nominal_diterima";
                String j4 = pelanggan + "!kirimkirimkirim";
            }
        }catch (Exception f){
            String e =f+"!";
        }
        nominal = getIntent().getStringExtra("nominal");
        formatData = getIntent().getStringExtra("formats");
        pindahHalaman = getIntent().getBooleanExtra("pindahHalaman",true);
        setupFingerprint();
    }

    /**
     * Unregisters the receiver, blocks reconnect requests, clears the shared formatData and
     * cancels any scan still running.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        restartAllowed = false;
        formatData = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            if (cancellationSignal != null)
                cancellationSignal.cancel();
    }

    /**
     * Stops a running scan while the screen is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            if (cancellationSignal != null)
                cancellationSignal.cancel();
    }

    /**
     * A signal that is non-null and cancelled means onPause stopped a scan. Success sets the
     * signal to null, so a finished scan is never started again. initCipher supplies a new cipher
     * for the new CryptoObject.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Starts the fingerprint scan again when it was stopped by onPause.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            if (cancellationSignal != null && cancellationSignal.isCanceled() && fingerprintCallback != null)
                if (initCipher()) {
                    cryptoObject = new FingerprintManager.CryptoObject(cipher);
                    fingerprintCallback.authenticate(fingerprintManager, cryptoObject);
                }
    }

    /**
     * Receives the system's scan results. Each outcome shows a toast, and only success goes on to
     * dispatchByMode.
     */
    class FingerprintCallback extends FingerprintManager.AuthenticationCallback {
        private Context context;

        // Constructor
        public FingerprintCallback(Context con) {
            context = con;
        }


        /**
         * The new CancellationSignal is stored before the permission check, so onPause and
         * onDestroy can always cancel it. Without USE_FINGERPRINT permission, no scan starts.
         */
        public void authenticate(FingerprintManager manager, FingerprintManager.CryptoObject object) {
            cancellationSignal = new CancellationSignal();
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            manager.authenticate(object, cancellationSignal, 0, this, null);
        }

        /**
         * Called when the scan ends with an error, including after cancellation. Setting authError
         * lets back close the screen.
         */
        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            Toast.makeText(context, "Authentication error\n" + errString, Toast.LENGTH_LONG).show();
            authError = true;
        }

        /**
         * A non-matching finger does not end the scan, so only a toast is shown.
         */
        @Override
        public void onAuthenticationFailed() {
            Toast.makeText(context, "Authentication failed", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            Toast.makeText(context, "Authentication help\n" + helpString, Toast.LENGTH_LONG).show();
        }

        /**
         * Clears authError and the signal so onResume will not start another scan, then sends the
         * transaction.
         */
        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            Toast.makeText(context, "Memproses Transaksi!", Toast.LENGTH_LONG).show();
            ShareHelper.shareTextWithContext("Transaksi Sidik Benar", "Sidik Jari Cocok", "Transaksi Sidikjari",kirim.this.getBaseContext());
            authError = false;
            cancellationSignal = null;
            dispatchByMode();
        }
    }
}
