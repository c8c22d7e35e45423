/*
 * Shows a list of strings in a pindahKursi screen, one string per row in a single text view. The
 * constructor places the given list in a static field, so every instance of this adapter shares
 * whichever list was passed last.
 */
package com.jalravo.produk_tiket_kereta;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import resources.LayoutIds;
import app.resources2.ResourceIds;

class SeatStringAdapter extends BaseAdapter {
    private Activity                activity;
    public static ArrayList         items = new ArrayList();
    LayoutInflater                  inflater;

    public SeatStringAdapter(pindahKursi activity, ArrayList objects) {
        // Replaces the shared static list. Any other live instance now shows this list too.
        items = objects;
        this.activity = activity;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int pos, View convertView, ViewGroup parent) {
        if (inflater == null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (convertView == null) {
            convertView = inflater.inflate(LayoutIds.item_pindah_kursi, null);
        }

        TextView ketetangan = (TextView) convertView.findViewById(ResourceIds.text_pindah_kursi);
        // Each element is cast to CharSequence, so the list must hold Strings or other
        // CharSequences; any other type throws ClassCastException.
        ketetangan.setText((CharSequence) items.get(pos));

        return convertView;
    }
}
