/*
 * Feeds a ListView with one operator per DataDetail. Each row gets the operator name as text and a
 * picture that Glide loads from the item's thumbnail URL.
 */
package com.jalravo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalravo.utils.DataDetail;

import java.util.List;

import app.resources2.LayoutIds;
import app.resources2.ResourceIds;

/** Rows of v2_NorlaTec.MainNorlaTecNew: one operator each (name and picture), in the row of the newer operator list. */
public class PaketAdapter2 extends BaseAdapter {

    private final Activity activity;
    private final List<DataDetail> items;

    public PaketAdapter2(Activity activity, List<DataDetail> items) {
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
            // The row is inflated only when no recycled view is offered. A reused row still gets
            // both its name and its picture replaced below.
            view = LayoutInflater.from(activity).inflate(LayoutIds.paket_data_item, parent, false);
        }
        DataDetail item = items.get(position);
        ((TextView) view.findViewById(ResourceIds.operator_name)).setText(item.getOperator());
        // Glide.with(activity) ties the load to the activity's lifecycle. Calling into() on a
        // recycled ImageView cancels that view's earlier request, so a late picture cannot land on
        // the wrong row.
        Glide.with(activity).load(item.getThumbnailUrl()).into((ImageView) view.findViewById(ResourceIds.operator_image));
        return view;
    }
}
