/*
 * Feeds a ListView with DataDetail package rows. getView fills name, description, active period
 * and a Rupiah-formatted selling price, then shows or hides the points field depending on the poin
 * value. The caller's list is held by reference.
 */
package com.jalravo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.DataDetail;

import java.util.List;

import app.resources2.ResourceIds;
import resources.LayoutIds;

/**
 * Rows of v2_NorlaTec.DetailNorlaTecNew: one data package each (name, description, active period,
 * selling price, points), in the row of the newer package list (app.adapter.ProductAdapter).
 */
public class PaketAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<DataDetail> items;

    public PaketAdapter(Activity activity, List<DataDetail> items) {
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
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // The row layout comes from resources.LayoutIds, while the view ids come from
            // app.resources2.ResourceIds.
            view = LayoutInflater.from(activity).inflate(LayoutIds.PRODUCT_ITEM, parent, false);
        }
        DataDetail item = items.get(position);
        ((TextView) view.findViewById(ResourceIds.NAME)).setText(item.getNamaPaket());
        ((TextView) view.findViewById(ResourceIds.DESCRIPTION)).setText(item.getKeterangan());
        ((TextView) view.findViewById(ResourceIds.VALIDITY)).setText(item.getMasaAktif());
        ((TextView) view.findViewById(ResourceIds.PRICE)).setText(CurrencyFormatter.formatRupiah(item.getHargaJual()));
        // Visibility is set in both branches because rows are recycled. Without the VISIBLE
        // branch, a row hidden once for "0" points would stay hidden for a later item that has
        // points.
        TextView points = (TextView) view.findViewById(ResourceIds.POINTS);
        // The screen puts "0" when points are not shown.
        if ("0".equals(item.getPoin())) {
            points.setVisibility(View.GONE);
        } else {
            points.setVisibility(View.VISIBLE);
            // Only a poin other than the exact string "0" reaches this branch. For example, "0"
            // hides the field, while "00" or "" still shows it.
            points.setText(CurrencyFormatter.valueIfNonZero(item.getPoin()));
        }
        return view;
    }
}
