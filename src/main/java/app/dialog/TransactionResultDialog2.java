/*
 * Fills a result dialog from a transaction reply string: header, date, account, balance and
 * message text, each with a fallback. The balance comes from parseBalance, or else from the stored
 * commission. The date comes from a regex configuration that RegexParser loads for the given
 * token, then from a "[TGL@]" group, then from the current date. Replies that mention CEKTRF can
 * have their message replaced by a group taken from a second configuration. All setup runs inside
 * one try block in onCreate.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.parser.RegexParser;
import resources.Layouts;
import resources.Styles;
import app.resources2.ResourceIds;

import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.NumberValidator;
import com.jalravo.utils.UserSessionHelper;

import java.util.Map;

public class TransactionResultDialog2 extends Dialog {
    private Activity activity;
    /**
     * Loads the regex configurations and extracts groups from the reply.
     */
    RegexParser client = new RegexParser();
    private String message;
    private String status;
    private String token;

    String date;
    /**
     * Holds the most recently loaded configuration map; the CEKTRF branch replaces the token's map
     * with another one.
     */
    Map response;

    public TransactionResultDialog2(Activity activity, String message, String status, String token) {
        super(activity, Styles.transaction_dialog);
        this.activity = activity;
        this.message = message;
        this.status = status;
        this.token = token;
    }

    // Reads the balance after "sal:" or "saldo:" in the reply and formats it; null when absent or invalid
    private String parseBalance(String reply) {
        try {
            if (reply.toLowerCase().contains("sal:")) {
                // For "Sukses. Sal:1.234.567,00" this takes "1.234.567", keeps digits and minus
                // signs, and formats "1234567".
                String val = reply.toLowerCase().split("sal:")[1].split(",")[0].replaceAll("[^0-9-]", "");
                if (NumberValidator.isNumeric(val)) {
                    return CurrencyFormatter.formatAmountString(val);
                }
            } else if (reply.toLowerCase().contains("saldo:")) {
                // Only the first number after the label is kept, up to its decimal comma.
                String val = CurrencyFormatter.firstNumberDigits(reply.toLowerCase().split("saldo:")[1]);
                if (NumberValidator.isNumeric(val)) {
                    return CurrencyFormatter.formatAmountString(val);
                }
            }
        } catch (Exception e) {

        }
        // Also reached when a label ends the reply: "x sal:" splits into one element, so index 1
        // throws and the catch above swallows it.
        return null;
    }

    @Override
    public void onCreate(Bundle bundle) {
        setContentView(Layouts.dialog_transaction_result);

        try {
            UserSessionHelper userPref = new UserSessionHelper(activity);
            TextView header = findViewById(ResourceIds.text_header);
            TextView date = findViewById(ResourceIds.text_date);
            TextView note = findViewById(ResourceIds.text_note);
            TextView nominal = findViewById(ResourceIds.text_balance);
            TextView ac = findViewById(ResourceIds.text_account);

            String balanceStr = parseBalance(message);

            String acStr = userPref.getAcUpper();
            // The check is case-insensitive, so "sukses" anywhere in the reply also yields the
            // "SUKSES" header.
            String headerStr = message.toUpperCase().contains("SUKSES") ? "SUKSES" : status;

            // A null or empty result from parseBalance falls back to the commission stored in
            // UserSessionHelper.
            if (balanceStr == null || balanceStr.length() <= 0) {
                balanceStr = CurrencyFormatter.formatRupiah(userPref.getKomisi());
            }
            nominal.setText(balanceStr);

            response = client.loadRegexConfig(activity, token);
            // The assignment inside the call also stores the "tgl" pattern in the date field.
            String dateStr = RegexParser.extractFirstGroup(message, this.date = (String) response.get("tgl"));

            if (dateStr == null) {
                dateStr = client.extractGroup(message, "[TGL@]");
            }
            if (dateStr == null) {
                dateStr = DateUtils.formatDateSlashed();
            }

            String messageStr = message;
            // The message is replaced only when the reply contains CEKTRF, lacks "segera diproses"
            // and lacks "Tujuan Salah".
            if (message.toUpperCase().contains("CEKTRF")) {
                if (!message.toLowerCase().contains("segera diproses")) {
                    if (message.contains("Tujuan Salah")) {
                        messageStr = message;
                    } else {
                        // This overrides a "SUKSES" header chosen earlier.
                        headerStr = status;
                        response = client.loadRegexConfig(activity, "sdh pernah cektrf");

                        String messageConfig = (String) response.get("pesan");

                        messageStr = RegexParser.extractFirstGroup(message, messageConfig);

                        if (messageStr == null) {
                            messageStr = message;
                        } else {
                            // A retry line is appended only when the second pattern matched;
                            // otherwise the raw reply is shown.
                            messageStr = messageStr + " \n \nSilakan coba kembali !";
                        }
                    }
                }
            }

            // Any exception before this point ends setup early, and views not yet set keep their
            // layout text.
            note.setText(messageStr);

            header.setText(headerStr);
            date.setText(dateStr);
            ac.setText(acStr);

            ((ImageView) findViewById(ResourceIds.button_close)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host activity is finished together with the dialog.
                    activity.finish();
                    dismiss();
                }
            });
        } catch (Exception e) {
            new StringBuilder().append(e).append("");
        }
    }
}
