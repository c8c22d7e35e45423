/*
 * Asks the user whether to repeat an earlier transaction and, on confirmation, hands off to the
 * dialog that sends it. onCreate fills in the title, the transaction text and a date taken from
 * that text. It then wires two buttons. Closing dismisses the dialog and finishes the host
 * activity. Confirming opens either a TransferDialog or a RepeatDialog, depending on the
 * transaction text, before this dialog dismisses itself.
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

import app.parser.RegexParser;
import app.resources2.IdsA;
import app.resources2.IdsD;
import app.resources2.ResourceIds;

import com.jalravo.utils.DateUtils;

import java.util.HashMap;
import java.util.Map;

public class RepeatConfirmDialog extends Dialog {
    private Activity activity;
    private String title;
    private String transactionCode;
    private String productCode;
    private String destination;
    FragmentManager session;
    TransferDialog  paymentDialog;

    /**
     * The trxCode argument becomes transactionCode, the text shown and parsed here. The last
     * argument, trxcode, is stored separately as trxCode and is only forwarded to RepeatDialog.
     */
    public RepeatConfirmDialog(Activity activity, FragmentManager session, String trxCode, String productCode, String destination, String title, String trxcode) {
        super(activity, IdsD.dialogTheme);
        this.transactionCode = trxCode;
        this.title = title;
        this.activity = activity;
        this.productCode = productCode;
        this.destination = destination;
        this.trxCode = trxcode;
        this.session = session;
    }

    String trxCode;

    @Override
    public void onCreate(Bundle bundle) {
        setContentView(IdsA.dialogRepeatConfirm);
        TextView title = findViewById(ResourceIds.titleText);
        TextView dateused = findViewById(ResourceIds.dateText);
        TextView trxdet = findViewById(ResourceIds.messageText);

        title.setText(this.title);
        trxdet.setText(this.transactionCode);

        Button yes = (Button) findViewById(ResourceIds.confirmButton);
        Button no = (Button) findViewById(ResourceIds.closeButton);

        RegexParser rp = new RegexParser();
        Map data = new HashMap();
        Map hasil = rp.loadRegexConfig(activity, "sdh pernah");
        // The date is looked up in falling order: first the tgl pattern from the regex config
        // loaded for "sdh pernah" when that config has entries, otherwise the [TGL] tag; then the
        // [TGL@] group; and finally today's date.
        String defaultTagDate = null;
        if(hasil.size() > 0){
            String ptg = (String) hasil.get("tgl");
            defaultTagDate = RegexParser.extractFirstGroup(transactionCode,ptg);
        }else{
            defaultTagDate = rp.extractByTag(transactionCode, "[TGL]");
        }

        if(defaultTagDate == null){
            defaultTagDate = rp.extractGroup(transactionCode, "[TGL@]");
        }

        if(defaultTagDate == null){
            defaultTagDate = DateUtils.formatDateSpaced();
        }

        dateused.setText(defaultTagDate);

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                activity.finish();
            }
        });

        // Built before the listener so the anonymous class can capture it. It lists the
        // upper-cased product code and the destination, e.g. product s10 and destination 0812 give
        // "Produk : S10" and "Tujuan : 0812".
        String msgedit = "Produk : "+productCode.toUpperCase()+ "\nTujuan : "+ destination + "\n\nSilakan tekan 'KIRIM' untuk melakukan perulangan transaksi.";;


        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog nextDialog;
                // Texts containing byrtrf, in any case, go to TransferDialog. Everything else goes
                // to RepeatDialog with finishActivity true, the destination also passed as its chn
                // value, and no debt customer id.
                if(transactionCode.toLowerCase().contains("byrtrf")){
                    paymentDialog = new TransferDialog(activity, session, transactionCode);
                    paymentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    paymentDialog.setCancelable(false);
                    nextDialog = paymentDialog;
                }else {
                    nextDialog = new RepeatDialog(activity,session ,msgedit , productCode, destination, "Perulangan Transaksi", true, trxCode,destination,null);
                    nextDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    nextDialog.setCancelable(false);
                }
                // The next dialog is shown before this one is dismissed; both use the same host
                // activity.
                nextDialog.show();
                dismiss();
            }
        });
    }
}
