/*
 * Backs a filterable list of passengers, one row each showing name, phone number and identity. The
 * constructor keeps the full list in passengers and also places it in the static items list, which
 * is what getCount, getItem and getView read. A Filter builds a subset of passengers whose names
 * contain the query, ignoring case, and publishResults swaps that subset into items before
 * redrawing. Because items is static, every instance and any other code touching it share the same
 * rows.
 */
package com.jalravo.produk_tiket_kereta;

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

import java.util.ArrayList;
import java.util.List;

import resources.LayoutIds;
import app.resources2.ResourceIds;

class PassengerFilterAdapter extends BaseAdapter implements Filterable {
    private Activity                activity;
    /**
     * Shared by all instances of this adapter. Each constructor call and each published filter
     * result replaces it.
     */
    public static ArrayList items = new ArrayList();
    LayoutInflater                  inflater;
    /**
     * Full, unfiltered list. The filter always searches this list, not the current items, so a
     * shorter query widens the results again.
     */
    List passengers;

    public  Resources                resources;

    /**
     * The list must hold only DetailDataPenumpang objects, because getView and the filter cast
     * each element to that type.
     */
    public PassengerFilterAdapter(FragmentActivity activity, ArrayList objects,Resources resources) {
        this.activity = activity;
        this.passengers = objects;
        this.resources = resources;
        items = objects;
    }

    public int getCount() {
        return items.size();
    }

    public Filter getFilter(){
        Filter filter = new Filter() {

            protected void publishResults(CharSequence constraint,Filter.FilterResults results){
                // Android's Filter delivers results on the UI thread, so replacing items and then
                // calling notifyDataSetChanged is ordered with the list's redraw.
                items = (ArrayList) results.values;
                notifyDataSetChanged();
            }

            // Filters passengers by name, case-insensitively
            protected Filter.FilterResults performFiltering(CharSequence constraint){
                FilterResults filterResults = new FilterResults();
                // An empty or null query returns the passengers list object itself, so items ends
                // up pointing at the full list again.
                if ((constraint == null) || (constraint.length() == 0)) {
                    filterResults.count = passengers.size();
                    filterResults.values = passengers;
                } else {
                    List filtered = new ArrayList();
                    // Both the query and each name are upper-cased, so the match ignores case. For
                    // example, "an" becomes "AN", which matches "Dani" but not "Budi".
                    String query = constraint.toString().toUpperCase();

                    for (DetailDataPenumpang dataPenumpang:(List<DetailDataPenumpang>)passengers) {
                       String namaPenumpang = dataPenumpang.getNamaPenumpang();
                        // A passenger with a null name would throw here, because toUpperCase is
                        // called on it.
                        if (namaPenumpang.toUpperCase().contains(query)) {
                            filtered.add(dataPenumpang);
                        }
                    }
                    filterResults.count = filtered.size();
                    filterResults.values = filtered;
                }

                return filterResults;
            }
        };
        return filter;
    }

    public Object getItem(int position) {

        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int pos, View convertView, ViewGroup parent) {
        // The inflater is fetched on the first row request and reused afterwards.
        if (inflater == null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (convertView == null) {
            // Inflates with no parent only when there is no recycled row. Otherwise the recycled
            // view's text fields are simply overwritten below.
            convertView = inflater.inflate(LayoutIds.item_data_penumpang, null);
        }

        DetailDataPenumpang keterangan =  (DetailDataPenumpang)items.get(pos);

        TextView namaPenumpang = (TextView) convertView.findViewById(ResourceIds.nama_penumpang);
        TextView nomorHP = (TextView) convertView.findViewById(ResourceIds.nomor_hp);
        TextView identitas = (TextView) convertView.findViewById(ResourceIds.identitas_penumpang);
        namaPenumpang.setText(keterangan.getNamaPenumpang());
        nomorHP.setText(keterangan.getNomorHP());
        identitas.setText(keterangan.getIdentitasPenumpang());
        return convertView;
    }
}
