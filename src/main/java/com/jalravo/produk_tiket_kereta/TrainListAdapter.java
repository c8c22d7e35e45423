/*
 * Supplies the rows of a train search result list and narrows them by a text query. The
 * constructor points both the full list and the shown list at the caller's list, so the caller can
 * add rows and call notifyDataSetChanged without building a new adapter. getCount, getItem and
 * getView all read the static visibleTrains. The filter's publishResults replaces that field with
 * the full list or a new filtered list. getView reuses recycled row views and fills each one from
 * a single DetailTrain.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.resources2.ColorIds;
import resources.LayoutIds;
import app.resources2.ResourceIds;

import com.jalravo.utils.CurrencyFormatter;

import java.util.ArrayList;
import java.util.List;

class TrainListAdapter extends BaseAdapter implements Filterable {
    /**
     * Rows now on screen. Because the field is static it belongs to the class rather than to one
     * adapter, and the constructor and each filter publish reassign it.
     */
    public static ArrayList visibleTrains = new ArrayList<>();
    LayoutInflater inflater;
    /**
     * Unfiltered source that every filter pass searches, so each query starts again from all
     * trains rather than from the previous result.
     */
    List allTrains;
    private Activity activity;
    public Resources resources;

    public TrainListAdapter(FragmentActivity activity, ArrayList arrayList, Resources resources) {
        this.activity = activity;
        allTrains = arrayList;
        this.resources = resources;
        visibleTrains = arrayList;
    }

    public int getCount() {
        return visibleTrains.size();
    }

    public Object getItem(int i) {
        return visibleTrains.get(i);
    }

    public long getItemId(int i) {
        // The row id is simply the position in the shown list.
        return i;
    }

    public android.view.View getView(int i, View view, ViewGroup viewGroup) {
        String grade;
        if (inflater == null) {
            // The inflater is fetched from the activity on the first getView call and then kept.
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (view == null) {
            // A new row is inflated only when the list offers no recycled view; otherwise the old
            // view's widgets are overwritten below.
            view = inflater.inflate(LayoutIds.trainListItem, null);
        }
        DetailTrain detailTrain = (DetailTrain) visibleTrains.get(i);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(ResourceIds.itemContainer);
        TextView trainNameText = (TextView) view.findViewById(ResourceIds.trainNameText);
        TextView scheduleText = (TextView) view.findViewById(ResourceIds.scheduleText);
        TextView routeText = (TextView) view.findViewById(ResourceIds.stationRouteText);
        TextView priceText = (TextView) view.findViewById(ResourceIds.priceText);
        TextView seatCountText = (TextView) view.findViewById(ResourceIds.seatCountText);
        TextView classText = (TextView) view.findViewById(ResourceIds.trainClassText);
        // The background depends on whether the selectability flag is non-empty; the activity sets
        // that flag to "tersedia" or to "".
        if (detailTrain.getKetersediaanKursi().length() > 0) {
            relativeLayout.setBackgroundResource(ColorIds.availableBackground);
        } else {
            relativeLayout.setBackgroundResource(ColorIds.unavailableBackground);
        }
        trainNameText.setText(detailTrain.getTrainNumber() + " - " + detailTrain.getTrainName());
        scheduleText.setText(detailTrain.getDepartureTime() + " s/d " + detailTrain.getArrivalTime());
        routeText.setText(detailTrain.getIdStasuinAwal() + " > " + detailTrain.getIdStasuinTujuan());
        priceText.setText("Rp. " + CurrencyFormatter.formatAmountString(String.valueOf(detailTrain.getPriceAdult())));
        seatCountText.setText(detailTrain.getAvailability() + " Kursi");
        // Grade letters are compared case-insensitively: K, E and B map to Ekonomi, Eksekutif and
        // Bisnis, and any other letter leaves grade null. For example, grade "e" with class "A"
        // shows "Eksekutif(A)".
        if (detailTrain.getGrade().equalsIgnoreCase("K")) {
            grade = "Ekonomi";
        } else {
            grade = detailTrain.getGrade().equalsIgnoreCase("E") ? "Eksekutif" : detailTrain.getGrade().equalsIgnoreCase("B") ? "Bisnis" : null;
        }
        classText.setText(grade + "(" + detailTrain.getTrainClass() + ")");
        return view;
    }

    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null or empty query restores the whole unfiltered list.
                if (constraint == null || constraint.length() == 0) {
                    filterResults.count = allTrains.size();
                    filterResults.values = allTrains;
                } else {
                    List filteredData = new ArrayList<>();
                    // Matching is case-insensitive because both sides are upper-cased. A row
                    // matches on a substring of its train name, departure time or origin station
                    // id, so "08" matches a departure time of "08:15".
                    String filterPattern = constraint.toString().toUpperCase();
                    for (DetailTrain detailTrain : (List<DetailTrain>) allTrains) {
                        if (detailTrain.getTrainName().toUpperCase().contains(filterPattern) ||
                                detailTrain.getDepartureTime().toUpperCase().contains(filterPattern) ||
                                detailTrain.getIdStasuinAwal().toUpperCase().contains(filterPattern)) {
                            filteredData.add(detailTrain);
                        }
                    }
                    filterResults.count = filteredData.size();
                    filterResults.values = filteredData;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                // The result list becomes the shown list, and the notify call makes the ListView
                // call getCount and getView again.
                visibleTrains = (ArrayList) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
