/*
 * Parses a price check reply from the "hasil" extra into a transaction id, a price and a product,
 * and shows them for confirmation. On Buy it launches kirim with a dot-joined command built from
 * the parsed product code and id. All parsing happens once in onCreate, and the Buy listener
 * captures the resulting final locals. Cancel only closes the screen.
 */
package com.jalravo.koneksi;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalravo.kirim;
import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.UserSessionHelper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import resources.Layouts;
import app.resources2.ResourceIds;

public class popUpCekHarga extends AppCompatActivity {

    /**
     * The "formats" command and the pindahHalaman flag are forwarded unchanged; both calls below
     * pass true.
     */
    private void openKirim(String formats, boolean pindahHalaman) {
        Intent i = new Intent(popUpCekHarga.this, kirim.class);
        i.putExtra("formats", formats);
        i.putExtra("pindahHalaman", pindahHalaman);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(Layouts.actionBarCustom);
        setContentView(Layouts.activityPopUpCekHarga);

        // The extra is required, so a missing one throws NullPointerException here. Upper-casing
        // lets the upper-case markers below match whatever case the reply uses.
        String status = getIntent().getStringExtra("hasil").toUpperCase();

        View btnBeli = (TextView) findViewById(ResourceIds.btnBuy);
        View btnBatal = (TextView) findViewById(ResourceIds.btnCancel);
        TextView etTrxId = (TextView) findViewById(ResourceIds.textTrxId);
        TextView etTrxPrice = (TextView) findViewById(ResourceIds.textPrice);
        TextView etTrxProduct = (TextView) findViewById(ResourceIds.textProduct);

        final String trxId;
        final String price;
        final String product;
        final String trxMsg;
        final String produkCode;


        UserSessionHelper s = new UserSessionHelper(popUpCekHarga.this);
        String sPin_acuan = s.getAcUpper();

        String fullMsg = status;
        // Keeps the text after the first occurrence of the session's upper-cased value. split
        // treats that value as a regular expression. If the value does not occur, index 1 throws
        // ArrayIndexOutOfBoundsException and the screen fails to open.
        trxMsg = fullMsg.split(sPin_acuan.toUpperCase())[1];

        // Example: for trxMsg "#77 SUKSES SN:10.500/PULSA.10 HARGA:10500 PRODUK:P10" the results
        // are trxId "77", price "10500", product "PULSA10 " and produkCode "P10".
        trxId = trxMsg.split("SUKSES")[0].replaceAll("[^0-9]", "");

        String tempTrxMsg = trxMsg.split("SN:")[1];
        // The price is the segment between the first "SN:" and the next "/", stripped to digits so
        // CurrencyFormatter gets a plain number.
        price = tempTrxMsg.split("/")[0].replaceAll("[^0-9]", "");

        tempTrxMsg = trxMsg.split("SN:")[1];
        String tempTrxMsg2 = tempTrxMsg.split("/")[1];

        // The product is the second "/" segment up to "HARGA:". String.replace is literal, so only
        // dot characters are removed, and surrounding spaces stay.
        product = tempTrxMsg2.split("HARGA:")[0].replace(".", "");

        // Takes everything after the first "PRODUK:" (up to any later "PRODUK:"), without
        // trimming.
        produkCode = trxMsg.split("PRODUK:")[1];

        etTrxId.setText(trxId);
        etTrxPrice.setText(CurrencyFormatter.formatRupiah(price));
        etTrxProduct.setText(product);

        btnBatal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnBeli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (produkCode != null) {
                        // The command is dot-separated as code.trxId.1234; with the example above
                        // it is "P10.77.1234".
                        openKirim(produkCode + "." + trxId + "." + "1234", true);
                    } else {
                        openKirim("TESTBAYAR." + trxId + "." + "1234", true);
                    }

                } catch (Exception e) {
                }
            }
        });

        final View viewActionBar = getSupportActionBar().getCustomView();
        ImageView logAktifitas = (ImageView) viewActionBar.findViewById(ResourceIds.btnBack);
        TextView title = (TextView) viewActionBar.findViewById(ResourceIds.titleText);
        title.setText("Konfirmasi");
        logAktifitas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including home/up, acts as Back and is consumed by returning true.
        onBackPressed();
        return true;
    }

}
