package produk;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalravo.R;
import com.jalravo.produk_denom_bebas.AksiNominalBebas;

/**
 * One amount chip of the free-amount product screen. Tapping it marks it chosen and puts the amount
 * that belongs to its title into the screen's amount field.
 */
public class ProductItemHolder {

    private final View view;
    private final TextView titleView;
    private String title;

    public ProductItemHolder(AksiNominalBebas activity) {
        view = LayoutInflater.from(activity).inflate(R.layout.item_produk_nominal, null, false);
        titleView = view.findViewById(R.id.text_produk_nominal);
        view.setOnClickListener(v -> {
            view.setSelected(true);
            activity.setNominalAndUpdate(title);
        });
    }

    public void setTitle(String title) {
        this.title = title;
        titleView.setText(title);
    }

    public View getView() {
        return view;
    }

    public void clearSelection() {
        view.setSelected(false);
    }
}
