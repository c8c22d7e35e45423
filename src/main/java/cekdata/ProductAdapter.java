/*
 * Binds a raw List of data-check rows to a RecyclerView. onCreateViewHolder inflates item_cek_data
 * and caches its two TextViews in a RowHolder. onBindViewHolder casts each element to
 * modelCoustomProdukCekDataResponData, then writes its title, value and font weight.
 */
package cekdata;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalravo.R;
import com.jalravo.produk_denom_bebas.model.modelCoustomProdukCekDataResponData;

import java.util.List;

/**
 * Rows of a data-check reply ({isBold, title, value}) on the free-amount product screen: title and
 * value side by side, in bold when isBold is true. The list is kept by reference.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.RowHolder> {

    private final Activity activity;
    private final List items;

    public ProductAdapter(Activity activity, List items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(activity).inflate(R.layout.item_cek_data, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        // Because the list is raw, an element of any other type fails here with a
        // ClassCastException at bind time.
        modelCoustomProdukCekDataResponData row = (modelCoustomProdukCekDataResponData) items.get(position);
        holder.title.setText(row.title);
        holder.value.setText(row.value);
        // Boolean.TRUE.equals yields false for anything but true, null included, so a row without
        // the flag shows in normal weight.
        int style = Boolean.TRUE.equals(row.isBold) ? Typeface.BOLD : Typeface.NORMAL;
        // Both styles are set on every bind because holders are recycled; setting only BOLD would
        // leave bold text from an earlier row.
        holder.title.setTypeface(null, style);
        holder.value.setTypeface(null, style);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView value;

        RowHolder(View view) {
            super(view);
            title = view.findViewById(R.id.text_cek_title);
            value = view.findViewById(R.id.text_cek_value);
        }
    }
}
