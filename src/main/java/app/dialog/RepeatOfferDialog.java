/*
 * Offers to repeat a transaction described by a message text. The regex config loaded for
 * transactionId supplies patterns for the date, destination, bill, product code and total, and the
 * first group of each is read from the message. The stored format for the code and destination
 * then decides whether the repeat is possible. If it is, confirming opens a RepeatDialog built
 * from the extracted values; if not, the dialog becomes a failure notice with only a close button.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.database.DatabaseHelper;
import app.parser.RegexParser;
import app.resources2.IdsA;
import app.resources2.IdsD;
import app.resources2.ResourceIds;

import java.util.Map;

public class RepeatOfferDialog extends Dialog {
    private Activity activity;
    private String title;
    private String message;
    private String transactionId;
    FragmentManager session;

    String totalText;
    public RepeatOfferDialog(Activity activity, FragmentManager session, String message, String transactionId, String title) {
        super(activity, IdsD.dialogTheme);
        this.activity = activity;

        this.message = message;
        this.title = title;
        this.transactionId = transactionId;
        this.session = session;

    }

    @Override
    public void onCreate(Bundle b) {
        setContentView(IdsA.dialogRepeatConfirm);
        TextView judul = (TextView)findViewById(ResourceIds.titleText);
        TextView tv_1 = (TextView)findViewById(ResourceIds.dateText);
        TextView tv_2 = (TextView)findViewById(ResourceIds.messageText);

        judul.setText(title);
        tv_2.setText(message);

        Button yes = (Button)findViewById(ResourceIds.confirmButton);
        Button no = (Button)findViewById(ResourceIds.closeButton);

        RegexParser regexParser = new RegexParser();

        Map data= regexParser.loadRegexConfig(activity, transactionId);
        String tagTgl = (String) data.get("tgl");
        String productCodePrefix = (String) data.get("tujuan");
        String tagTagihan = (String) data.get("tagihan");
        String tagKode = (String) data.get("kode");
        String tagTotal = (String) data.get("total");

        // Each value is the first group its pattern matches in the message. totalText keeps the
        // total so the click listener can pass it on.
        String  reftgl = RegexParser.extractFirstGroup(message, tagTgl);
        String  refDestination = RegexParser.extractFirstGroup(message, productCodePrefix);
        String  refTagihan = RegexParser.extractFirstGroup(message, tagTagihan);
        String  refKode = RegexParser.extractFirstGroup(message, tagKode);
        String  refTotal = RegexParser.extractFirstGroup(message, tagTotal);
        totalText = refTotal;

        tv_1.setText(reftgl);

        productCodePrefix = refDestination+"*TUJUAN";
        tagTagihan = refTagihan+"*TAGIHAN";
        tagKode = refKode+"*KODE";
        tagTotal = refTotal+"*TTAG";

        String destination = refDestination;
        // A fallback key. It is replaced from the stored format when that lookup succeeds;
        // otherwise the confirm button is hidden and the key goes unused.
        String key = refDestination+"."+refTagihan;

        DatabaseHelper transactionStore = new DatabaseHelper(activity);
        boolean statusvalid = true;
        String codeProduct = refKode;

        String tpm;
        try{
            // The format found for code.destination is lower-cased and split on dots, and the key
            // becomes its second and third parts, e.g. "x.s10.0812.pin" gives "s10.0812". A null
            // result or fewer than three parts throws and marks the offer invalid.
            tpm = transactionStore.findFormat(refKode+"."+refDestination, refKode+"."+refDestination);
            String ar[] = tpm.toLowerCase().split("\\.");
            key =  ar[1]+"."+tpm.toLowerCase().split("\\.")[2];
        }catch (Exception e){
            statusvalid = false;
        }

        // An invalid offer hides the confirm button and relabels the dialog as GAGAL with a TUTUP
        // close button.
        if(statusvalid){
            yes.setVisibility(View.VISIBLE);
        }else{
            no.setText("TUTUP");
            judul.setText("GAGAL");
            yes.setVisibility(View.GONE);

        }

        final String repeatKey = key;
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog repeatDialog;

                // RepeatDialog receives refKode as both product code and trxcode, the key as its
                // destination, refDestination as chn, and the total as debt_custid.
                repeatDialog = new RepeatDialog(activity,session, message, codeProduct, repeatKey, "Perulangan Transaksi", true, codeProduct, destination, totalText);
                repeatDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                repeatDialog.setCancelable(false);

                repeatDialog.show();
                dismiss();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                activity.finish();
            }
        });
    }
}
