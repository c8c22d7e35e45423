/*
 * Backs an autocomplete field with a list of DataDetail products that narrows as the user types.
 * Each call of performFiltering builds a new matching list from items, publishResults swaps it
 * into filteredItems, and getCount, getItem and getView all read filteredItems.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.jalravo.utils.DataDetail;

import java.util.ArrayList;
import java.util.List;

import app.resources2.ResourceIds;

/**
 * The product suggestions of an autocomplete field: rows of DataDetail showing the package name in itemLabel (which
 * the field's item click reads back), filtered by the typed text anywhere in the name, case ignored.
 */
public class ProductListAdapter extends BaseAdapter implements Filterable {
    private final List items;
    /**
     * Starts as the same object as items; after the first filter pass it is always a freshly built
     * list.
     */
    private List filteredItems;
    private final Activity activity;
    private final int layout;

    public ProductListAdapter(Activity activity, int layout, ArrayList items) {
        this.activity = activity;
        this.layout = layout;
        this.items = items;
        this.filteredItems = items;
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position within the current filtered list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates the given layout only when no row is recycled.
        if (convertView == null)
            convertView = LayoutInflater.from(activity).inflate(layout, parent, false);
        ((TextView) convertView.findViewById(ResourceIds.itemLabel)).setText(((DataDetail) filteredItems.get(position)).getNamaPaket());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List found = new ArrayList();
                // Walks items directly. A null constraint keeps every row, and an empty one does
                // too, since every name contains the empty string.
                for (Object o : items) {
                    // Both sides are uppercased, so typing "sel" keeps "Telkomsel 10" because
                    // "TELKOMSEL 10" contains "SEL".
                    if (constraint == null || ((DataDetail) o).getNamaPaket().toUpperCase().contains(constraint.toString().toUpperCase()))
                        found.add(o);
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filteredItems = (List) results.values;
                notifyDataSetChanged();
            }

            // Gives the text written into the field when a suggestion is picked: the package name,
            // not the object's toString.
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return ((DataDetail) resultValue).getNamaPaket();
            }
        };
    }
}
