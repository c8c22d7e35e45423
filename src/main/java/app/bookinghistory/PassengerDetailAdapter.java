/*
 * Supplies rows for an Android list of a booking's passengers, one DetailDataPenumpang per
 * position, drawn with the item_passenger_detail layout. The constructor stores the list, getCount
 * and getItem read it by position, and getView inflates or reuses a row and fills its name,
 * category, identity and seat. The category also decides whether the category text and the
 * adult-only section are shown.
 */
package app.bookinghistory;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalravo.produk_tiket_kereta.DetailDataPenumpang;

import java.util.ArrayList;

import app.resources2.LayoutIds;
import app.resources2.ResourceIds;

public class PassengerDetailAdapter extends BaseAdapter {

    private Activity activity;
    LayoutInflater inflater;

    /**
     * Static, so one list is shared by every instance, and each constructor call replaces it with
     * the newest list; this adapter's own methods read passengerList instead.
     */
    public static ArrayList passengers = new ArrayList<>();

    private ArrayList passengerList;

    public PassengerDetailAdapter(Activity activity, ArrayList passengers) {
        this.activity = activity;
        this.passengers = passengers;
        this.passengerList = passengers;
    }

    public int getCount() {
        return this.passengerList.size();
    }

    public Object getItem(int position) {
        return this.passengerList.get(position);
    }

    public long getItemId(int position) {
        return (long)position;
    }

    /**
     * The inflater is looked up once from the activity and then cached. A recycled convertView is
     * refilled rather than inflated again, so every visibility below is set in both branches;
     * otherwise a previous passenger's state would remain on the reused row.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null) {
            inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        if (convertView == null) {
            convertView = inflater.inflate(LayoutIds.item_passenger_detail, null);
        }

        DetailDataPenumpang product = (DetailDataPenumpang) this.passengerList.get(position);
        TextView name = convertView.findViewById(ResourceIds.detail_passenger_name);
        TextView category = convertView.findViewById(ResourceIds.detail_passenger_category);
        TextView identity = convertView.findViewById(ResourceIds.detail_passenger_identity);
        TextView seat = convertView.findViewById(ResourceIds.detail_passenger_seat);
        LinearLayout layoutAdult = convertView.findViewById(ResourceIds.layout_adult);
        LinearLayout layoutCategory = convertView.findViewById(ResourceIds.layout_category);

        name.setText(product.getNamaPenumpang());
        category.setText(product.getKategoriPenumpang());
        identity.setText(product.getIdentitasPenumpang());
        seat.setText(product.getKursi());


        // A null category throws here, and an empty one hides both the category text and the adult
        // section. Because the match ignores case, "Dewasa" shows both; any other non-empty value
        // shows the category but hides the adult section.
        if (product.getKategoriPenumpang().length() > 0) {
            category.setText(product.getKategoriPenumpang());
            category.setVisibility(View.VISIBLE);

            if (product.getKategoriPenumpang().equalsIgnoreCase("dewasa") || product.getKategoriPenumpang().equalsIgnoreCase("adult")) {
                layoutAdult.setVisibility(View.VISIBLE);
            } else {
                layoutAdult.setVisibility(View.GONE);
            }

        } else {
            layoutAdult.setVisibility(View.GONE);
            category.setVisibility(View.GONE);
        }

        return convertView;
    }
}
