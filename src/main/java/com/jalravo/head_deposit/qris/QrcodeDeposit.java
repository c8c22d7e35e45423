/*
 * Shows a QRIS deposit screen built from one message passed in the launching intent. onCreate
 * picks a regex config key, lets RegexParser turn it into a section map, and pulls the receipt,
 * pesan, tagihan, tgl, adminUnited, total and admin sections out of the message with
 * TemplateParser; the receipt section becomes a QR bitmap with a logo in its centre, and the rest
 * fill the amount, fee, date and status views. When the screen is opened fresh rather than from a
 * list, and the message does not read as paid, the deposit is posted in the background and the
 * tickets returned are written to TicketDatabase. The save and share actions render the receipt
 * layout to a JPEG in MediaStore, and the shareAfterSave flag decides whether a share chooser
 * follows. bindViews must run before anything reads the views, because the public getters throw
 * while their field is still null.
 */
package com.jalravo.head_deposit.qris;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.TemplateParser;
import com.jalravo.utils.UserSessionHelper;

import app.database.TicketDatabase;

import app.network.ApiClient2;

import app.parser.RegexParser;

import app.permission.PermissionRationaleDialog;

import app.resources2.ColorIds;
import app.resources2.DrawableRes;
import resources.LayoutIds;
import app.resources2.ResourceIds;
import resources.StringIds;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

public final class QrcodeDeposit extends AppCompatActivity {
    /**
     * Section map from RegexParser.loadRegexConfig; while it is null, onCreate builds no QR code
     * and fills no amounts, and only the QRIS note lookup runs.
     */
    private Map receiptData;
    /**
     * Raw text from the "pesan" extra; every section shown on screen is cut out of this one
     * string.
     */
    private String message;
    private TextView tvAdminKeterangan;
    /**
     * Tag for the storage permission request, matched again in onRequestPermissionsResult to tell
     * this request from any other.
     */
    private final int requestCode = 666;
    /**
     * Set by both click handlers before a save is attempted, read at the end of
     * saveQrImageToGallery and reset to false there, so it only affects the next save.
     */
    private boolean shareAfterSave;

    public QrcodeDeposit() {
        super();
    }

    /**
     * These public views are assigned through their setters in bindViews and read through getters
     * that throw when the field is still null.
     */
    public TextView tvAdmin;
    public TextView tvAdminApp;
    public TextView tvTotalBayar;
    public RelativeLayout rlStatus;
    public TextView tvStatusPembayaran;
    public TextView titleAdminApp;
    private ImageView qrImageView;
    private TextView tvTanggal, tvNominal;
    private LinearLayout receiptLayout;
    private Button btnSave;
    private LinearLayout layoutKonfirmasi;
    private LinearLayout layoutShare;
    /**
     * Shown by onSaveClicked alongside the system permission prompt, and dismissed in
     * onRequestPermissionsResult if it is still visible once the permission is granted.
     */
    private final PermissionRationaleDialog permissionDialog =
            new PermissionRationaleDialog(
            "Aplikasi ini membutuhkan izin",
	        "Untuk dapat menyimpan data, aplikasi ini membutuhkan izin untuk menulis ke penyimpanan eksternal Anda.",
	        this
    );

    /**
     * Returns the bound view or throws UninitializedPropertyAccessException naming the property;
     * the return null after it is never reached. The other getters follow the same rule.
     */
    public final TextView getTvAdmin() {
        TextView value = this.tvAdmin;
        if (value != null) {
            return value;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("tvadmin");
            return null;
        }
    }

    public final void setTvAdmin(TextView tvAdmin) {
        this.tvAdmin = tvAdmin;
    }

    public final TextView getTvAdminApp() {
        TextView value = this.tvAdminApp;
        if (value != null) {
            return value;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("tvadminapp");
            return null;
        }
    }

    public final void setTvAdminApp(TextView tvAdminApp) {
        this.tvAdminApp = tvAdminApp;
    }

    /**
     * The helper throws when the field is null, so the return is only reached with a bound view.
     */
    public final TextView getTvTotalBayar() {
        TextView value = this.tvTotalBayar;
        if (value == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvtotalbayar");
        }

        return value;
    }

    public final void setTvTotalBayar(TextView tvTotalBayar) {
        this.tvTotalBayar = tvTotalBayar;
    }

    public final RelativeLayout getRlStatus() {
        RelativeLayout value = this.rlStatus;
        if (value != null) {
            return value;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("rlstatus");
            return null;
        }
    }

    public final void setRlStatus(RelativeLayout rlStatus) {
        this.rlStatus = rlStatus;
    }

    public final TextView getTvStatusPembayaran() {
        TextView value = this.tvStatusPembayaran;
        if (value == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvstatuspembayaran");
        }

        return value;
    }

    public final void setTvStatusPembayaran(TextView tvStatusPembayaran) {
        this.tvStatusPembayaran = tvStatusPembayaran;
    }

    public final TextView getTitleAdminApp() {
        TextView value = this.titleAdminApp;
        if (value == null) {
            Intrinsics.throwUninitializedPropertyAccessException("titleadminapp");
        }

        return value;
    }

    public final void setTitleAdminApp(TextView titleAdminApp) {
        this.titleAdminApp = titleAdminApp;
    }

    /**
     * Order matters here: views are bound first, the section map is loaded next, then the QR code,
     * the amounts, the date, the optional server sync and finally the QRIS note.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.activity_qrcode_deposit);
        if (this.getSupportActionBar() != null) {
            ActionBar actionBar = this.getSupportActionBar();
            Intrinsics.checkNotNull(actionBar);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        RegexParser parser = new RegexParser();
        this.setTitle("Deposit QRIS");
        this.bindViews();

        // An explicit key wins; without one the key is derived from the message below.
        String keyJson = this.getIntent().getStringExtra("keyjson");
        this.message = this.getIntent().getStringExtra("pesan");
        // Applies the cached "config_regex" file to the message as a template to choose the key,
        // falling back to "/admin qris" when that yields null. checkNotNull throws
        // NullPointerException here if the "pesan" extra was absent.
        if (keyJson == null) {
            String dataFile = CacheFiles.readFile(this, "config_regex");
            Intrinsics.checkNotNull(this.message);
	        String result = TemplateParser.INSTANCE.applyTemplate(this.message, dataFile);
	        if (result == null) result = "/admin qris";
	        keyJson = result;
        }
        this.receiptData = parser.loadRegexConfig(this, keyJson);
        // True when another screen opened this one from a stored list; it blocks the server sync
        // further down.
        boolean fromList = this.getIntent().getBooleanExtra("fromList", false);

        // A failure while building the QR code is only printed, so the rest of the screen still
        // fills in with an empty image.
        try {
            Map receipt = this.receiptData;
            if (receipt != null) {
                String receiptMessage = this.message;
                Intrinsics.checkNotNull(receiptMessage);
	            this.generateQrCode(
                        TemplateParser.INSTANCE.buildSection("receipt", receipt, receiptMessage), "UTF-8", 300, 300
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each section below is built from the same map and message, so the six calls differ only
        // in the section name.
        if (this.receiptData != null && this.message != null) {
            TemplateParser templateParser = TemplateParser.INSTANCE;
            Map pesanData = this.receiptData;
            Intrinsics.checkNotNull(pesanData);
            String pesanMessage = this.message;
            Intrinsics.checkNotNull(pesanMessage);
	        // Trimmed because it is only used for the case-insensitive search for "paid" or
	        // "terbayar" that marks the deposit as settled.
	        String pesan = StringsKt.trim(templateParser.buildSection("pesan", pesanData, pesanMessage)).toString();
            Map tagihanData = this.receiptData;
            Intrinsics.checkNotNull(tagihanData);
            String tagihanMessage = this.message;
            Intrinsics.checkNotNull(tagihanMessage);
            String tagihan = templateParser.buildSection("tagihan", tagihanData, tagihanMessage);
            Map tglData = this.receiptData;
            Intrinsics.checkNotNull(tglData);
            String tglMessage = this.message;
            Intrinsics.checkNotNull(tglMessage);
            String tgl = templateParser.buildSection("tgl", tglData, tglMessage);
            Map adminAppData = this.receiptData;
            Intrinsics.checkNotNull(adminAppData);
            String adminAppMessage = this.message;
            Intrinsics.checkNotNull(adminAppMessage);
            String adminApp = templateParser.buildSection("adminUnited", adminAppData, adminAppMessage);
            Map totalData = this.receiptData;
            Intrinsics.checkNotNull(totalData);
            String totalMessage = this.message;
            Intrinsics.checkNotNull(totalMessage);
            String total = templateParser.buildSection("total", totalData, totalMessage);
            Map adminData = this.receiptData;
            Intrinsics.checkNotNull(adminData);
            String adminMessage = this.message;
            Intrinsics.checkNotNull(adminMessage);
            String admin = templateParser.buildSection("admin", adminData, adminMessage);
            // tvNominal may be null when the layout lacks that id; the getters used just after are
            // not guarded and throw instead.
            if (this.tvNominal != null) {

                TextView nominalTxt = this.tvNominal;
                nominalTxt.setText(CurrencyFormatter.formatRupiah(tagihan));
            }

            TextView textView = this.getTvAdmin();
	        textView.setText(CurrencyFormatter.formatRupiah(admin));
            textView = this.getTvTotalBayar();
	        textView.setText(CurrencyFormatter.formatRupiah(total));
            textView = this.getTvAdminApp();
	        textView.setText(CurrencyFormatter.formatRupiah(adminApp));
	        // The match ignores case, so "PAID" or "Terbayar" anywhere in the section both show
	        // the status banner.
	        if (StringsKt.contains(pesan, "paid", true) || StringsKt.contains(pesan, "terbayar", true)) {
                // The status banner is only ever shown, never hidden again.
                this.getRlStatus().setVisibility(View.VISIBLE);
                this.getTvStatusPembayaran().setText("Terbayar");
            }

            // tgl is expected as a date, a space and a time. SimpleDateFormat.parse reads the
            // leading yyyy-MM-dd part and ignores what follows, and the output uses Indonesian
            // month names. A parse failure leaves formattedDate null.
            String formattedDate = null;
            String waktu = null;
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMMM y", new Locale("in", "ID"));
                Date date = inputFormat.parse(tgl);
                formattedDate = outputFormat.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Takes the text after the first space and keeps the first two colon-separated fields,
            // so a time of "14:22:10" becomes "14:22". When tgl has no space, get(1) throws, waktu
            // stays null and tgl is shown unchanged.
            try {
	            List fullWaktu = StringsKt.split(
		            StringsKt.split(
			            tgl, new String[]{" "}, false, 0
		            ).get(1), new String[]{":"}, false, 0
	            );
	            // keep only hours and minutes
	            waktu = CollectionsKt.joinToString(CollectionsKt.take(fullWaktu, 2), ":", "", "", -1, "...", null);
                // With the date parsed, waktu becomes the formatted date, a space and the hours
                // and minutes; without it, waktu holds only the time.
                if (formattedDate != null) {
                    waktu = formattedDate + ' ' + waktu;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The reformatted text replaces tgl, and this display form is also what
            // syncDepositStatus sends as "marchant".
            if (waktu != null) {
                tgl = waktu;
            }

            if (this.tvTanggal != null) {

                TextView tanggalTxt = this.tvTanggal;

                tanggalTxt.setText(tgl);
            }

            // Skipping restored instances keeps a rotation or other recreation from posting the
            // same deposit twice.
            if (!fromList && savedInstanceState == null) {
	            if (!StringsKt.contains(pesan, "paid", true) && !StringsKt.contains(pesan, "terbayar", true)) {
                    String depositMessage = this.message;
                    Intrinsics.checkNotNull(depositMessage);
                    this.syncDepositStatus("QRIS", depositMessage, tgl, tagihan);
                }
            }
        }

        // Looks through the cached "metodeTopUpSaldo" JSON array for the first method whose nama
        // contains "QRIS" regardless of case. The loop stops at that entry even when its
        // keteranganAdmin is empty, and a missing file or bad JSON is swallowed, leaving the note
        // hidden.
        try {
            JSONArray array = new JSONArray(CacheFiles.readFile(this, "metodeTopUpSaldo"));
            int i = 0;

            for(int arrayLen = array.length(); i < arrayLen; ++i) {
                JSONObject jsonObject = array.getJSONObject(i);
                String nama = this.getJsonStringOrEmpty(jsonObject, "nama");
                if (!Intrinsics.areEqual(nama, "")) {

	                if (StringsKt.contains(nama, "QRIS", true)) {
                        String keterangan = this.getJsonStringOrEmpty(jsonObject, "keteranganAdmin");
                        if (!Intrinsics.areEqual(keterangan, "")) {
                            this.tvAdminKeterangan.setText(keterangan);
                            this.tvAdminKeterangan.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Returns "" instead of throwing when the key is absent; JSONObject.getString throws
     * JSONException in that case.
     */
    private final String getJsonStringOrEmpty(JSONObject json, String key) {
        String value;
        try {
            value = json.getString(key);
        } catch (Exception exception) {
            exception.toString();
            value = "";
        }

        return value;
    }

    /**
     * Posts one deposit record on an AsyncTask. kategori, pesan and marchant travel through
     * execute as params[0..2], while nominal is captured from the enclosing call.
     */
    private final void syncDepositStatus(final String kategori, final String pesan, final String marchant, final String nominal) {
        final class DepositRequestTask extends AsyncTask {
            /**
             * Runs on the background thread and builds the form fields for ApiClient2; kode_unik
             * is always sent as "0".
             */
            protected String requestDeposit(String... params) {
                CharSequence ac = new UserSessionHelper(QrcodeDeposit.this.getApplicationContext()).getAcUpper();
                HashMap map = new HashMap();
                String value = params[0];
                Intrinsics.checkNotNull(value);
                map.put("kategori", value);
                value = params[1];
                Intrinsics.checkNotNull(value);
                map.put("pesan", value);
                value = params[2];
                Intrinsics.checkNotNull(value);
                map.put("marchant", value);
                map.put("kode_unik", "0");
                map.put("nominal", nominal);
                // trim leading and trailing whitespace
                int end = ac.length() - 1;
                int start = 0;
                boolean startFound = false;

                while (start <= end) {
                    boolean isWhitespace;
                    if (!startFound) {
                        isWhitespace = Intrinsics.compare(ac.charAt(start), 32) <= 0;
                    } else {
                        isWhitespace = Intrinsics.compare(ac.charAt(end), 32) <= 0;
                    }

                    if (!startFound) {
                        if (!isWhitespace) {
                            startFound = true;
                        } else {
                            ++start;
                        }
                    } else {
                        if (!isWhitespace) {
                            break;
                        }

                        --end;
                    }
                }

                // The trimmed uppercase account value goes under the "a" key, and the action name
                // comes from AppConstants.add_tiket.
                map.put("a", ac.subSequence(start, end + 1).toString());
                value = AppConstants.add_tiket;
                map.put("aksi", value);
                return new ApiClient2().request(map, QrcodeDeposit.this.getApplicationContext());
            }

            /**
             * Runs on the UI thread with the server reply. Each item of its "data" array becomes
             * one ticket row. Any exception, such as a null reply or a missing field, ends the
             * loop silently and keeps the rows already inserted, and finally closes the database
             * whether or not it succeeded.
             */
            protected void saveDepositList(String result) {
                super.onPostExecute(result);

                TicketDatabase ticketDatabase = null;
                try {
                    JSONArray data = (new JSONObject(result)).getJSONArray("data");
                    ticketDatabase = new TicketDatabase(QrcodeDeposit.this);
                    ticketDatabase.getWritableDatabase();

                    int length = data.length();

                    for(int i = 0; i < length; ++i) {

	                    JSONObject item = data.getJSONObject(i);
                        String nominal = item.getString("nominal");
                        String kodeUnik = item.getString("kode_unik");
                        String statusPembayaran = item.getString("pesan");
                        String tanggal = item.getString("tanggalAkhir");
                        String kategori = item.getString("kategori");
                        ticketDatabase.insertTicket(statusPembayaran, nominal, kodeUnik, kategori, tanggal, item.getString("kategori"), kategori);
                    }
                } catch (Exception e) {
                    ;
                } finally {
                    if (ticketDatabase != null) {
                        ticketDatabase.close();
                    }
                }
            }

            /**
             * The raw AsyncTask type passes an Object array, which is cast back to the String
             * array that execute was given.
             */
            @Override
            public Object doInBackground(Object[] params) {
                return this.requestDeposit((String[])params);
            }

            @Override
            public void onPostExecute(Object result) {
                this.saveDepositList((String)result);
            }
        }

        (new DepositRequestTask()).execute(new String[]{kategori, pesan, marchant});
    }

    /**
     * Error correction level H lets a QR code recover from about 30 percent damaged modules, which
     * leaves room for the logo drawn over its centre. Any failure is swallowed and the image view
     * stays empty.
     */
    public final void generateQrCode(String qrCodeData, String charset, int height, int width) {
        try {
	        HashMap hints = new HashMap();
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            MultiFormatWriter writer = new MultiFormatWriter();
	        BitMatrix bitMatrix = writer.encode(qrCodeData, BarcodeFormat.QR_CODE, width, height, hints);
            int bmWidth = bitMatrix.getWidth();
            int bitMatrixHeight = bitMatrix.getHeight();
	        // Pixels are stored row by row, so with a width of 300 the module at x 5, y 2 lands at
	        // index 2 * 300 + 5 = 605.
	        int[] pixels = new int[bmWidth * bitMatrixHeight];

            for(int y = 0; y < bitMatrixHeight; ++y) {
	            int offset = y * bmWidth;

                for(int x = 0; x < bmWidth; ++x) {
                    // Dark modules take qr_color and light modules take opaque white. The colour is
                    // looked up again for every dark pixel.
                    pixels[offset + x] = bitMatrix.get(x, y) ? ResourcesCompat.getColor(this.getResources(), ColorIds.qr_color, null) : Color.WHITE;
                }
            }

	        Bitmap bitmap = Bitmap.createBitmap(bmWidth, bitMatrixHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, bmWidth, 0, 0, bmWidth, bitMatrixHeight);
	        // The logo is scaled to 75 by 75 with filtering, then drawn with alpha 70 out of 255
	        // through a canvas backed by the scaled logo bitmap itself.
	        Bitmap overlay = BitmapFactory.decodeResource(this.getResources(), DrawableRes.qr_logo);
	        Paint paint = new Paint();
            paint.setAlpha(70);
            overlay = Bitmap.createScaledBitmap(overlay, 75, 75, true);
            Canvas canvas = new Canvas(overlay);
            canvas.drawBitmap(overlay, 0.0F, 0.0F, paint);
            // Without an image view the encoded bitmap is simply not shown.
            if (this.qrImageView != null) {

                ImageView imageView = this.qrImageView;
                imageView.setImageBitmap(this.overlayBitmap(overlay, bitmap));
            }
        } catch (Exception e) {
            ;
        }
    }

    /**
     * Returns a new bitmap with the size and config of the QR bitmap and draws both inputs into
     * it. The logo is centred with integer division, so a 300 pixel canvas and a 75 pixel logo
     * give an offset of (300 - 75) / 2 = 112.
     */
    public final Bitmap overlayBitmap(Bitmap overlay, Bitmap bitmap) {
        int height = bitmap.getHeight();
        Bitmap bitmapOverlay = Bitmap.createBitmap(bitmap.getWidth(), height, bitmap.getConfig());
        Canvas canvas = new Canvas(bitmapOverlay);
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        canvas.drawBitmap(bitmap, new Matrix(), null);
        canvas.drawBitmap(overlay, (float)((canvasWidth - overlay.getWidth()) / 2), (float)((canvasHeight - overlay.getHeight()) / 2), null);
        return bitmapOverlay;
    }

    /**
     * findViewById returns null for an id missing from the layout; the private views are
     * null-checked where they are used, while the public ones make their getters throw later.
     * tvAdminKeterangan is used without a null check in onCreate.
     */
    public final void bindViews() {
        final View tvAdminKeteranganView = this.findViewById(ResourceIds.tvadminketerangan);
        this.tvAdminKeterangan = (TextView)tvAdminKeteranganView;
        View view = this.findViewById(ResourceIds.rlstatus);
        this.setRlStatus((RelativeLayout)view);
        view = this.findViewById(ResourceIds.tvstatuspembayaran);
        this.setTvStatusPembayaran((TextView)view);
        view = this.findViewById(ResourceIds.tvadmin);
        this.setTvAdmin((TextView)view);
        view = this.findViewById(ResourceIds.titleadminapp);
        this.setTitleAdminApp((TextView)view);
        // The heading reads "Admin " followed by the app name string.
        this.getTitleAdminApp().setText("Admin " + this.getString(StringIds.app_name));
        view = this.findViewById(ResourceIds.tvadminapp);
        this.setTvAdminApp((TextView)view);
        view = this.findViewById(ResourceIds.tvtotalbayar);
        this.setTvTotalBayar((TextView)view);

        // Inisialisasi view
        qrImageView = findViewById(ResourceIds.ivqrcode);

        tvTanggal = findViewById(ResourceIds.tvtanggal);
        tvNominal = findViewById(ResourceIds.tvnominal);
        receiptLayout = findViewById(ResourceIds.llreceipt);
        btnSave = findViewById(ResourceIds.btnsave);
        layoutShare = findViewById(ResourceIds.llshare);

        // Each listener hands the activity to a static handler, which then reads and writes the
        // activity's fields directly.
        final QrcodeDeposit finalQrcodeDeposit = this;
        // Bind click
        this.layoutKonfirmasi = this.findViewById(ResourceIds.llkonfirmasi);
        if (this.layoutKonfirmasi != null) {
            this.layoutKonfirmasi.setOnClickListener( (View v) -> openKonfirmasi(finalQrcodeDeposit, v));
        }

        if (layoutShare != null) {
            layoutShare.setOnClickListener( (View v) -> onShareClicked(finalQrcodeDeposit, v));
        }

        if (btnSave != null) {
            btnSave.setOnClickListener(v -> onSaveClicked(finalQrcodeDeposit, v));
        }
    }

    /**
     * From API 30, WRITE_EXTERNAL_STORAGE grants nothing and MediaStore inserts of the app's own
     * images need no permission.
     */
    private final boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return true;
        } else {
            int check = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
            return check == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * The answer arrives in onRequestPermissionsResult under this activity's requestCode.
     */
    private final void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
    }

    /**
     * Measuring with EXACTLY and the current size makes the measured size equal the laid-out size.
     * The layout must already have a non-zero size, because Bitmap.createBitmap rejects a zero
     * width or height.
     */
    private final void saveQrImageToGallery() {
        // 1. Create bitmap from layout
        int specWidth = View.MeasureSpec.makeMeasureSpec(this.receiptLayout.getWidth(), View.MeasureSpec.EXACTLY);
        int specHeight = View.MeasureSpec.makeMeasureSpec(this.receiptLayout.getHeight(), View.MeasureSpec.EXACTLY);
        this.receiptLayout.measure(specWidth, specHeight);
        Bitmap bitmap = Bitmap.createBitmap(this.receiptLayout.getMeasuredWidth(), this.receiptLayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        this.receiptLayout.draw(canvas);

        // 2. Output stream
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
        ContentValues contentValues = new ContentValues();
        contentValues.put("_display_name", "QR" + this.getString(StringIds.app_name) + "_" + sdf.format(new Date()) + ".jpg");
        contentValues.put("mime_type", "image/jpg");
        ContentResolver contentResolver = this.getApplicationContext().getContentResolver();
        // insert returns null when the row cannot be created; then nothing is written and no toast
        // is shown.
        Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

        if (uri != null) {
            try {
                // closeFinally closes the stream on success and on failure; the rethrown error
                // reaches the outer catch, which shows the failure toast.
                OutputStream outputstream = contentResolver.openOutputStream(uri);
                if (outputstream != null) {
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputstream);
                        Toast.makeText(this, "Berhasil disimpan di folder", Toast.LENGTH_LONG).show();
                    } catch (Throwable throwable) {
                        CloseableKt.closeFinally(outputstream, throwable);
                        throw throwable;
                    }
                    CloseableKt.closeFinally(outputstream, null);
                }
            } catch (Exception e) {
                String.valueOf(e);

                // An open or compress failure shows this toast.
                Toast.makeText(this, "Gagal menyimpan gambar", Toast.LENGTH_LONG).show();
            }
        }

        // The chooser receives the MediaStore Uri as the stream extra, so the share uses the file
        // inserted above.
        if (this.shareAfterSave) {
            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("image/jpg");
            shareIntent.putExtra("android.intent.extra.STREAM", uri);
            this.startActivity(Intent.createChooser(shareIntent, "Share"));
        }

        // Cleared so that a later save started by another path does not open the share chooser.
        this.shareAfterSave = false;
    }

    /**
     * Handles the up arrow enabled in onCreate by closing the activity; every other item goes to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The up arrow enabled in onCreate.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Only this activity's own request is handled, and only the first grant result is checked. On
     * a grant the rationale dialog is closed and the save runs, sharing or not according to the
     * flag set before the request. A denial does nothing, and the flag keeps its value until the
     * next click sets it again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == this.requestCode) {
            if (grantResults.length != 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(this.permissionDialog.isVisible()){
                        this.permissionDialog.dismiss();
                    }
                    this.saveQrImageToGallery();
                }
            }
        }

    }

    // buka activity konfirmasi deposit qris
    private static final void openKonfirmasi(final QrcodeDeposit activity, View view) {
        // The amount sent on is the formatted text already on screen; with no tvNominal,
        // String.valueOf(null) sends the text "null".
        final Intent intent = new Intent(activity, KonfirmasiDepositQRIS.class);
        TextView nominalView = activity.tvNominal;
        String nominal = String.valueOf(nominalView != null ? nominalView.getText() : null);
        intent.putExtra("nominal", nominal);
        intent.putExtra("topik", "QRIS");
        intent.putExtra("stringPesan", "Deposit QRIS belum masuk");
        activity.startActivity(intent);
    }

    /**
     * The flag is set before either branch, so the save that follows a later grant also opens the
     * share chooser. Unlike the save action, no rationale dialog is shown here.
     */
    private static final void onShareClicked(final QrcodeDeposit activity, final View view) {
        activity.shareAfterSave = true;
        if (activity.hasStoragePermission()) {
            activity.saveQrImageToGallery();
        } else {
            activity.requestStoragePermission();
        }
    }

    /**
     * Without permission it requests it, shows the rationale sheet and returns, so the save runs
     * only from onRequestPermissionsResult once the permission is granted.
     */
    private static final void onSaveClicked(final QrcodeDeposit activity, final View view) {
        activity.shareAfterSave = false;
        if (!activity.hasStoragePermission()) {
            activity.requestStoragePermission();
            activity.permissionDialog.show(activity.getSupportFragmentManager(), "bottomSheatGlobal");
            return;
        }

        activity.saveQrImageToGallery();
    }
}
