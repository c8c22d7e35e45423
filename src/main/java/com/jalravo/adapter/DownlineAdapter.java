/*
 * Adapts a List of DownlineItem that the caller supplies for a ListView, read directly for the
 * count and the items. The position serves as the id. getView fills five text fields of a recycled
 * or newly inflated downline_row from the item's getters.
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

/**
 * Rows of MainListDownline: code, name, balance, status and level of each downline. The screen
 * reads R.id.kode and R.id.nama back from the clicked row.
 */
public class DownlineAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<DownlineItem> items;

    public DownlineAdapter(Activity activity, List<DownlineItem> items) {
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
        // Ids equal positions, so they shift whenever items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // downline_row is inflated only when the list offers no recycled view; a reused row has
        // all five texts overwritten below, so no stale values remain.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.downline_row, parent, false);
        }
        DownlineItem item = items.get(position);
        ((TextView) view.findViewById(R.id.kode)).setText(item.getKode());
        ((TextView) view.findViewById(R.id.nama)).setText(item.getNama());
        ((TextView) view.findViewById(R.id.saldo)).setText(item.getSaldo());
        ((TextView) view.findViewById(R.id.status)).setText(item.getStatus());
        ((TextView) view.findViewById(R.id.level)).setText(item.getLevel());
        return view;
    }
}
