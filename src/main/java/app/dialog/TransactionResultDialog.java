/*
 * Shows the outcome of a transaction from its result message: a title chosen by whether the
 * message reports success, the date, the account from the session, and a balance. onCreate derives
 * each value from the message, falling back to session or current-date values. It rewrites the
 * message for certain failed transfer checks, and closing finishes the host activity.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.parser.RegexParser;
import app.resources2.IdsA;
import app.resources2.IdsD;
import app.resources2.ResourceIds;

import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.NumberValidator;
import com.jalravo.utils.UserSessionHelper;

import java.util.Map;

public class TransactionResultDialog extends Dialog {
    private String message;
    private String failedTitle;
    private Activity context;


    public TransactionResultDialog(Activity activity, String message, String failedTitle) {
        super(activity, IdsD.dialogTheme);
        this.message = message;
        this.failedTitle = failedTitle;
        this.context = activity;
    }

    /**
     * Looks for the balance after a sal: marker first, otherwise after saldo:, matching in lower
     * case. It returns null when neither marker is present, the digits are not numeric, or
     * splitting fails. For sal:, "SAL:1.250.000,00" keeps the text before the first comma and
     * strips everything but digits and minus, giving "1250000".
     */
    private String parseBalance(String msg) {
        try {
            if (msg.toLowerCase().contains("sal:")) {
                String balance = msg.toLowerCase().split("sal:")[1].split(",")[0].replaceAll("[^0-9-]", "");
                if (NumberValidator.isNumeric(balance)) {
                    return CurrencyFormatter.formatAmountString(balance);
                }
            } else if (msg.toLowerCase().contains("saldo:")) {
                // For "saldo:", only the first number after the marker is kept, up to its decimal comma.
                String balance = CurrencyFormatter.firstNumberDigits(msg.toLowerCase().split("saldo:")[1]);
                // Validasi angka nyata
                if (NumberValidator.isNumeric(balance)) {
                    return CurrencyFormatter.formatAmountString(balance);
                }
            }
        } catch (Exception e) {
        }
        return null; // default fallback
    }

    @Override
    public void onCreate(Bundle bundle) {
        setContentView(IdsA.dialogTransactionResult);
        UserSessionHelper session = new UserSessionHelper(context);

        TextView judul = (TextView)findViewById(ResourceIds.titleText);
        TextView tv_1 = (TextView)findViewById(ResourceIds.dateText);
        TextView tv_2 = (TextView)findViewById(ResourceIds.messageText);
        TextView tv_3 = (TextView)findViewById(ResourceIds.balanceText);
        TextView tv_4 = (TextView)findViewById(ResourceIds.accountText);


        String rawSaldo = parseBalance(message);
        String recipient = session.getAcUpper();
        // The title stays SUKSES only when the message contains SUKSES in any case; otherwise
        // failedTitle is used.
        String title = "SUKSES";

        String status = message;

        if(!message.toUpperCase().contains("SUKSES")){
            title = failedTitle;
        }

        String amount;
        // Without a parsed balance, the amount shows the session's komisi value formatted as
        // rupiah.
        if(rawSaldo != null && rawSaldo.length() > 0){
            amount = rawSaldo;
        }else{
            amount = CurrencyFormatter.formatRupiah(session.getKomisi());
        }

        RegexParser parser = new RegexParser();
        // Date order: the [TGL] tag, then the [TGL@] group, then today's date with slashes.
        String sukses_date = parser.extractByTag(message, "[TGL]");

        if(sukses_date == null){
            sukses_date = parser.extractGroup(message, "[TGL@]");
        }
        if(sukses_date == null){
            sukses_date = DateUtils.formatDateSlashed();
        }

        // A CEKTRF message counts as failed unless it contains segera diproses, in any case, or
        // Tujuan Salah, in exact case. A failed one shows the first group of the pesan pattern
        // from the sdh pernah cektrf config, followed by a retry line.
        if(message.toUpperCase().contains("CEKTRF")){
            if(!message.toLowerCase().contains("segera diproses") && !message.contains("Tujuan Salah")){
                title = failedTitle;
                String x = "sdh pernah cektrf";
                Map hasil = new RegexParser().loadRegexConfig(context, x);
                String pesan = (String) hasil.get("pesan");
                status = RegexParser.extractFirstGroup(message, pesan)+" \n \nSilakan coba kembali !";

            }
        }

        tv_2.setText(status);
        judul.setText(title);
        tv_1.setText(sukses_date);
        tv_4.setText(recipient);
        tv_3.setText(amount);

        ImageView closeImage = (ImageView)findViewById(ResourceIds.closeImage);

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host activity is finished first, then the dialog is dismissed.
                context.finish();
                dismiss();
            }
        });
    }
}
