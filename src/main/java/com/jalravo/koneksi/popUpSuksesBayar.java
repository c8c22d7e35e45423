/*
 * Builds a payment receipt from the "hasil" extra: date, transaction number, optional reference,
 * price and header id. Each value is cut out of the upper-cased text by splitting on fixed markers
 * such as "TGL:", "NO:", "REFF:", "HARGA:" and "TESTBAYAR.". A reply containing "SUSPECT" is shown
 * as still processing: the reference row is hidden and the info text is replaced. Only the date
 * and reference steps recover from malformed input; the other splits throw when their marker is
 * absent.
 */
package com.jalravo.koneksi;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.UserSessionHelper;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import resources.Layouts;
import app.resources2.ResourceIds;

public class popUpSuksesBayar extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(Layouts.actionBarCustom);
        setContentView(Layouts.activityPopUpSuksesBayar);

        UserSessionHelper s = new UserSessionHelper(popUpSuksesBayar.this);

        // The extra is required. Upper-casing it makes every marker match below independent of the
        // reply's case.
        final String status = getIntent().getStringExtra("hasil").toUpperCase();

        TextView etTanggal = (TextView) findViewById(ResourceIds.textDate);
        TextView etNama = (TextView) findViewById(ResourceIds.textName);
        TextView etHp = (TextView) findViewById(ResourceIds.textPhone);
        TextView etTxid = (TextView) findViewById(ResourceIds.textTxNumber);
        TextView etTxid_header = (TextView) findViewById(ResourceIds.textTrxId);
        TextView etRef = (TextView) findViewById(ResourceIds.textRef);
        TextView etHarga = (TextView) findViewById(ResourceIds.textPrice);
        TextView textViewInfo = (TextView) findViewById(ResourceIds.textInfo);
        LinearLayout linearReff = (LinearLayout) findViewById(ResourceIds.layoutRef);

        String fullMsg = status;
        // msg is the text between the first "TGL:" and the following "NO:"; txId runs from the
        // first "NO:" to the next "ID:".
        String msg = fullMsg.split("TGL:")[1].split("NO:")[0];
        String txId = fullMsg.split("NO:")[1].split("ID:")[0];
        // date and time parts on either side of the 'T' separator
        String gabungan_jam = msg.split("T")[0];
        // The part before the first "T" is read as yyyyMMdd, and the part after it, up to "+", as
        // HHmmss. The two are rejoined with a space so they match inputFormat.
        String hp = msg.split("T")[1].split(Pattern.quote("+"))[0];

        DateFormat inputFormat = new SimpleDateFormat("yyyyMMdd HHmmss");
        Date shipDate = null;
        String input = gabungan_jam + " " + hp;
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        final String chatFormatted;
        // If parsing fails, the raw msg text is shown instead, so a malformed date never stops the
        // receipt.
        try {
            shipDate = inputFormat.parse(input);
            chatFormatted = outputFormat.format(shipDate);
            etTanggal.setText(chatFormatted);
        } catch (Exception e) {
            etTanggal.setText(msg);
        }
        txId = txId.replace(" ", "");
        DecimalFormat fmt = new DecimalFormat("000000000000");
        // Pads to twelve digits, so " 42 " becomes "42" and then "000000000042". Non-numeric text,
        // or a value outside int range, throws NumberFormatException, which is not caught here.
        etTxid.setText("No : " + fmt.format(Integer.parseInt(txId)));

        etHp.setText("00000000000");
        etNama.setText(s.getNama());
        etNama.setVisibility(View.GONE);

        // Only the part before "/SALDO:" is searched, so the reference and price are taken from
        // the text ahead of the balance section.
        String tempFullMsg = fullMsg.split("/SALDO:")[0];

        try {
            // A reply without "REFF:" throws on index 1, and the catch hides the reference row
            // instead.
            String validationResult = tempFullMsg.split("REFF:")[1].split("HARGA:")[0];
            etRef.setText(validationResult.replaceAll("[^0-9]", ""));
        } catch (Exception e) {
            linearReff.setVisibility(View.GONE);
        }
        tempFullMsg = fullMsg.split("/SALDO:")[0];

        String validationResult = tempFullMsg.split("HARGA:")[1].split("/")[0];

        // Takes the text from "HARGA:" to the next "/" and keeps digits only, so "10.500" becomes
        // "10500" before formatting. A reply without "HARGA:" throws.
        etHarga.setText(CurrencyFormatter.formatRupiah(validationResult.replaceAll("[^0-9]", "")) + " (INCL. PPN)");

        String txidString;
        // The header id is the digits between "TESTBAYAR." and the status word. The split marker
        // has to match the reply's status; otherwise index 0 would hold the whole remaining tail.
        if (status.toUpperCase().contains("SUSPECT")) {
            txidString = fullMsg.split("TESTBAYAR.")[1].split("SUSPECT")[0].replaceAll("[^0-9]", "");
        } else {
            txidString = fullMsg.split("TESTBAYAR.")[1].split("SUKSES")[0].replaceAll("[^0-9]", "");
        }

        etTxid_header.setText(txidString);

        final View viewActionBar = getSupportActionBar().getCustomView();
        ImageView logAktifitas = (ImageView) viewActionBar.findViewById(ResourceIds.btnBack);
        TextView title = (TextView) viewActionBar.findViewById(ResourceIds.titleText);
        title.setText("Laporan Pembayaran");



        // Overrides any reference shown above and swaps the info text for the in-process message.
        if (status.toUpperCase().contains("SUSPECT")) {
            linearReff.setVisibility(View.GONE);
            textViewInfo.setText("Transaksi sedang diproses silakan cek kuota anda atau hubungi customer service provider".toUpperCase());
        }


        logAktifitas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including home/up, is treated as Back and consumed.
        onBackPressed();
        return true;
    }

}
