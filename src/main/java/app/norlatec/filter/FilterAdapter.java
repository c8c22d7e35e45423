/*
 * Maps a flat list of filter models to two row kinds, picked per position from the tampil_header
 * flag. Header rows show the title, and option rows show the detail text with a selected state.
 * Tapping an option asks PaketFilterDialog to record it, marks the tapped model, clears the model
 * at the index the dialog returns, and redraws every row. The list is kept by reference and
 * changed in place, so the models carry the choices.
 */
package app.norlatec.filter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalravo.R;
import com.jalravo.produk_norlaTec.data.Model_filter_aksi_paket_data;

import java.util.ArrayList;

/**
 * The filter choices of PaketFilterDialog: one flat list of header rows (tampil_header "1", the
 * title) each followed by its option rows (the detail text). A tapped option is recorded through
 * the dialog's recordSelection, which also tells which row to uncheck; set_pilihan "1" marks the
 * chosen option of a title. Sections marked isHidden are not shown.
 */
public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 1;
    private static final int TYPE_OPTION = 0;

    /**
     * Raw list; every element must be a Model_filter_aksi_paket_data, or getItem throws
     * ClassCastException.
     */
    private final ArrayList items;
    private final Activity activity;
    private final PaketFilterDialog dialog;

    public FilterAdapter(ArrayList items, Activity activity, PaketFilterDialog dialog) {
        this.items = items;
        this.activity = activity;
        this.dialog = dialog;
    }

    private Model_filter_aksi_paket_data getItem(int position) {
        return (Model_filter_aksi_paket_data) items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // A null flag or any value other than "1" (case ignored) makes an option row.
        return "1".equalsIgnoreCase(getItem(position).getTampil_header()) ? TYPE_HEADER : TYPE_OPTION;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.item_filter_header, parent, false));
        }
        return new OptionHolder(inflater.inflate(R.layout.item_filter_option, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Model_filter_aksi_paket_data item = getItem(position);
        boolean hidden = Boolean.TRUE.equals(item.getHidden());
        // VISIBLE must be set again for shown rows, since a recycled holder may come from a hidden
        // row.
        holder.itemView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).title.setText(item.getJudul());
            return;
        }
        OptionHolder option = (OptionHolder) holder;
        option.text.setText(item.getDetail());
        option.text.setSelected("1".equalsIgnoreCase(item.getSet_pilihan()));
        option.itemView.setOnClickListener(v -> {
            // The position is read at tap time, because the one from binding may be stale.
            int pos = option.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            Model_filter_aksi_paket_data chosen = getItem(pos);
            // A reply of "-" means nothing to clear; any other reply must be a decimal row index,
            // e.g. "3" clears row 3.
            String uncheck = dialog.recordSelection(chosen.getJudul(), chosen.getDetail(), "" + pos);
            // This runs before the clear, so if the reply is the tapped row's own index, that row
            // ends at "0".
            chosen.setSet_pilihan("1");
            if (!"-".equals(uncheck)) {
                getItem(Integer.parseInt(uncheck)).setSet_pilihan("0");
            }
            // Full redraw, since the two changed rows can be far apart.
            notifyDataSetChanged();
        });
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView title;

        HeaderHolder(View view) {
            super(view);
            title = view.findViewById(R.id.filter_header_title);
        }
    }

    static class OptionHolder extends RecyclerView.ViewHolder {
        final TextView text;

        OptionHolder(View view) {
            super(view);
            text = view.findViewById(R.id.filter_option_text);
        }
    }
}
