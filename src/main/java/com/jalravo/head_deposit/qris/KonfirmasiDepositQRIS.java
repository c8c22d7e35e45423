/*
 * Lets a user confirm a QRIS deposit by entering an amount, choosing a transfer date no later than
 * today and attaching a proof image from the camera or the gallery. The chosen file goes through
 * onActivityResult to a resized, rotation-corrected preview. Confirming the preview re-encodes the
 * file as Base64 in a background task, which then uploads it and stores the returned URL in
 * imageUrl. The submit button needs that URL: it builds a three-entry message list, requests the
 * pending and live chats, copies them into the local chat database and opens the chat screen with
 * the list. Separately, each creation of the screen asks the server for a live chat and, if one
 * exists, checks its session, then either shows a non-cancelable dialog or clears the local chats.
 * Fields on the activity carry state between these steps: imagePath and imageName from picking to
 * upload, imageUrl from upload to submit, and day, month and year from the date picker to submit.
 */
package com.jalravo.head_deposit.qris;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.jalravo.R;
import com.jalravo.utils.ChatMessage;
import com.jalravo.layananPelangganChat.liveChat.AksiChatKomplain;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.ImageUploader;
import com.jalravo.utils.SessionManager;
import com.jalravo.utils.ThousandSeparatorWatcher;
import com.jalravo.utils.UserSessionHelper;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.InfoDialog;
import app.dialog.PendingChatDialog;
import app.database.ChatDatabase;
import app.network.ApiClient2;

import io.reactivex.Observable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Network calls go through RxJava observables collected in disposables, while image encoding and
 * upload run as AsyncTask instances; both report back on the main thread, where the fields of this
 * instance are read and updated.
 */
public class KonfirmasiDepositQRIS extends AppCompatActivity {

    /**
     * Holds the three chat subscriptions so onDestroy can dispose them, which keeps their
     * observers from running against a destroyed activity.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * Local chat store; pendingChatObserver inserts every message the server returns into it, and
     * sessionCheckObserver clears it whenever the session check does not answer rc "01".
     */
    private ChatDatabase chatRepository = new ChatDatabase(this);

    private Button submitButton;
    private EditText remarkEdit;
    private EditText amountInput;
    private EditText amountEdit;
    private TextView dateText;

    private String nominal;

    /**
     * Transfer date parts, with month zero-based as in Calendar; they start at today in onCreate,
     * are replaced by DatePickerFragment.onDateSet, and are formatted by the submit handler.
     */
    private int day;
    private int month;
    private int year;
    private String monthName;

    /**
     * The activity-result codes (cameraRequest, pickImageRequest) are matched in onActivityResult,
     * while the permission codes are passed to requestPermissions; pickImageRequest and
     * readStorageRequest both hold 1 but are passed to different APIs.
     */
    private final int cameraRequest = 3;
    private final int cameraPermissionRequest = 100;
    private final int pickImageRequest = 1;
    private final int readStorageRequest = 1;
    private final int readMediaRequest = 2;

    /**
     * imagePath and imageName are set either by createImageFile for the camera or from the gallery
     * result, and are read by the resize, encode and upload steps; imageUrl stays null until an
     * upload succeeds, and while it is null the submit handler shows a dialog instead of sending.
     */
    private String imagePath;
    private String imageName;
    private String topic;
    private String imageBase64;
    private String encodedImage;
    private String imageUrl;
    private String sessionId;

    /**
     * Exists only while an upload is running; dismissProgressDialog hides it and drops the
     * reference.
     */
    private ProgressDialog progressDialog;
    private ArrayList<String> pendingMessages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.konfirmasi_deposit_qris);

        if (getSupportActionBar() != null) {
            androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        setTitle("Konfirmasi Deposit " + depositVia());

        // Ambil nominal yang dikirim dari halaman sebelumnya
        nominal = getIntent().getStringExtra("nominal");

        // Bind views dari layout
        submitButton = findViewById(R.id.kloginButton);
        amountInput = findViewById(R.id.kamount);
        amountEdit = findViewById(R.id.kusername);
        remarkEdit = findViewById(R.id.remarkEdit);

        // Pasang formatter pemisah ribuan ke field amount
        if (amountEdit != null) {
            // The formatter is attached before the amount is filled in below, so the prefilled
            // value also passes through it.
            amountEdit.addTextChangedListener(new ThousandSeparatorWatcher(amountEdit));
        }

        dateText = findViewById(R.id.ktglInput);
        //Nominal Deposit
        if (nominal != null && amountEdit != null) {
            // Keeps only the digits of the incoming amount, so a value such as "Rp 150.000"
            // becomes "150000" before the watcher attached above sees it.
            amountEdit.setText(nominal != null ? nominal.replaceAll("[^0-9]", "") : null);
        }
        //Get Nama topik Deposit
        topic = getIntent().getStringExtra("topik");
        // A missing "topik" extra falls back to "QRIS"; the topic becomes the prefix of the first
        // chat line built on submit.
        if (topic == null) {
            topic = "QRIS";
        }

        //attachment button
        ImageView attachButton = findViewById(R.id.lampiranButton);
        // Both choices of the chooser end in processPickedImage by way of onActivityResult.
        attachButton.setOnClickListener(v -> showAttachmentChooser());

        // Set tanggal default = hari ini
        final Calendar calendar = Calendar.getInstance();
        day = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);

        monthName = AppConstants.getMonthName(month);

        if (dateText != null) {
            // The label format is day, month name and year separated by spaces with a trailing
            // space, the same format onDateSet writes.
            dateText.setText(new StringBuilder()
                    .append(day).append(" ")
                    .append(monthName).append(" ")
                    .append(year).append(" "));
        }

        if (dateText != null) {
            dateText.setOnClickListener(v -> {
                // The label is handed to the fragment so it can rewrite it; a fragment recreated
                // through its no-argument constructor has no label and falls back to dateText.
                final DatePickerFragment dp = new DatePickerFragment(KonfirmasiDepositQRIS.this, monthName, dateText);
                dp.show(getSupportFragmentManager(), "datePicker");
            });
        }

        // Tombol konfirmas
        if (submitButton != null) {
            submitButton.setOnClickListener(v -> {
                // The amount sent is what the field holds at click time, after stripSeparators,
                // not the "nominal" extra; with no field, String.valueOf turns the null into the
                // text "null".
                String nominal = ThousandSeparatorWatcher.stripSeparators(String.valueOf(amountEdit != null ? amountEdit.getText() : null));
                String haritransfer = String.valueOf(day).trim();
                String bulantransfer = String.valueOf(month + 1).trim();
                // Day and one-based month are padded to two digits and the four-digit year keeps
                // its last two digits, so day 5 in month index 2 gives "05/03/" followed by the
                // two-digit year.
                if (haritransfer.length() == 1) {
                    haritransfer = "0" + haritransfer;
                }
                if (bulantransfer.length() == 1) {
                    bulantransfer = "0" + bulantransfer;
                }
                String tahuntransfer = String.valueOf(year).substring(2);
                String tanggal = haritransfer + "/" + bulantransfer + "/" + tahuntransfer;
                try {
                    String stringPesan = "Deposit VIA : " + depositVia() + "\nNominal : " + nominal + "\nTanggal : " + tanggal;

                    String kondisitopik = topic;
                    // Without a "stringPesan" extra the first line is a default heading built from
                    // the topic and the channel; with it, the topic and the passed text are joined
                    // by a hyphen. Either way the list holds exactly three entries: heading,
                    // details, and the uploaded image URL.
                    String pesanawal = getIntent().getStringExtra("stringPesan");
                    ArrayList<String> sendingpesanarray = new ArrayList<>();
                    if (pesanawal == null) {
                        sendingpesanarray.add(kondisitopik + " - Deposit " + depositVia() + " belum masuk");
                        sendingpesanarray.add(stringPesan);
                        sendingpesanarray.add(imageUrl);
                    } else {
                        sendingpesanarray.add(kondisitopik + "-" + pesanawal);
                        sendingpesanarray.add(stringPesan);
                        sendingpesanarray.add(imageUrl);
                    }

                    // The upload must have produced a URL before anything is sent; the local
                    // FINISH_PAGE broadcast goes out first, then the pending-chat request, whose
                    // observer opens the chat screen.
                    if (imageUrl != null) {
                        Intent finishIntent = new Intent(AppConstants.FINISH_PAGE);
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(finishIntent);

                        loadPendingChats(sendingpesanarray);
                    } else {
                        Dialog dialog = new InfoDialog(this, "Tambahkan bukti transfer", "Upss");
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.show();
                    }

                } catch (Exception ex) {
                    // Any exception while building the message becomes this short toast instead of
                    // a crash.
                    Toast.makeText(getBaseContext(), "Mohon Data Diisi Dengan Benar", Toast.LENGTH_SHORT).show();
                }
            });
        }

        // Runs on each creation of the screen, independent of the submit button, to find out
        // whether a live chat is already open.
        loadLiveChat();

    }

    /**
     * The deposit channel named in the title and the chat lines; KonfirmasiDeposit names the bank
     * transfer here.
     */
    protected String depositVia() {
        return "QRIS";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear() disposes every held subscription so no chat observer runs after destruction, and
        // the upload dialog is closed if it is still showing.
        disposables.clear();
        dismissProgressDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home-as-up arrow enabled in onCreate, is handled as a
        // back press.
        onBackPressed();
        return true;
    }

    //Load Chat Pending jika Ada
    private void loadPendingChats(ArrayList<String> pesanArray) {
        // The blocking request runs on the io scheduler and the observer runs on the main thread,
        // because it writes the database, shows toasts and starts an activity.
        disposables.add(createPendingChatRequest()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(pendingChatObserver(pesanArray)));
    }

    //Load LiveChat
    private void loadLiveChat() {
        // Same threading as loadPendingChats; the result here only decides whether a session check
        // follows.
        disposables.add(createLiveChatRequest()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(liveChatObserver()));
    }

    private void checkChatSession(final String sessi) {
        // Called from liveChatObserver once a session id has been stored.
        disposables.add(createChatSessionCheck(sessi)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(sessionCheckObserver()));
    }

    // Upload gambar bukti transfer lalu simpan URL hasil upload
    private void uploadImage() {
        // Started from encodeImageAsync after the Base64 text has been stored, which this task
        // reads through getImageBase64.
        new AsyncTask<String, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Clearing the URL first means a submit during the upload shows the missing-proof
                // dialog rather than sending an earlier URL.
                setImageUrl(null);
            }

            @Override
            protected String doInBackground(String... params) {
                UserSessionHelper gs = new UserSessionHelper(KonfirmasiDepositQRIS.this);
                String waktu = DateUtils.formatCompactDateTimeSeconds();
                // The upload name joins getCsTransaksi(), a timestamp, getAcUpper() and imageName,
                // then removes spaces, hyphens and apostrophes.
                String filename = (gs.getCsTransaksi() + waktu + gs.getAcUpper() + getImageName())
                        .replace(" ", "")
                        .trim()
                        .replace("-", "")
                        .replace("'", "");
                HashMap<String, String> param = new HashMap<>();
                param.put("image", getImageBase64());
                param.put("filename", filename);
                // Runs on the background thread; onPostExecute reads a "url" field from the
                // returned string.
                return new ImageUploader().upload(param, KonfirmasiDepositQRIS.this);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    // A null or non-JSON response, or one without "url", lands in the catch and
                    // shows the failure toast with imageUrl still null.
                    String url = new JSONObject(s).getString("url");
                    setImageUrl(url.trim().replace(" ", ""));
                    // After a successful upload the remark field shows the image name.
                    EditText remark = getRemarkEdit();
                    remark.setText(getImageName());
                } catch (Exception ex) {
                    Toast.makeText(KonfirmasiDepositQRIS.this, "Gagal Upload Gambar", Toast.LENGTH_LONG).show();
                }
                // Reached after either outcome, so the non-cancelable dialog from encodeImageAsync
                // is closed once the response is handled.
                dismissProgressDialog();
            }
        }.execute();
    }

    private File createImageFile() throws IOException {
        // The camera file is named after the current time; File.createTempFile puts generated
        // characters between the prefix and the ".jpg" suffix, so the file on disk is not named
        // exactly imageName.
        String filename = DateUtils.formatCompactDateTimeSeconds();
        imageName = filename + ".jpg";
        // The app-specific external pictures directory; getUriForFile in openCamera throws unless
        // this path is covered by the "com.jalravo.fileprovider" configuration.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageName, ".jpg", storageDir);
        imagePath = image.getAbsolutePath();
        return image;
    }

    /**
     * Builds a preview of the picked or captured file, fitted inside 612 by 816 with EXIF rotation
     * applied, and shows it in a dialog; confirming hands over to onUploadRequested, which decodes
     * the file again for upload.
     */
    private void processPickedImage() {
        final int MAX_IMAGE_WIDTH = 612;
        final int MAX_IMAGE_HEIGHT = 816;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode fills outWidth and outHeight with the source size used below.
        Bitmap bm = BitmapFactory.decodeFile(imagePath, options);
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        float imgRatio = (float) actualWidth / actualHeight;

        // Fits the image inside the box while keeping its aspect ratio. For 4000x3000 the ratio
        // 1.33 exceeds 0.75, so height becomes 612/4000*3000 = 459 and width 612; a 1000x3000
        // image becomes 272x816; an exact 3:4 image goes straight to 612x816. Images already
        // inside the box keep their size.
        if (actualHeight > MAX_IMAGE_HEIGHT || actualWidth > MAX_IMAGE_WIDTH) {
            if (imgRatio < ((float) MAX_IMAGE_WIDTH / (float) MAX_IMAGE_HEIGHT)) {
                actualWidth = (int) ((float) MAX_IMAGE_HEIGHT / (float) actualHeight * (float) actualWidth);
                actualHeight = MAX_IMAGE_HEIGHT;
            } else if (imgRatio > ((float) MAX_IMAGE_WIDTH / (float) MAX_IMAGE_HEIGHT)) {
                actualHeight = (int) ((float) MAX_IMAGE_WIDTH / (float) actualWidth * (float) actualHeight);
                actualWidth = MAX_IMAGE_WIDTH;
            } else {
                actualHeight = MAX_IMAGE_HEIGHT;
                actualWidth = MAX_IMAGE_WIDTH;
            }
        }

        // For 4000x3000 fitted to 612x459 both ratios round to 7, and 12,000,000 / 49 is about
        // 244,898, below the 561,816 cap, so 7 is passed to the decoder.
        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        try {
            // The second decode reads a subsampled bitmap and rewrites outWidth and outHeight with
            // its size, which the ratios below rely on.
            bm = BitmapFactory.decodeFile(imagePath, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        Bitmap scaledBitmap = null;
        try {
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // ratioX and ratioY scale the decoded bitmap to the exact target size; the matrix pivots
        // on the canvas centre and the bitmap is drawn centred, so it ends up filling the canvas.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bm, middleX - bm.getWidth() / 2, middleY - bm.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        try {
            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Matrix rotationMatrix = new Matrix();
            // Only the three rotating orientations change the matrix; any other tag, including a
            // missing one read as 0, leaves the identity, and a failed EXIF read keeps the
            // unrotated bitmap. A 90 or 270 turn swaps the sides, so 612x459 becomes 459x612.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotationMatrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotationMatrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotationMatrix.postRotate(270);
            }
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(),
                    scaledBitmap.getHeight(), rotationMatrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

        // The preview dialog inflates capturedimage and shows the processed bitmap; its window
        // background is made transparent so only the layout's own drawing shows.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View customLayout = inflater.inflate(R.layout.capturedimage, null);
        builder.setView(customLayout);

        ImageView capturedImageView = customLayout.findViewById(R.id.captured_image);
        Button confirmButton = customLayout.findViewById(R.id.Confirm);
        Button cancelButton = customLayout.findViewById(R.id.Cancel);
        capturedImageView.setImageBitmap(scaledBitmap);

        AlertDialog cameraDialog = builder.show();
        if (cameraDialog.getWindow() != null) {
            cameraDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Confirm closes the preview and starts encoding and upload; cancel only closes it and
        // leaves imagePath set until another attachment replaces it.
        confirmButton.setOnClickListener(v -> {
            cameraDialog.dismiss();
            onUploadRequested();
        });

        cancelButton.setOnClickListener(v -> cameraDialog.dismiss());
    }

    private void openCamera() {
        // Without camera permission this only requests it; the camera opens on a later tap, once
        // the check passes.
        int camera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (camera != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, cameraPermissionRequest);
        } else {
            Intent intentcmr = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // If no app can handle the capture intent, nothing happens.
            if (intentcmr.resolveActivity(getPackageManager()) != null) {
                try {
                    File imageCmr = createImageFile();
                    // The camera app writes the full-size photo to this content URI, so the camera
                    // branch of onActivityResult reads it from imagePath instead of from the
                    // returned intent.
                    Uri uricmr = imageCmr != null ? FileProvider.getUriForFile(this, "com.jalravo.fileprovider", imageCmr) : null;
                    intentcmr.putExtra(MediaStore.EXTRA_OUTPUT, uricmr);
                    startActivityForResult(intentcmr, cameraRequest);
                } catch (Exception ex) {
                    // A failure creating the file or the URI shows the exception message as a
                    // centred toast.
                    Toast toast = Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        }
    }

    //livechat
    private Observable<String> createLiveChatRequest() {
        // Each of these observables makes one blocking request when subscribed, emits the raw
        // response string once and completes; an exception from the request reaches the observer's
        // onError through Observable.create.
        return Observable.create(e -> {
            HashMap<String, String> param = new HashMap<>();
            UserSessionHelper gs = new UserSessionHelper(KonfirmasiDepositQRIS.this);
            param.put("a", gs.getAcUpper());
            param.put("aksi", AppConstants.layanan_pelanggan_v1);
            String callapi = new ApiClient2().request(param, getApplicationContext());
            e.onNext(callapi);
            if (!e.isDisposed()){
                e.onComplete();
            }
        });
    }

    /**
     * Same parameters as createLiveChatRequest; pendingChatObserver reads both the "pendingChat"
     * list and the "liveChat" object from the response.
     */
    private Observable<String> createPendingChatRequest() {
        return Observable.create(e -> {
            HashMap<String, String> param = new HashMap<>();
            UserSessionHelper gs = new UserSessionHelper(KonfirmasiDepositQRIS.this);
            param.put("a", gs.getAcUpper());
            param.put("aksi", AppConstants.layanan_pelanggan_v1);
            String callapi = new ApiClient2().request(param, KonfirmasiDepositQRIS.this);
            e.onNext(callapi);
            if (!e.isDisposed()){
                e.onComplete();
            }
        });
    }

    /**
     * Adds the session id under "sessiID" and uses the cek_sesi_chat action instead of the
     * live-chat action.
     */
    private Observable<String> createChatSessionCheck(String sessi) {
        return Observable.create(e -> {
            HashMap<String, String> param = new HashMap<>();
            UserSessionHelper gs = new UserSessionHelper(KonfirmasiDepositQRIS.this);
            param.put("a", gs.getAcUpper());
            param.put("aksi", AppConstants.cek_sesi_chat);
            param.put("sessiID", sessi);
            String callapi = new ApiClient2().request(param, getApplicationContext());
            e.onNext(callapi);
            if (!e.isDisposed()){
                e.onComplete();
            }
        });
    }

    /**
     * A session check starts only when rc is "00" and the "liveChat" object has at least one key;
     * parse failures and network errors are ignored, so the screen stays as it is.
     */
    private io.reactivex.observers.DisposableObserver<String> liveChatObserver() {
        return new io.reactivex.observers.DisposableObserver<String>() {
            @Override
            public void onNext(String s) {
                try {
                    JSONObject response = new JSONObject(s);
                    String rc = response.getString("rc");
                    if (rc.equalsIgnoreCase("00")) {
                        JSONObject livechat = response.getJSONObject("liveChat");
                        int livelength = livechat.length();
                        if (livelength > 0) {
                            // getString throws when "sessiID" is absent, so a live chat without it
                            // never triggers a check.
                            setSessionId(livechat.getString("sessiID"));
                            if (getSessionId() != null) {
                                checkChatSession(getSessionId());
                            }
                        }
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {

            }
        };
    }

    /**
     * Copies every pending and live message into the local database, then opens the chat screen
     * with the three submit lines; in this observer, the rc "00" branch is the only path that
     * leaves the screen.
     */
    private io.reactivex.observers.DisposableObserver<String> pendingChatObserver(ArrayList<String> pesanArray) {
        return new io.reactivex.observers.DisposableObserver<String>() {
            @Override
            public void onNext(String s) {
                try {
                    JSONObject response = new JSONObject(s);
                    String rc = response.getString("rc");
                    if (rc.equalsIgnoreCase("00")) {
                        // Both "pendingChat" and "liveChat" are read before any message is stored,
                        // so if either is missing the exception ends in the connection-error toast
                        // with nothing inserted and nothing opened.
                        JSONArray pendingChatAll = response.getJSONArray("pendingChat");
                        JSONObject liveChat = response.getJSONObject("liveChat");
                        int liveLength = liveChat.length();
                        for (int i = 0; i < pendingChatAll.length(); i++) {
                            JSONArray pendingAll = pendingChatAll.getJSONObject(i).getJSONArray("detail");
                            for (int j = 0; j < pendingAll.length(); j++) {
                                JSONObject pending = pendingAll.getJSONObject(j);
                                Gson gson = new Gson();
                                // Each message is stored as raw JSON and also read through Gson
                                // for sender, kategori and msgid; the fifth argument is "fcm-"
                                // plus msgid, and the other flags are fixed at "1".
                                ChatMessage model = gson.fromJson(pending.toString(),
                                        ChatMessage.class);
                                chatRepository.insertChat(
                                        pending.toString(),
                                        model.getSender(),
                                        "1",
                                        model.getKategori(),
                                        "fcm-" + model.getMsgid(),
                                        model.getMsgid(),
                                        "1");
                            }
                        }
                        if (liveLength > 0) {
                            JSONArray livedetail = liveChat.getJSONArray("detail");
                            for (int k = 0; k < livedetail.length(); k++) {
                                JSONObject live = livedetail.getJSONObject(k);
                                Gson gson = new Gson();
                                ChatMessage model = gson.fromJson(live.toString(),
                                        ChatMessage.class);
                                chatRepository.insertChat(
                                        live.toString(),
                                        model.getSender(),
                                        "1",
                                        model.getKategori(),
                                        "fcm-" + model.getMsgid(),
                                        model.getMsgid(),
                                        "1");
                                UserSessionHelper session = new UserSessionHelper(KonfirmasiDepositQRIS.this);
                                // The receiver of each live message is written to the session, so
                                // the last message in the list decides the stored value.
                                session.setSesiCsTransaksi(model.getReceiver());
                            }
                        }
                        // Stores "0" through createrefresh_pending_chat before the chat screen
                        // opens.
                        SessionManager refresh = new SessionManager(KonfirmasiDepositQRIS.this);
                        refresh.createrefresh_pending_chat("0");
                        //Intent Chat
                        Intent chatIntent = new Intent(KonfirmasiDepositQRIS.this, AksiChatKomplain.class);
                        chatIntent.putExtra("kategori", "deposit");
                        chatIntent.putExtra("pesanArray", pesanArray);
                        chatIntent.putExtra("live_chat", true);
                        startActivity(chatIntent);
                        finish();
                    } else {
                        Toast.makeText(KonfirmasiDepositQRIS.this, getString(R.string.error_connection), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(KonfirmasiDepositQRIS.this, getString(R.string.error_connection), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Network failures show the same connection-error toast as a bad or unreadable
                // response.
                Toast.makeText(KonfirmasiDepositQRIS.this, getString(R.string.error_connection), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        };
    }

    /**
     * rc "01" shows a non-cancelable PendingChatDialog with the server's rd text; any other rc
     * clears the local chat store. Because rd is read before the branch, a response without it,
     * like any parse error, does neither.
     */
    private io.reactivex.observers.DisposableObserver<String> sessionCheckObserver() {
        return new io.reactivex.observers.DisposableObserver<String>() {
            @Override
            public void onNext(String s) {
                try {
                    JSONObject response = new JSONObject(s);
                    String rc = response.getString("rc");
                    String rd = response.getString("rd");
                    if (rc.equalsIgnoreCase("01")) {
                        DialogFragment modalbottomSheet = new PendingChatDialog(KonfirmasiDepositQRIS.this, rd, "konfirmasideposit");
                        modalbottomSheet.setCancelable(false);
                        modalbottomSheet.show(getSupportFragmentManager(), "ActionBottomDialog");
                    } else {
                        chatRepository.clearChats();
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {

            }
        };
    }

    public final String getImageName() {
        return imageName;
    }

    public final EditText getRemarkEdit() {
        return remarkEdit;
    }

    public final String getImagePath() {
        return imagePath;
    }

    public final ChatDatabase getChatRepository() {
        return chatRepository;
    }

    public final ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public final String getSessionId() {
        return sessionId;
    }

    /**
     * From TIRAMISU on, READ_MEDIA_IMAGES is checked; below it, READ_EXTERNAL_STORAGE. Without the
     * permission only the request is made and the picker does not open.
     */
    public final void checkGalleryPermission() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) {
            int galleryPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (galleryPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, readStorageRequest);
            } else {
                openGalleryPicker();
            }
        } else {
            int mediaPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES);
            if (mediaPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, readMediaRequest);
            } else {
                openGalleryPicker();
            }
        }
    }

    public final void setImageBase64(String imageBase64) {
        this.imageBase64 = imageBase64;
    }

    public final void setEncodedImage(String encodedImage) {
        this.encodedImage = encodedImage;
    }

    public final void setProgressDialog(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    public final void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * The lambda passes this activity and the tapped index into the static onAttachOptionSelected.
     */
    public final void showAttachmentChooser() {
        AlertDialog.Builder chooser = new AlertDialog.Builder(this);
        chooser.setTitle("Lampirkan Bukti transfer");
        String[] menuOptions = new String[]{getString(R.string.take_photo), getString(R.string.gallery)};
        KonfirmasiDepositQRIS konfirmasiDepositQRIS = this;
        chooser.setItems(menuOptions, (dialog, which) -> onAttachOptionSelected(konfirmasiDepositQRIS, dialog, which));
        chooser.create().show();
    }

    // Pilihan 0 = kamera, 1 = galeri
    private static void onAttachOptionSelected(KonfirmasiDepositQRIS konfirmasiDepositQRIS, DialogInterface dialog, int which) {
        if (which == 0) {
            konfirmasiDepositQRIS.openCamera();
        } else if (which == 1) {
            konfirmasiDepositQRIS.checkGalleryPermission();
        }
    }

    /**
     * A null or empty path does nothing; otherwise any earlier progress dialog is closed before
     * encodeImageAsync creates a new one.
     */
    public final void onUploadRequested() {
        if (imagePath != null && imagePath.length() > 0) {
            dismissProgressDialog();
            encodeImageAsync();
        }
    }

    private void openGalleryPicker() {
        // ACTION_PICK on the external images URI returns a content URI, whose DATA column
        // onActivityResult queries.
        Intent intentGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intentGallery, pickImageRequest);
    }

    /**
     * Repeats the resize and rotation of processPickedImage on a background thread, this time
     * keeping the JPEG bytes as Base64; onPostExecute then shows the wait dialog and starts
     * uploadImage on the main thread.
     */
    public final void encodeImageAsync() {
        new android.os.AsyncTask<Void, Void, String>() {

            protected String doInBackground(Void... params) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                final int MAX_IMAGE_WIDTH = 612;
                final int MAX_IMAGE_HEIGHT = 816;

                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the bounds are read here, so bm stays null until the second decode below.
                options.inJustDecodeBounds = true;
                Bitmap bm = BitmapFactory.decodeFile(getImagePath(), options);
                int actualHeight = options.outHeight;
                int actualWidth = options.outWidth;
                float imgRatio = (float) actualWidth / actualHeight;

                if (actualHeight > MAX_IMAGE_HEIGHT || actualWidth > MAX_IMAGE_WIDTH) {
                    if (imgRatio < ((float) MAX_IMAGE_WIDTH / (float) MAX_IMAGE_HEIGHT)) {
                        actualWidth = (int) ((float) MAX_IMAGE_HEIGHT / (float) actualHeight * (float) actualWidth);
                        actualHeight = MAX_IMAGE_HEIGHT;
                    } else if (imgRatio > ((float) MAX_IMAGE_WIDTH / (float) MAX_IMAGE_HEIGHT)) {
                        actualHeight = (int) ((float) MAX_IMAGE_WIDTH / (float) actualWidth * (float) actualHeight);
                        actualWidth = MAX_IMAGE_WIDTH;
                    } else {
                        actualHeight = MAX_IMAGE_HEIGHT;
                        actualWidth = MAX_IMAGE_WIDTH;
                    }
                }

                options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);
                options.inJustDecodeBounds = false;
                options.inPurgeable = true;
                options.inInputShareable = true;
                options.inTempStorage = new byte[16 * 1024];

                try {
                    bm = BitmapFactory.decodeFile(getImagePath(), options);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }

                Bitmap scaledBitmap = null;
                try {
                    scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }

                float ratioX = actualWidth / (float) options.outWidth;
                float ratioY = actualHeight / (float) options.outHeight;
                float middleX = actualWidth / 2.0f;
                float middleY = actualHeight / 2.0f;

                Matrix scaleMatrix = new Matrix();
                scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

                Canvas canvas = new Canvas(scaledBitmap);
                canvas.setMatrix(scaleMatrix);
                canvas.drawBitmap(bm, middleX - bm.getWidth() / 2, middleY - bm.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

                try {
                    String imgPath = getImagePath();
                    ExifInterface exif = new ExifInterface(imgPath);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                    Matrix rotationMatrix = new Matrix();

                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        rotationMatrix.postRotate(90);
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        rotationMatrix.postRotate(180);
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        rotationMatrix.postRotate(270);
                    }
                    scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                            scaledBitmap.getWidth(), scaledBitmap.getHeight(), rotationMatrix, true);
                }catch (IOException e) {
                    e.printStackTrace();
                }

                // Base64.DEFAULT output contains line breaks; imageBase64 and encodedImage receive
                // the same text, and uploadImage sends imageBase64.
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] imageBytes = baos.toByteArray();
                setImageBase64(Base64.encodeToString(imageBytes, Base64.DEFAULT));
                setEncodedImage(Base64.encodeToString(imageBytes, Base64.DEFAULT));
                return "";
            }

            @Override
            protected void onPreExecute() {
            }

            protected void onPostExecute(String msg) {
                // Created and shown on the main thread so it covers the upload started next; the
                // user can't cancel it, and it is closed in uploadImage's onPostExecute.
                setProgressDialog(new ProgressDialog(KonfirmasiDepositQRIS.this));
                if (getProgressDialog() != null) {
                    getProgressDialog().setCancelable(false);
                }
                if (getProgressDialog() != null) {
                    getProgressDialog().setMessage("Mohon tunggu");
                }
                if (getProgressDialog() != null) {
                    getProgressDialog().show();
                }
                KonfirmasiDepositQRIS.this.uploadImage();
            }
        }.execute(new Void[]{null, null, null});
    }

    public final String getImageBase64() {
        return imageBase64;
    }

    /**
     * Starts from the smaller of the rounded height and width ratios, then raises the value until
     * the subsampled pixel count is at most twice the requested count. A 600x800 source fitted to
     * 600x800 stays at 1, since 480,000 pixels are under the 960,000 cap.
     */
    public final int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        float totalPixels = width * height;
        float totalReqPixelsCap = reqWidth * reqHeight * 2;
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }
        return inSampleSize;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Gallery results need RESULT_OK and data; camera results need only RESULT_OK because
            // the photo is already at imagePath.
            if (requestCode == pickImageRequest && resultCode == Activity.RESULT_OK && data != null) {
                Uri filePath = data.getData();
                // DATA supplies the file path that decoding uses, and DISPLAY_NAME becomes
                // imageName for the upload name and the remark field.
                String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
                Cursor cursor = getContentResolver().query(filePath, projection, null, null, null);

                if (cursor != null) {
                    try {
                    if (cursor.moveToFirst()) {
                        int fileNameColumnIndex = cursor.getColumnIndex(projection[0]);
                        int fileDisplayNameColumnIndex = cursor.getColumnIndex(projection[1]);
                        imagePath = cursor.getString(fileNameColumnIndex);
                        imageName = cursor.getString(fileDisplayNameColumnIndex);
                    }
                    if (imagePath == null || imagePath.length() <= 0) {
                        Dialog errorDialog = new InfoDialog(this, "Gambar tidak ditemukan.\n\npath:" + imageName, "Upss");
                        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        errorDialog.show();
                    } else {
                        processPickedImage();
                    }
                    } finally {
                        // The cursor is closed even when processing throws; the outer catch then
                        // reports the error.
                        cursor.close();
                    }
                } else {
                    // Without a cursor, the URI's own path is used as the file path and a
                    // timestamp as the name.
                    try {
                        imagePath = filePath.getPath();
                        imageName = DateUtils.formatCompactDateTimeSeconds();
                        processPickedImage();
                    } catch (Exception ex) {
                        Toast.makeText(this, filePath.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            } else if (requestCode == cameraRequest && resultCode == Activity.RESULT_OK) {
                processPickedImage();
            }
        } catch (Exception ex) {
            // Any exception from picking or processing ends here; a message containing "denied"
            // shows the storage-permission string, and anything else shows a generic error with
            // the image name.
            String errorMessage = "Terjadi kesalahan saat mengambil gambar.\n\npath:" + imageName;
            String exceptionMessage = ex.getMessage();
            if (exceptionMessage != null && exceptionMessage.contains("denied")){
                errorMessage = getString(R.string.permission_storange_denied);
            }
            Dialog errorDialog = new InfoDialog(this, errorMessage, "Upss");
            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            errorDialog.show();
        }
    }

    /**
     * Only a showing dialog is dismissed and its reference cleared; a dialog that is not showing
     * keeps its reference.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Date picker bound to the activity's transfer date; the public no-argument constructor lets
     * the framework recreate the fragment, in which case dateView is null.
     */
    public static final class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        private String month;
        private TextView dateView;
        private Activity host;

        public DatePickerFragment() {
        }

        public DatePickerFragment(KonfirmasiDepositQRIS context, String monthName, TextView tampil) {
            this.month = monthName;
            this.dateView = tampil;
            this.host = context;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The picker always opens on today, and setMaxDate blocks any later day, so the
            // transfer date can't be in the future.
            Calendar calendar = Calendar.getInstance();
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this,
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
            return dialog;
        }

        /**
         * The month index is zero-based, the same as in onCreate. A null month name becomes an
         * empty string. The label and the activity's transfer date are updated here.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            String getMonth = AppConstants.getMonthName(month);
            this.month = getMonth != null ? getMonth : "";
            // This cast ties the fragment to this activity or a subclass; the fields written here
            // are the ones the submit handler formats.
            KonfirmasiDepositQRIS activity = (KonfirmasiDepositQRIS) getActivity();
            activity.day = dayOfMonth;
            activity.month = month;
            activity.year = year;
            activity.monthName = this.month;
            // After recreation through the no-argument constructor dateView is null, so the
            // activity's own label is used.
            if (this.dateView == null) {
                this.dateView = activity.dateText;
            }
            this.dateView.setText(new StringBuilder()
                    .append(dayOfMonth).append(" ")
                    .append(this.month).append(" ")
                    .append(year).append(" "));
        }
    }

}
