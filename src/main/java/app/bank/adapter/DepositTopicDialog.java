package app.bank.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalravo.R;
import com.jalravo.head_deposit.KonfirmasiDeposit;
import com.jalravo.head_deposit.model.DataBank;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Asked from the bank-transfer ticket ("did you transfer the ticket amount?"): the user picks the
 * bank the money went to, which opens the deposit confirmation (KonfirmasiDeposit) with that bank
 * as topic and the ticket amount; "Tidak" just closes the dialog.
 */
public class DepositTopicDialog extends Dialog {

    private final Activity activity;
    private final String text;
    private final List<DataBank> banks;
    private final String nominal;

    public DepositTopicDialog(Activity activity, String text, List<DataBank> banks, String nominal) {
        super(activity);
        this.activity = activity;
        this.text = text;
        this.banks = banks;
        this.nominal = nominal;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_deposit_topic);
        ((TextView) findViewById(R.id.deposit_topic_text)).setText(text);

        List<String> names = new ArrayList<>();
        for (DataBank bank : banks) {
            names.add(bank.getNamaBank());
        }
        ListView list = findViewById(R.id.deposit_topic_list);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(activity, KonfirmasiDeposit.class);
            intent.putExtra("topik", ("TRANSFER BANK " + names.get(position)).toUpperCase(Locale.getDefault()));
            intent.putExtra("nominal", nominal);
            activity.startActivity(intent);
            dismiss();
        });
        findViewById(R.id.deposit_topic_close).setOnClickListener(v -> dismiss());
    }
}
