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

/**
 * Report dialog that shows bill fields parsed from the response text in key. OK hands the payment
 * to another menu, and every exit button also finishes the host activity.
 */
public class BillDialog extends Dialog {

    TextView tvJudul,tvDate,tvInfo;
    Button cancel,ok;
    ImageView close;
    private String key,invoiceCode,billDetail,bookingCode;
    private Activity activity;
    RegexParser billHelper = new RegexParser();
    Map result;

    public BillDialog(Activity context, String key,String text,String bookDet,String bc){
        super(context, StyleIds.reportDialog);
        this.key = key;
        this.activity = context;
        this.invoiceCode = text;
        this.billDetail = bookDet;
        this.bookingCode = bc;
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

        // Cancel stays hidden, so close and OK are the only exits the user sees.
        cancel.setVisibility(View.GONE);
        String nama = "";
        try {
            // Any failure in this block lands in the catch below. That includes a null field
            // reaching equalsIgnoreCase or length, or a non-String value in the map.
            result = billHelper.loadRegexConfig(activity, bookingCode);


            String a = (String) result.get("tgl");
            String b = (String) result.get("nama");
            String c = (String) result.get("periode_tagihan");
            String d = (String) result.get("jbln");
            String e = (String) result.get("tagihan");
            String f = (String) result.get("admin");
            String g = (String) result.get("total");
            String h = (String) result.get("kode");
            String tgl = RegexParser.extractFirstGroup(key, a);
            String nmL = RegexParser.extractFirstGroup(key, b);
            String per = RegexParser.extractFirstGroup(key, c);
            String jbl = RegexParser.extractFirstGroup(key, d);
            String ttaga = RegexParser.extractFirstGroup(key, e);
            String adma = RegexParser.extractFirstGroup(key, f);
            String totta = RegexParser.extractFirstGroup(key, g);
            String kode = RegexParser.extractFirstGroup(key, h);
            nama = kode + "KODE";
            if(tgl == null ){
                tgl = billHelper.extractByTag(key, "[TGL@]");
            }
            // Falls back to the current date when neither the pattern nor the tag finds one.
            String date = tgl!=null?tgl:DateUtils.formatDateSpaced();
            if (nmL.equalsIgnoreCase("Array")) {
                nmL = "-";
            }
            // Only numeric amounts are reformatted; anything else is shown as extracted.
            if(NumberValidator.isNumeric(ttaga)){
                ttaga = CurrencyFormatter.formatAmountString(ttaga);
            }
            if(NumberValidator.isNumeric(adma)){
                adma = CurrencyFormatter.formatAmountString(adma);
            }
            if(NumberValidator.isNumeric(totta)){
                totta = CurrencyFormatter.formatAmountString(totta);
            }
            nama = "NAMA : " + nmL + "\n"
                    + "TAGIHAN : "+ttaga+"\n"
                    + "ADMIN : "+adma+"\n"
                    + "TOTAL TAGIHAN : " +totta;
            // The period line needs per. When per is present, jbl must also be non-null, or the
            // catch takes over.
            if(per != null) {
                if (jbl.length() > 0) {
                    nama+="\nPERIODE : "+ per +" ("+jbl+" bulan)";
                }
            }

            tvJudul.setText("LAPORAN");
            tvDate.setText(date);
        }catch (Exception e){
            // Shows the raw response instead. Title and date keep their layout values because the
            // setText calls above were skipped.
            nama = key;
        }

        tvInfo.setText(nama );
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
                    // split takes a regex, so the dot is quoted; unquoted, it would match every
                    // character. Only the first two pieces are used, e.g. "CEKX.123.9" gives
                    // "CEKX" and "123".
                    String bookCode = invoiceCode.split(Pattern.quote("."))[0];
                    String code = invoiceCode.split(Pattern.quote("."))[1];
                    // Turn the inquiry product code into its payment product code
                    bookCode = bookCode.replace("CEK", "BYR");
                    MenuFinder menuFinder = new MenuFinder();
                    PindahMenu menu = menuFinder.findMenu(bookCode,activity);
                    try {
                        // A failed launch only shows a toast; the dialog and activity still close
                        // below.
                        new ShortcutLauncher().launchShortcut(menu,bookCode,code,activity);
                    }catch(Exception e) {
                        Toast.makeText(activity, "Tidak dapat memproses transaksi", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(activity, "Lakukan pembayaran manual", Toast.LENGTH_SHORT).show();
                }
                dismiss();
                activity.finish();
            }
        });
    }
}
