/*
 * Shows the outcome of an electricity purchase from a raw server message and a status code.
 * onCreate looks up the views, derives a balance, and pulls the date, power, name, customer id and
 * meter number out of tagged segments with RegexParser. It writes these into the layout, using the
 * code as the status whenever the message lacks SUKSES. The transaction id shown comes from the
 * user session, not from the message. The close icon finishes the host activity and dismisses the
 * dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.NumberValidator;
import com.jalravo.utils.UserSessionHelper;

import app.parser.RegexParser;
import resources.LayoutIds;
import app.resources2.ResourceIds;
import resources.StyleIds;

public class PlnSuccessDialog extends Dialog {

    private String data;
    private String code;
    private Activity activity;

    /**
     * kode becomes the status text when the message does not say SUKSES.
     */
    public PlnSuccessDialog(Activity a, String data, String kode) {
        super(a, StyleIds.themePln);
        this.data = data;
        this.code = kode;
        this.activity = a;
    }

    /**
     * Looks for "sal:" first, then "saldo:", after lowercasing. With "sal:" only the text up to
     * the next comma is kept; with "saldo:" the whole remainder is used. Everything but digits and
     * minus signs is stripped, so "Saldo: Rp 1.000" yields "1000" before formatting. Returns null
     * when neither marker is present, when the digits are not numeric, or when anything throws.
     */
    private String parseBalance(String message){
        String parsedSaldo = null;
        try {
            if(message.toLowerCase().contains("sal:")) {
                // split takes a regex and element 1 is the text after the first marker; a marker
                // at the very end leaves no element 1, and the resulting exception makes the
                // method return null.
                String parseMsgSaldo = message.toLowerCase().split("sal:")[1];
                String saldo = parseMsgSaldo.split(",")[0];
                saldo = saldo.replaceAll("[^0-9-]", "");
                if (NumberValidator.isNumeric(saldo)) {
                    parsedSaldo = CurrencyFormatter.formatAmountString(saldo);
                }
            }else if(message.toLowerCase().contains("saldo:")){
                String parseMsgSaldo = message.toLowerCase().split("saldo:")[1];
                String saldo = parseMsgSaldo.replaceAll("[^0-9-]", "");
                if (NumberValidator.isNumeric(saldo)) {
                    parsedSaldo = CurrencyFormatter.formatAmountString(saldo);
                }
            }
        }catch (Exception e){
            parsedSaldo = null;
        }
        return parsedSaldo;
    }

    @Override
    public void onCreate(Bundle savedInstaceState) {
        setContentView(LayoutIds.plnSuksesLayout);

        String debug = this.code+"*";
        final UserSessionHelper userSessionHelper = new UserSessionHelper(activity);

        TextView statusView = (TextView) findViewById(ResourceIds.statusText);
        TextView timeView = (TextView) findViewById(ResourceIds.timeText);
        TextView messageView = (TextView) findViewById(ResourceIds.messageText);
        TextView balanceView = (TextView) findViewById(ResourceIds.balanceText);
        TextView idTransactionView = (TextView) findViewById(ResourceIds.idTransactionText);

        String saldo = parseBalance(this.data);
        String idTransaction = userSessionHelper.getAcUpper();
        try {
            String rawMessage = data.toUpperCase();
            // The check ignores case, since the message was uppercased first.
            String status = rawMessage.contains("SUKSES") ? "SUKSES" : this.code;

            try {
                if(saldo == null || saldo.length() > 0) {
                    saldo = CurrencyFormatter.formatRupiah(userSessionHelper.getKomisi());
                }
            }catch (Exception e){}
            // A null balance leaves the layout's own text in place.
            if(saldo != null ) {
                balanceView.setText(saldo);
            }

            RegexParser parser = new RegexParser();
            String time = parser.extractByTag(this.data, "[TGL]");
            String wattage =parser.extractByTag(this.data, "[DAYA]");
            String name = parser.extractByTag(this.data, "[NAMA]");
            String idPel = parser.extractByTag(this.data, "[IDPEL]");
            String idMet = parser.extractByTag(this.data, "[IDMET]");
            // The date falls back to the [TGL@] tag and then to the current date from DateUtils.
            if(time == null){
                time = parser.extractByTag(this.data, "[TGL@]");
            }
            if(time == null){
                time = DateUtils.formatDateSpaced();
            }

            // A name that reads "Array", or a missing name, is shown as "-".
            String detail = "NAMA : "+((name == null || name.equalsIgnoreCase("Array")) ? "-" : name)+"\nID PELANGGAN : "+idPel+"\nNO METERAN : "+idMet;
            // The power line is added only when the tag gave non-empty text, while a missing
            // customer or meter id above is still printed, as the word null through string
            // concatenation.
            if(wattage != null && wattage.length() > 0){
                detail = detail+"\nDAYA : "+wattage;
            }

            messageView.setText(detail);
            statusView.setText(status);
            timeView.setText(time);
            idTransactionView.setText(idTransaction);
        }catch (Exception err){
            String debugg = err.getMessage()+"*";
        }

        // Wired outside the try block, so the dialog can still be closed when filling the fields
        // throws part way.
        ImageView okButton = (ImageView) findViewById(ResourceIds.closeButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the host activity first, then dismisses the dialog.
                activity.finish();
                dismiss();
            }
        });
    }
}
