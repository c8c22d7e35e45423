/*
 * Backs a searchable Android list of passengers, showing each DetailDataPenumpang's name, phone
 * number and identity in the item_passenger_name layout. Two lists are kept: items is the full
 * source, and passengers is what the list currently shows. getFilter narrows passengers by name
 * for a query. getCount, getItem and getView then read the narrowed list until the next filter
 * result is published.
 */
package app.bookinghistory;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jalravo.produk_tiket_kereta.DetailDataPenumpang;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.resources2.LayoutIds;
import app.resources2.ResourceIds;

public class PassengerNameAdapter extends BaseAdapter implements Filterable {

    private Activity activity;
    LayoutInflater inflater;
    /**
     * Full, unfiltered source. Every filter pass searches this list, not the shown one, so
     * widening a query brings back rows that a narrower query removed.
     */
    List items;
    /**
     * Held per PassengerNameAdapter instance. A published filter result replaces it for this
     * instance only.
     */
    public ArrayList passengers = new ArrayList<>();

    public Resources resources;

    /**
     * Both lists start as the same object, so until a filter result is published, a change made
     * through one is seen through the other.
     */
    public PassengerNameAdapter(FragmentActivity activityCompat, ArrayList items, Resources resources) {
        this.activity = activityCompat;
        this.items = items;
        this.resources = resources;
        this.passengers = items;
    }

    public int getCount() {
        return this.passengers.size();
    }

    public Object getItem(int position) {
        return this.passengers.get(position);
    }

    public long getItemId(int position) {
        return (long)position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null) {
            inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        if (convertView == null) {
            convertView = inflater.inflate(LayoutIds.item_passenger_name, null);
        }

        DetailDataPenumpang product = (DetailDataPenumpang)this.passengers.get(position);
        TextView name = convertView.findViewById(ResourceIds.passenger_name);
        TextView phone = convertView.findViewById(ResourceIds.passenger_phone);
        TextView identity = convertView.findViewById(ResourceIds.passenger_identity);

        name.setText(product.getNamaPenumpang());
        phone.setText(product.getNomorHP());
        identity.setText(product.getIdentitasPenumpang());

        return convertView;
    }

    /**
     * Each call builds a new Filter. Android runs performFiltering off the main thread and
     * publishResults on it, and only publishResults touches passengers and notifies the list.
     */
    public Filter getFilter() {
        return (Filter)(new Filter() {
            protected Filter.FilterResults performFiltering(CharSequence charSequence) {
                Filter.FilterResults filterResults = new Filter.FilterResults();
                // A null or empty query returns the items list itself, not a copy, which restores
                // the full list.
                if (charSequence != null && charSequence.length() != 0) {
                    List filterItems = (List)(new ArrayList());
                    // Both sides are upper-cased, so the match ignores case: the query "ma"
                    // becomes "MA" and keeps any passenger whose upper-cased name contains "MA"
                    // anywhere. A null name throws here.
                    String filterBy = charSequence.toString().toUpperCase();
                    Iterator iterator = PassengerNameAdapter.this.items.iterator();

                    while(iterator.hasNext()) {
                        DetailDataPenumpang productItem = (DetailDataPenumpang)iterator.next();
                        if (productItem.getNamaPenumpang().toUpperCase().contains(filterBy)) {
                            filterItems.add(productItem);
                        }
                    }

                    filterResults.count = filterItems.size();
                    filterResults.values = filterItems;
                } else {
                    filterResults.count = PassengerNameAdapter.this.items.size();
                    filterResults.values = PassengerNameAdapter.this.items;
                }

                return filterResults;
            }

            protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
                // The cast holds in both branches: the filtered list is built as an ArrayList, and
                // items is the ArrayList passed to the constructor.
                PassengerNameAdapter.this.passengers = (ArrayList)filterResults.values;
                PassengerNameAdapter.this.notifyDataSetChanged();
            }
        });
    }
}
