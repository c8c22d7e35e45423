/*
 * Turns the receipt JSON into plain text lines and writes them, UTF-8 encoded, to a new file in
 * the app-specific external documents directory when the save button is pressed; either button
 * closes the sheet. A save shows the full file path in a long toast, and any failure, from bad
 * JSON to a write error, shows one short failure toast instead.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jalravo.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saves the receipt shown on the receipt screen (its JSON: title, subTitle, body[{title, value}],
 * footer) as a text file in the app's documents folder. aksi names the action ("simpan") and
 * starts the file name.
 */
public class SaveSheet extends BottomSheetDialogFragment {

    private final Context context;
    private final String jsonData;
    /**
     * Used verbatim as the file name prefix; a null aksi puts the text "null" at the start of the
     * name.
     */
    private final String aksi;

    public SaveSheet(Context context, String jsonData, String aksi) {
        this.context = context;
        this.jsonData = jsonData;
        this.aksi = aksi;
    }

    public SaveSheet() {
        this(null, null, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sheet_save_receipt, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A sheet re-created by the system has no context or receipt data, so it is closed.
        if (context == null) {
            dismiss();
            return;
        }
        // saveReceipt handles its own errors, so the sheet is dismissed after both a saved and a
        // failed write.
        view.findViewById(R.id.save_receipt_button).setOnClickListener(v -> {
            saveReceipt();
            dismiss();
        });
        view.findViewById(R.id.save_receipt_cancel).setOnClickListener(v -> dismiss());
    }

    private void saveReceipt() {
        try {
            // Invalid jsonData throws here and lands in the catch, so nothing is written.
            JSONObject receipt = new JSONObject(jsonData);
            StringBuilder sb = new StringBuilder();
            sb.append(receipt.optString("title")).append("\n");
            sb.append(receipt.optString("subTitle")).append("\n\n");
            // optString returns an empty string for missing keys and body may be absent, so a
            // sparse receipt still saves with blank lines rather than failing.
            JSONArray body = receipt.optJSONArray("body");
            if (body != null) {
                for (int i = 0; i < body.length(); i++) {
                    JSONObject row = body.getJSONObject(i);
                    String title = row.optString("title");
                    String value = row.optString("value");
                    // Rows with an empty title print just the value; otherwise title "Harga" and
                    // value "5000" give the line "Harga : 5000".
                    sb.append(title.isEmpty() ? value : title + " : " + value).append("\n");
                }
            }
            sb.append("\n").append(receipt.optString("footer")).append("\n");

            File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            // Names come out as aksi, then "_struk_", then 14 digits down to the second; a second
            // save within the same second gets the same name and the FileOutputStream overwrites
            // the earlier file.
            String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
            File file = new File(dir, aksi + "_struk_" + time + ".txt");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(sb.toString().getBytes("UTF-8"));
            }
            Toast.makeText(context, "Struk disimpan: " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(context, "Struk gagal disimpan", Toast.LENGTH_SHORT).show();
        }
    }
}
