package spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalravo.R;
import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.DataDetail;

import java.util.List;

/**
 * Spinner adapter for the products of aksiSpiner: each row (the given layout) shows the package
 * name, the selling price, the points, the status (R.id.es, read back by onItemSelected for
 * "gangguan"/"lambat") and the operator code (R.id.txtTipePembelian, read back for "EMAN").
 * Points are shown as in ProductAdapter: only in mode "online"/"online2" (or no mode) when
 * rewards are shown.
 */
public class ProductSpinnerAdapter extends ArrayAdapter {
    private final int layout;
    private final List items;
    private final String onlineMode;
    private final boolean showReward;

    public ProductSpinnerAdapter(Context context, int layout, List items, String onlineMode, boolean showReward) {
        super(context, layout, items);
        this.layout = layout;
        this.items = items;
        this.onlineMode = onlineMode;
        this.showReward = showReward;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent);
    }

    private View bind(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        DataDetail item = (DataDetail) items.get(position);
        ((TextView) view.findViewById(R.id.txtNamaProduk)).setText(item.getNamaPaket());
        ((TextView) view.findViewById(R.id.txtHargaProduk)).setText(CurrencyFormatter.formatRupiah(item.getHargaJual()));
        ((TextView) view.findViewById(R.id.es)).setText(item.getStatus());
        ((TextView) view.findViewById(R.id.txtTipePembelian)).setText(item.getKodeOperator());
        TextView poin = view.findViewById(R.id.txtPoinProduk);
        boolean modeShowsPoin = onlineMode == null || onlineMode.equalsIgnoreCase("online") || onlineMode.equalsIgnoreCase("online2");
        if (modeShowsPoin && showReward && item.getPoin() != null && !item.getPoin().equalsIgnoreCase("0")) {
            poin.setText(CurrencyFormatter.valueIfNonZero(item.getPoin()));
            poin.setVisibility(View.VISIBLE);
        } else {
            poin.setVisibility(View.GONE);
        }
        return view;
    }
}
