/*
 * Adapter that shows each element of a list as one text row inflated from item_terms. The terms
 * screen builds it with its list of terms strings. The inflater is looked up on the first getView
 * call and then reused, and getView casts each item to CharSequence, so every element must be
 * text.
 */
package com.jalravo.menu_akun.upgradePro;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import resources.LayoutRes;
import app.resources2.ResourceIds;

import java.util.ArrayList;

public class TermsAdapter extends BaseAdapter{

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Raw list; an element that is not a CharSequence makes getView throw ClassCastException.
     */
    private ArrayList items;

    /**
     * Accepts only the terms screen, but keeps it as a plain Activity, used just to obtain the
     * layout inflater.
     */
    public TermsAdapter(aksiUpgradePro activity, ArrayList items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int location) {
        return items.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused as is, but its text is set again below for every position, so
        // it never shows a stale item.
        if (convertView == null)
            convertView = inflater.inflate(LayoutRes.item_terms, null);
            TextView pesan = (TextView) convertView.findViewById(ResourceIds.text_item);
            pesan.setText((CharSequence)items.get(position));
            return convertView;
    }

}
