/*
 * Shows a bill report built from a raw response string. onCreate loads the regex patterns for the
 * booking code, pulls the name, amounts, date and period out of the text, and formats them; if any
 * step throws, the raw text is shown instead. The OK button turns the invoice code into a payment
 * shortcut and launches it. OK, close and cancel all dismiss the dialog and finish the activity.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravo.produk_menu_grid.data.PindahMenu;
import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.MenuFinder;
import com.jalravo.utils.NumberValidator;
import com.jalravo.utils.ShortcutLauncher;

import app.parser.RegexParser;
import app.resources2.LayoutIds;
import app.resources2.StyleIds;
import app.resources2.ResourceIds;

import java.util.Map;
import java.util.regex.Pattern;

public class BillDialog extends Dialog {

    TextView tvJudul,tvDate,tvInfo;
    Button cancel,ok;
    ImageView close;
    /**
     * key is the raw text that every pattern is matched against; invoiceCode drives the OK action,
     * and bookingCode selects the pattern set.
     */
    private String key,invoiceCode,billDetail,bookingCode;
    private Activity activity;
    RegexParser billHelper = new RegexParser();
    /**
     * Holds pattern strings keyed by field names such as tgl, nama and total, and is filled in
     * onCreate.
     */
    Map result;

    public BillDialog(Activity context, String key,String invoiceCode,String billDetail,String bookingCode){
        super(context, StyleIds.reportDialog);
        this.key = key;
        this.activity = context;
        this.invoiceCode = invoiceCode;
        this.billDetail = billDetail;
        this.bookingCode = bookingCode;
    }
    @Override
    public void onCreate( Bundle savedInstanceState) {
        setContentView(LayoutIds.dialogBill);
        tvJudul = (TextView) findViewById(ResourceIds.titleText);
        tvDate = (TextView) findViewById(ResourceIds.dateText);
        tvInfo = (TextView) findViewById(ResourceIds.infoText);
        ok = (Button) findViewById(ResourceIds.okButton);
        cancel = (Button) findViewById(ResourceIds.cancelButton);
        close = (ImageView) findViewById(ResourceIds.closeButton);

        // Cancel is hidden, which leaves OK and the close icon as the visible exits.
        cancel.setVisibility(View.GONE);
        String infoText = "";
        try {
            result = billHelper.loadRegexConfig(activity, bookingCode);


            String tglPattern = (String) result.get("tgl");
            String namaPattern = (String) result.get("nama");
            String periodePattern = (String) result.get("periode_tagihan");
            String jblnPattern = (String) result.get("jbln");
            String tagihanPattern = (String) result.get("tagihan");
            String adminPattern = (String) result.get("admin");
            String totalPattern = (String) result.get("total");
            String kodePattern = (String) result.get("kode");
            String tgl = RegexParser.extractFirstGroup(key, tglPattern);
            String namaPelanggan = RegexParser.extractFirstGroup(key, namaPattern);
            String periode = RegexParser.extractFirstGroup(key, periodePattern);
            String jumlahBulan = RegexParser.extractFirstGroup(key, jblnPattern);
            String tagihan = RegexParser.extractFirstGroup(key, tagihanPattern);
            String admin = RegexParser.extractFirstGroup(key, adminPattern);
            String total = RegexParser.extractFirstGroup(key, totalPattern);
            String kode = RegexParser.extractFirstGroup(key, kodePattern);
            infoText = kode + "KODE";
            // When the date pattern finds nothing, the tagged value is tried next; if that is also
            // null, the date comes from DateUtils.formatDateSpaced.
            if(tgl == null ){
                tgl = billHelper.extractByTag(key, "[TGL@]");
            }
            String date = tgl!=null?tgl:DateUtils.formatDateSpaced();
            // A null name throws here, which sends control to the catch so the raw key is shown.
            if (namaPelanggan.equalsIgnoreCase("Array")) {
                namaPelanggan = "-";
            }
            // Amounts that NumberValidator accepts are reformatted by CurrencyFormatter; other
            // values are shown unchanged.
            if(NumberValidator.isNumeric(tagihan)){
                tagihan = CurrencyFormatter.formatAmountString(tagihan);
            }
            if(NumberValidator.isNumeric(admin)){
                admin = CurrencyFormatter.formatAmountString(admin);
            }
            if(NumberValidator.isNumeric(total)){
                total = CurrencyFormatter.formatAmountString(total);
            }
            infoText = "NAMA : " + namaPelanggan + "\n"
                    + "TAGIHAN : "+tagihan+"\n"
                    + "ADMIN : "+admin+"\n"
                    + "TOTAL TAGIHAN : " +total;
            // The period line needs periode. When periode is present, jumlahBulan must also be non-null, or the
            // catch takes over.
            if(periode != null) {
                // An empty month count drops the period line. For example, periode P with
                // jumlahBulan 3 adds "PERIODE : P (3 bulan)", while an empty jumlahBulan adds
                // nothing.
                if (jumlahBulan.length() > 0) {
                    infoText+="\nPERIODE : "+ periode +" ("+jumlahBulan+" bulan)";
                }
            }

            // Title and date are set only on success; after an exception they keep whatever the
            // layout holds.
            tvJudul.setText("LAPORAN");
            tvDate.setText(date);
        }catch (Exception e){
            // Any exception from loading or parsing replaces the partial text with the unparsed
            // key.
            infoText = key;
        }

        tvInfo.setText(infoText );
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                activity.finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                activity.finish();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( invoiceCode!=null && invoiceCode.contains(".")){
                    // The split uses a quoted dot because split takes a regex. For CEKABC.123 the
                    // parts are CEKABC and 123, and bookCode then becomes BYRABC.
                    String bookCode = invoiceCode.split(Pattern.quote("."))[0];
                    String code = invoiceCode.split(Pattern.quote("."))[1];
                    // Turn the inquiry product code into its payment product code
                    bookCode = bookCode.replace("CEK", "BYR");
                    MenuFinder menuFinder = new MenuFinder();
                    PindahMenu menu = menuFinder.findMenu(bookCode,activity);
                    // The menu found for the payment code, the payment code itself and the part
                    // after the dot go to ShortcutLauncher; any exception it throws becomes a
                    // short toast.
                    try {
                        new ShortcutLauncher().launchShortcut(menu,bookCode,code,activity);
                    }catch(Exception e) {
                        Toast.makeText(activity, "Tidak dapat memproses transaksi", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    // Without a dotted invoice code, no shortcut is attempted.
                    Toast.makeText(activity, "Lakukan pembayaran manual", Toast.LENGTH_SHORT).show();
                }
                // Every path through OK ends by dismissing the dialog and finishing the activity.
                dismiss();
                activity.finish();
            }
        });
    }
}
