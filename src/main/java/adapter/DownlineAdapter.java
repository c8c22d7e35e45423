/*
 * Feeds a list view with downline rows and narrows them by typed text. getView binds the row at a
 * position in shown, the list now on screen, while getFilter works out a sub-list of items and
 * publishResults swaps it into shown and redraws. items is never changed here and every search
 * starts from it, so one search never narrows the next.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.jalravo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of akunDownline. The screen reads downline_kode, downline_nama, downline_selisih and
 * downline_nomor back from the clicked row. The filter keeps the loaded rows whose code, name or
 * number contains the text (ignoring case); an empty text shows the whole list again.
 */
public class DownlineAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    /**
     * The full list passed in; every search filters this one, and an empty search shows this same
     * object again.
     */
    private final List items;
    /**
     * The rows on screen; it starts as the very same list object as items, so before any search,
     * changes to the caller's list show up in the rows.
     */
    private List shown;

    public DownlineAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        this.shown = items;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Object getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in shown, so the same downline gets a different id once a search
        // changes the rows.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row view is reused and only its texts are rewritten.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.downline_item, parent, false);
        }
        DownlineItem item = (DownlineItem) shown.get(position);
        ((TextView) view.findViewById(R.id.downline_kode)).setText(item.getKode());
        ((TextView) view.findViewById(R.id.downline_nama)).setText(item.getNama());
        ((TextView) view.findViewById(R.id.downline_nomor)).setText(item.getNomor());
        ((TextView) view.findViewById(R.id.downline_saldo)).setText(item.getSaldo());
        ((TextView) view.findViewById(R.id.downline_status)).setText(item.getStatus());
        ((TextView) view.findViewById(R.id.downline_tgl_aktivitas)).setText(item.getTglAktivitas());
        ((TextView) view.findViewById(R.id.downline_total_trx)).setText(item.getTotalTrx());
        // the downline's level as its upline sees it: the markup set for it, which settingKomisi starts from
        ((TextView) view.findViewById(R.id.downline_selisih)).setText(item.getLevel());
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Null or empty text hands back items itself rather than a copy, so shown and
                // items become one object again.
                if (constraint == null || constraint.length() == 0) {
                    results.values = items;
                    results.count = items.size();
                    return results;
                }
                // Lowercased once here, and contains lowercases each field, so typing "AB" keeps a
                // row named "Abdul" because "abdul" contains "ab".
                String text = constraint.toString().toLowerCase();
                List filtered = new ArrayList();
                // Iterates a snapshot of items, so the worker thread running performFiltering
                // walks a list that no other code holds.
                for (Object o : new ArrayList(items)) {
                    DownlineItem item = (DownlineItem) o;
                    if (contains(item.getKode(), text) || contains(item.getNama(), text)
                            || contains(item.getNomor(), text)) {
                        filtered.add(item);
                    }
                }
                results.values = filtered;
                results.count = filtered.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread with the list from performFiltering; getCount and getView
                // read shown, so this swap plus notifyDataSetChanged redraws the rows.
                shown = (List) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * A null field never matches; text must already be lowercase.
     */
    private static boolean contains(String value, String text) {
        return value != null && value.toLowerCase().contains(text);
    }
}
