/*
 * Feeds a ListView with DownlineItem rows, showing only each item's nomor in a one-TextView row
 * layout. The caller's list is held by reference.
 */
package com.jalravo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalravo.R;
import com.jalravo.downline.DownlineItem;

import java.util.List;

/** Rows of NomorParalelList: one parallel phone number each. */
public class NomorAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<DownlineItem> items;

    public NomorAdapter(Activity activity, List<DownlineItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids are not tied to a particular number.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The row is inflated only when there is no recycled view to reuse. The text is then
        // overwritten on every call, so a reused row never shows an old number.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.nomor_paralel_row, parent, false);
        }
        ((TextView) view.findViewById(R.id.nomor)).setText(items.get(position).getNomor());
        return view;
    }
}
