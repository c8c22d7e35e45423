/*
 * Builds a bill-payment or bill-check command for one PPOB product, then hands it to Kirim to send
 * or to Aksi_Favorite to save. onCreate reads a cached product list through loadPpobProducts. It
 * then narrows the spinner to the one product whose code matches the code part of the "rek" extra.
 * For PDAM codes it also fills the autocomplete field from the cached PDAM options. The spinner
 * listener records the chosen code and name in one-element arrays that both button handlers read.
 */
package com.jalravo.v2_ppob;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.jalravo.Favorit.Aksi_Favorite;
import com.jalravo.R;
import com.jalravo.utils.CacheFiles;
import com.jalravo.koneksi.Kirim;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepalyByrPPOB extends AppCompatActivity {
    /**
     * Index 0 is the empty placeholder added by loadPpobProducts, so the code at position p
     * belongs to productNames entry p - 1.
     */
    ArrayList<String> productCodes = new ArrayList<>();
    /**
     * PDAM entries from every product's "pdam" array, flattened in file order; onCreate searches
     * them for the entry matching the requested code.
     */
    ArrayList<String> pdamOptions = new ArrayList<>();
    ArrayList<String> productNames = new ArrayList<>();
    private Spinner spinner;

    /**
     * Parses the cached "ppob" file as an object whose "ppob" array holds items with "nama", "kd"
     * and a "pdam" array, and appends to the three fields. Any exception stops the loop silently
     * and keeps the items added before it. An unreadable cache therefore leaves only the
     * placeholder entries.
     */
    private ArrayList<String> loadPpobProducts(String productFilter) {
        String ppobResponse = CacheFiles.readFile(this, "ppob");
        ArrayList<String> productLabels = new ArrayList<>();

        // The label list and productCodes both start with a placeholder, while productNames does
        // not; onCreate relies on this one-step offset.
        productLabels.add("Pilih Produk PPOB");
        productCodes.add("");

        try {
            JSONArray ppobArray = new JSONObject(ppobResponse)
                    .getJSONArray("ppob");

            for (int i = 0; i < ppobArray.length(); ++i) {
                JSONObject item = ppobArray.getJSONObject(i);
                String productName = item.getString("nama");
                String productCode = item.getString("kd");
                JSONArray pdamArray = item.getJSONArray("pdam");
                for (int j = 0; j < pdamArray.length(); j++) {
                    // The cast requires each "pdam" element to be a JSON string; any other type
                    // throws and ends parsing.
                    pdamOptions.add((String) pdamArray.get(j));
                }
                productLabels.add(productName);
                productCodes.add(productCode);
                productNames.add(productName);
            }

        } catch (JSONException ignored) {
        } catch (Exception ignored) {
        }
        return productLabels;
    }

    private void openPaymentTransfer(String commandData) {
        Intent paymentIntent = new Intent(this, Kirim.class);
        paymentIntent.putExtra("formats", commandData);
        startActivity(paymentIntent);
    }

    /**
     * Unlike openPaymentTransfer, this also finishes the screen, so coming back from Aksi_Favorite
     * does not return to this form.
     */
    private void openFavoriteSave(String favoriteData) {
        Intent favoriteIntent = new Intent(this, Aksi_Favorite.class);
        favoriteIntent.putExtra("simpan", favoriteData);
        startActivity(favoriteIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bayar_ppob);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Bayar Tagihan (PPOB)");

        final Button paymentButton = (Button) findViewById(R.id.button1);
        Button saveButton = (Button) findViewById(R.id.simpan);
        final EditText phoneNumberField = (EditText) findViewById(R.id.Nomer);
        final EditText idField = (EditText) findViewById(R.id.id_pel);
        final Spinner productSpinner = (Spinner) findViewById(R.id.pilihPPOB);
        spinner = productSpinner;

        final AutoCompleteTextView pdamAutoText = (AutoCompleteTextView) findViewById(R.id.autoComplete);

        // "rek" must hold the product code, a '/', then the customer id. For example, "PDAM12/778"
        // gives search code "PDAM12" and id "778". Without a '/', the index 1 access throws.
        String rawDestination = getIntent().getExtras().getString("rek");
        String[] destinationParts = rawDestination.split("/");
        String customerId = destinationParts[1];
        String productSearchCode = destinationParts[0].trim();

        idField.setText(customerId);

        // Only the side effects on the fields are used; the spinner is given its own filtered list
        // below.
        loadPpobProducts(productSearchCode);
        ArrayList<String> spinnerItems = new ArrayList<>();
        final ArrayList<String> spinnerCodes = new ArrayList<>();
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_row_ppob, spinnerItems);
        // index is incremented before the test, so for the code at productCodes position p it
        // equals p + 1, and index - 2 addresses the matching productNames entry.
        int index = 0;
        for (String code : productCodes) {
            index++;
            // For a PDAM search code, digits are stripped before matching, so "PDAM12" matches the
            // first product code containing "pdam". Any other code needs an exact case-insensitive
            // match. Either way, at most one product reaches the spinner, and with no match the
            // spinner gets no adapter.
            if (productSearchCode.toLowerCase().contains("pdam")) {
                pdamAutoText.setVisibility(View.VISIBLE);
                if (code.toLowerCase().contains(productSearchCode.toLowerCase().replaceAll("[0-9]", ""))) {
                    // productCodes starts with an empty placeholder, productNames does not
                    spinnerItems.add(productNames.get(index - 2));
                    spinnerCodes.add(code);
                    spinner.setAdapter(spinnerAdapter);

                    // Each option is lowercased with spaces removed before the test. An option
                    // such as "PDAM 12 (Kota)" becomes "pdam12(kota)" and matches search code
                    // "PDAM12". The first hit fills the field.
                    for (String pdamOption : pdamOptions) {
                        if (pdamOption.toUpperCase().trim().toLowerCase().replace(" ", "")
                                .contains(productSearchCode.toLowerCase().trim())) {
                            pdamAutoText.setText(pdamOption);
                            Toast.makeText(getApplicationContext(), "Data Ditemukan", Toast.LENGTH_LONG).show();
                            break;
                        }
                    }
                    break;
                }
            } else if (code.toUpperCase().equalsIgnoreCase(productSearchCode)) {
                spinnerItems.add(productNames.get(index - 2));
                spinnerCodes.add(code);
                spinner.setAdapter(spinnerAdapter);
                break;
            }
        }

        phoneNumberField.requestFocus();

        // One-element arrays let the anonymous listeners below share state; they stay empty
        // strings until the spinner reports a selection.
        final String[] selectedCode = {""};
        final String[] selectedName = {""};

        this.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long itemId) {
                selectedName[0] = String.valueOf(adapterView.getSelectedItem());
                if (selectedName[0].toLowerCase().contains("gangguan")) {
                    Toast.makeText(getApplicationContext(), "PRODUK GANGGUAN", Toast.LENGTH_LONG).show();
                    paymentButton.setBackgroundResource(R.color.dot_light_screen1);
                } else {
                    paymentButton.setBackgroundResource(R.color.btn_logut_bg);
                }
                // position indexes spinnerCodes, which was filled in step with the adapter's
                // items.
                selectedCode[0] = spinnerCodes.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        saveButton.setVisibility(View.VISIBLE);

        paymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nomer = phoneNumberField.getText().toString();
                String code = null;
                String id = idField.getText().toString();

                // A product code of exactly "pdam" takes the real code from the autocomplete text
                // up to the first '('. For example, "PDAM12 (Kota)" gives "PDAM12 ", whose space
                // is removed below. With the field empty, code stays null.
                if (selectedCode[0].equalsIgnoreCase("pdam")) {
                    String pdamValue = pdamAutoText.getText().toString();
                    if (pdamValue.length() > 0) {
                        code = new StringTokenizer(pdamValue, "(").nextToken();
                    }
                } else {
                    code = selectedCode[0].trim();
                }

                String commandPrefix;
                String commandData;

                // A "jdl" containing "cek tagihan" selects the check format with ';' separators.
                // Anything else, or none (MyDialog's BAYAR sends none), selects the pay format with
                // '.' separators. For example, code "ABC", id "1", number "08" gives
                // "PPOB;CEKABC;1;08" or "BYRABC.1.08".
                if (getIntent().getExtras().getString("jdl", "").toLowerCase().contains("cek tagihan")) {
                    commandPrefix = "PPOB;CEK" + code;
                    commandData = commandPrefix + ";" + id + ";" + nomer;
                } else {
                    commandPrefix = "BYR" + code;
                    commandData = commandPrefix + "." + id + "." + nomer;
                }

                // All spaces are removed, including any inside the customer id or number.
                commandData = commandData.replace(" ", "").trim();

                // A product whose name contains "gangguan" is never sent, matching the warning
                // shown when it was selected.
                if (selectedName[0].toLowerCase().contains("gangguan")) {
                    Toast.makeText(getApplicationContext(), "Produk Sedang Gangguan", Toast.LENGTH_SHORT).show();
                    Toast.makeText(getApplicationContext(), "Silahkan Pilih Produk Lain", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // A null code from an empty PDAM field throws here, and the catch shows
                        // the second incomplete-data toast. An empty code from a spinner with no
                        // selection gets the first toast.
                        if (code.length() > 0 && id.length() > 0 && nomer.length() > 0) {
                            openPaymentTransfer(commandData.trim());
                        } else {
                            Toast.makeText(getBaseContext(), "Mohon Data Dilengkapi.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ignored) {
                        Toast.makeText(getBaseContext(), "Mohon Diisi Dengan Lengkap", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nomer = phoneNumberField.getText().toString();
                String code = null;
                String id = idField.getText().toString();

                if (selectedCode[0].equalsIgnoreCase("pdam")) {
                    String pdamValue = pdamAutoText.getText().toString();
                    if (pdamValue.length() > 0) {
                        code = new StringTokenizer(pdamValue, "(").nextToken();
                    }
                } else {
                    code = selectedCode[0].trim();
                }

                String commandPrefix;
                String commandData;

                // The saved command ends at the separator after the id and leaves out the number.
                // The number field must still be filled before saving.
                if (getIntent().getExtras().getString("jdl", "").toLowerCase().contains("cek tagihan")) {
                    commandPrefix = "PPOB;CEK" + code;
                    commandData = commandPrefix + ";" + id + ";";
                } else {
                    commandPrefix = "BYR" + code;
                    commandData = commandPrefix + "." + id + ".";
                }

                commandData = commandData.replace(" ", "").trim();

                try {
                    if (code.length() > 0 && id.length() > 0 && code.length() > 0 && nomer.length() > 0) {
                        openFavoriteSave(commandData.trim());
                    } else {
                        Toast.makeText(getBaseContext(), "Mohon Data Dilengkapi.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ignored) {
                    Toast.makeText(getBaseContext(), "Mohon Diisi Dengan Lengkap", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the Up arrow enabled in onCreate, acts as Back.
        onBackPressed();
        return true;
    }
}
