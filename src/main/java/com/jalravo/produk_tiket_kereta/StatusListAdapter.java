/*
 * Shows a list of PassengerState entries as seat-like cells. Each cell gets the state's label and
 * a background chosen from whether the state is enabled or expanded. Disabled cells are hidden but
 * keep their space. Rows are recycled through a RowHolder kept in the view's tag.
 */
package com.jalravo.produk_tiket_kereta;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.resources2.DrawableRes;
import resources.LayoutIds;
import app.resources2.ResourceIds;
import app.bookinghistory.PassengerState;

class StatusListAdapter extends BaseAdapter {
    /**
     * Caches a row's views so findViewById runs only once per inflated row.
     */
    static class RowHolder {
        TextView                    text;
            RelativeLayout  statusView;
        final boolean clickable;

        RowHolder(View row) {
            this.text = (TextView) row.findViewById(ResourceIds.text_kursi);
            this.statusView = (RelativeLayout) row.findViewById(ResourceIds.layout_kursi);
            // Records how clickable the inflated layout was, so a recycled row hidden as disabled
            // can get that setting back when it is reused for an enabled state.
            this.clickable = this.statusView.isClickable();
        }
    }

    private final Activity activity;
            /**
             * Must contain PassengerState objects, because getView casts each element to that
             * type.
             */
            public ArrayList items;
    LayoutInflater inflater;
    String label;

    public StatusListAdapter(final Activity activity, final int textViewId, final ArrayList items, String label) {
        this.activity = activity;
        this.items = items;
        this.label = label;
        this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(final int position) {
        // Returns the position rather than the list element, so callers of getItem get an Integer
        // index.
        return position;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(int pos, View row, ViewGroup view_group) {
        if (this.inflater == null) {
            this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (row == null) {
            row = this.inflater.inflate(LayoutIds.item_kursi, view_group, false);
            row.setTag(new RowHolder(row));
        }
        final RowHolder holder = (RowHolder) row.getTag();

        PassengerState state = (PassengerState) this.items.get(pos);

        holder.text.setText(state.getLabel());
        // The background is reset on every call because rows are recycled. Without this, a row
        // would keep the enabled or expanded look from a previous state.
        holder.statusView.setBackgroundResource(DrawableRes.bg_kursi);

        if (state.isEnabled()) {
            holder.statusView.setBackgroundResource(DrawableRes.bg_kursi_enabled);
        }
        // Checked after the enabled check, so expanded wins. An enabled and expanded state shows
        // bg_kursi_expanded.
        if (state.isExpanded()) {
            holder.statusView.setBackgroundResource(DrawableRes.bg_kursi_expanded);
        }
        // INVISIBLE rather than GONE keeps the cell's space, so the layout of the other cells does
        // not shift.
        if (!state.isEnabled() ){
            holder.statusView.setVisibility(View.INVISIBLE);
            holder.statusView.setClickable(false);
        } else {
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setClickable(holder.clickable);
        }
        return row;

    }
}
