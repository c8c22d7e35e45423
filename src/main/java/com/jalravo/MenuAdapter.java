/*
 * Feeds parallel arrays of titles and icon resource ids to a list. The titles also go to
 * ArrayAdapter, so the count and items come from that array. getView recycles row views and sets
 * the text and the icon of each position.
 */
package com.jalravo;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows of the older menu lists: one title with its icon per row (titles[i], icons[i]).
 */
public class MenuAdapter extends ArrayAdapter<String> {

    private final Activity context;
    private final String[] titles;
    private final Integer[] icons;

    public MenuAdapter(Activity context, String[] titles, Integer[] icons) {
        super(context, R.layout.menu_list_row, titles);
        this.context = context;
        this.titles = titles;
        this.icons = icons;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Inflates a row only when no recycled one is passed in.
        if (view == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.menu_list_row, parent, false);
        }
        TextView title = (TextView) view.findViewById(R.id.menu_title);
        ImageView icon = (ImageView) view.findViewById(R.id.menu_icon);
        title.setText(titles[position]);
        // icons must be at least as long as titles, or this index throws; a null entry fails when
        // it is unboxed.
        icon.setImageResource(icons[position]);
        return view;
    }
}
