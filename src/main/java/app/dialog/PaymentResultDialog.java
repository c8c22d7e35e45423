/*
 * Turns a tagged transaction result string into a summary, a status and a date, and offers a
 * button that tries to jump to the matching payment menu. RegexParser pulls each field out by its
 * bracketed tag, and numeric amounts are formatted. If anything in that parsing throws, the raw
 * result text is shown instead. Every button ends by dismissing the dialog and finishing the
 * owning activity.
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

import java.util.regex.Pattern;

import app.parser.RegexParser;
import app.resources2.IdsA;
import app.resources2.IdsD;
import app.resources2.ResourceIds;

public class PaymentResultDialog extends Dialog {

    /**
     * code drives the check-transaction button: a value such as "CEKX.150000" holds a menu code
     * and an amount separated by a dot.
     */
    private String resultText, code, note;
    private Activity activity;

    public PaymentResultDialog(Activity a, String resultText, String code, String note) {
        super(a, IdsD.b);

        this.resultText = resultText;
        this.activity = a;
        this.code = code;
        this.note = note;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(IdsA.o2);

        String path = code + "*";
        TextView tvStatus = (TextView) findViewById(ResourceIds.he);
        TextView nama = (TextView) findViewById(ResourceIds.Se);
        TextView tvMessage = (TextView) findViewById(ResourceIds.P5);
        Button btn_cekTransaksi = (Button) findViewById(ResourceIds.fb);
        Button btn_share = (Button) findViewById(ResourceIds.g0);
        ImageView clear = (ImageView) findViewById(ResourceIds.H1);

        try {
            // Status is "SUKSES" when the upper-cased result contains that word anywhere, for
            // example "trx sukses", and "LAPORAN" otherwise.
            String status = "SUKSES";
            if (!resultText.toUpperCase().contains("SUKSES")) {
                status = "LAPORAN";
            }

            RegexParser regexParser = new RegexParser();

            String tgl = regexParser.extractByTag(resultText, "[TGL]");
            String namaPel = regexParser.extractByTag(resultText, "[NAMA]");

            String ptag = regexParser.extractByTag(resultText, "[PTAG]");
            String jbln = regexParser.extractByTag(resultText, "[JBLN]");
            String tagihan = regexParser.extractByTag(resultText, "[TAG]");
            String admin = regexParser.extractByTag(resultText, "[ADM]");
            String totalTagihan = regexParser.extractByTag(resultText, "[TTAG]");

            // The date falls back from the [TGL] tag to [TGL@], and, when neither is present, to
            // DateUtils.formatDateSpaced().
            if (tgl == null) {
                tgl = regexParser.extractByTag(resultText, "[TGL@]");
            }
            String tgl_transaksi = tgl;
            if (tgl_transaksi == null) {
                tgl_transaksi = DateUtils.formatDateSpaced();
            }

            String splitText = "";

            String namaPelMod = namaPel;
            String tagihanMod = tagihan;
            String adminMod = admin;
            String ttagihanMod = totalTagihan;
            // A name extracted as the literal text "Array", in any case, is shown as "-".
            if (namaPel.equalsIgnoreCase("Array")) {
                namaPelMod = "-";
            }

            // Each amount is formatted by CurrencyFormatter only when NumberValidator accepts it
            // as numeric; otherwise the extracted text is shown unchanged.
            if (NumberValidator.isNumeric(tagihan)) {
                tagihanMod = CurrencyFormatter.formatAmountString(tagihan);
            }

            if (NumberValidator.isNumeric(admin)) {
                adminMod = CurrencyFormatter.formatAmountString(admin);
            }

            if (NumberValidator.isNumeric(totalTagihan)) {
                ttagihanMod = CurrencyFormatter.formatAmountString(totalTagihan);
            }

            splitText = "NAMA : " + namaPelMod + "\n";
            splitText += "TAGIHAN : " + tagihanMod + "\n";
            splitText += "ADMIN : " + adminMod + "\n";
            splitText += "TOTAL TAGIHAN : " + ttagihanMod;

            // The period line is added only when [PTAG] was found and [JBLN] is non-empty; ptag
            // "X" with jbln "2" gives "PERIODE : X (2 bulan)".
            if (ptag != null) {
                if (jbln.length() > 0) {
                    splitText += "\n" + "PERIODE : " + ptag + " (" + jbln + " bulan)";
                }
            }

            tvMessage.setText(splitText);
            tvStatus.setText(status);
            nama.setText(tgl_transaksi);
        } catch (Exception e) {
            tvMessage.setText(resultText);
            path += e.getMessage() + "*";
        }

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                activity.finish();
            }
        });
        // The share button behaves exactly like the close icon: it dismisses the dialog and
        // finishes the activity.
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                activity.finish();
            }
        });

        btn_cekTransaksi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (code != null) {
                    if (code.contains(".")) {
                        // For "CEKX.150000", splitting on a literal dot gives menu "CEKX" and
                        // totalBayar "150000". The replace then turns the menu into "BYRX" before
                        // MenuFinder looks it up.
                        String menu = code.split(Pattern.quote("."))[0];
                        String totalBayar = code.split(Pattern.quote("."))[1];
                        menu = menu.replace("CEK", "BYR");
                        MenuFinder menuFinder = new MenuFinder();
                        PindahMenu temp = menuFinder.findMenu(menu, activity);
                        // A failure from ShortcutLauncher shows a short toast and still closes
                        // both the dialog and the activity.
                        try {
                            new ShortcutLauncher().launchShortcut(temp, menu, totalBayar, activity);
                            dismiss();
                            activity.finish();
                        } catch (Exception e) {
                            Toast.makeText(activity, "Tidak dapat memproses transaksi", Toast.LENGTH_SHORT).show();
                            dismiss();
                            activity.finish();
                        }

                    } else {
                        Toast.makeText(activity, "Lakukan pembayaran manual", Toast.LENGTH_SHORT).show();
                        dismiss();
                        activity.finish();
                    }
                } else {
                    Toast.makeText(activity, "Lakukan pembayaran manual", Toast.LENGTH_SHORT).show();
                    dismiss();
                    activity.finish();
                }
            }
        });
    }


}
