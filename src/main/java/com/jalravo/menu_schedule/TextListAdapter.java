/*
 * Shows each element of a list as a centered text row with a fixed background and text color,
 * reusing recycled row views.
 */
package com.jalravo.menu_schedule;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.resources2.ColorIds;
import app.resources2.DrawableRes;
import resources.LayoutIds;
import app.resources2.ResourceIds;

public class TextListAdapter extends BaseAdapter {
    private Context context;
    ArrayList items;
    LayoutInflater inflater;

    public TextListAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the element, so callers that need the text read items
        // directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is fetched once and kept.
        if (inflater == null)
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled row is reused as it is, and its label is rebound below in either case.
        if (convertView == null)
            convertView = inflater.inflate(LayoutIds.item_text, parent, false);

        TextView textView = convertView.findViewById(ResourceIds.text_item_label);
        // Each element must be a CharSequence, or the cast throws.
        textView.setText((CharSequence)items.get(position));
        // centering text
        textView.setGravity( Gravity.CENTER);
        // set background
        textView.setBackground(context.getResources().getDrawable(DrawableRes.text_item_background));
        // set color text
        textView.setTextColor(context.getResources().getColor(ColorIds.text_item_color));
        return convertView;
    }
}
