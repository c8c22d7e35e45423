package app.multi;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jalravo.R;
import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.MessageTemplate;

import app.dialog.TransactionPinSheet;
import app.order.LocalStore;
import app.order.OrderHolder;

/**
 * Order sheet for products whose aksi is "multi": one product bought for one or more
 * destinations in a single multi transaction. The destinations are typed into one field,
 * separated by commas, spaces or new lines. Each destination is put into the product's formatTrx
 * (falling back to "kode.tujuan"), and the commands are joined with "," as the multi transaction
 * of the GSM screen does. TransactionPinSheet then takes the PIN (appended once, as ".pin") and
 * the payment method, writes the history row and starts ValidasiTransaksi, showing the price
 * times the number of destinations.
 */
public class MultiOptionBottomSheet extends BottomSheetDialogFragment {

    private String formatTrx;
    private String kodeProduk;
    private String judul;
    private String namaPaket;
    private String keterangan;
    /** Digits only, since TransactionPinSheet parses it as an integer; "" when there is no price. */
    private String harga;

    private EditText destinationInput;

    public MultiOptionBottomSheet(String formatTrx, String kodeProduk, String judul, String namaPaket, String keterangan, String harga) {
        this.formatTrx = formatTrx;
        this.kodeProduk = kodeProduk;
        this.judul = judul;
        this.namaPaket = namaPaket;
        this.keterangan = keterangan;
        this.harga = harga == null ? "" : harga.replaceAll("[^0-9]", "");
    }

    public MultiOptionBottomSheet() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("formatTrx", formatTrx);
        outState.putString("kodeProduk", kodeProduk);
        outState.putString("judul", judul);
        outState.putString("namaPaket", namaPaket);
        outState.putString("keterangan", keterangan);
        outState.putString("harga", harga);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && harga == null) {
            formatTrx = savedInstanceState.getString("formatTrx");
            kodeProduk = savedInstanceState.getString("kodeProduk");
            judul = savedInstanceState.getString("judul");
            namaPaket = savedInstanceState.getString("namaPaket");
            keterangan = savedInstanceState.getString("keterangan");
            harga = savedInstanceState.getString("harga");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_multi_option, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView titleText = (TextView) view.findViewById(R.id.multi_option_title);
        TextView nameText = (TextView) view.findViewById(R.id.multi_option_product_name);
        TextView descriptionText = (TextView) view.findViewById(R.id.multi_option_description);
        TextView priceText = (TextView) view.findViewById(R.id.multi_option_price);
        destinationInput = (EditText) view.findViewById(R.id.multi_option_destination);
        Button nextButton = (Button) view.findViewById(R.id.multi_option_next);
        ImageView closeButton = (ImageView) view.findViewById(R.id.multi_option_close);

        titleText.setText(judul);
        nameText.setText(namaPaket);
        descriptionText.setText(keterangan);
        priceText.setText(harga.length() > 0 ? CurrencyFormatter.formatRupiah(harga) : "");

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = destinationInput.getText().toString().trim();
                if (text.length() == 0) {
                    Toast.makeText(getContext(), "Masukkan nomor tujuan", Toast.LENGTH_SHORT).show();
                    return;
                }
                String[] destinations = text.split("[,\\s]+");

                // For example, formatTrx "[kode].[tujuan].[pin]", code "X5" and destinations
                // "0812, 0813" give "X5.0812,X5.0813"; the PIN sheet appends ".pin".
                LocalStore store = new LocalStore();
                StringBuilder commands = new StringBuilder();
                for (String tujuan : destinations) {
                    OrderHolder holder = new OrderHolder();
                    store.fill(holder, formatTrx, tujuan, kodeProduk);
                    MessageTemplate template = holder.getTemplate();
                    String command = template.isFilled(formatTrx) ? template.getFullMessage() : kodeProduk + "." + tujuan;
                    if (commands.length() > 0) {
                        commands.append(",");
                    }
                    commands.append(command);
                }

                TransactionPinSheet pinSheet = new TransactionPinSheet(judul, commands.toString(), commands.toString(),
                        namaPaket, kodeProduk, TextUtils.join(",", destinations), keterangan, harga, destinations.length);
                pinSheet.show(requireActivity().getSupportFragmentManager(), pinSheet.getTag());
                dismiss();
            }
        });
    }
}
