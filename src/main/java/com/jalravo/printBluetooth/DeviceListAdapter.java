/*
 * Shows a list of ModelListDevices entries as RecyclerView rows inflated from the item_device
 * layout, each with the device name and id. Tapping a row's select area hands that entry to
 * DeviceActivity.selectDevice. The list is untyped, so each element is cast when bound. The
 * adapter keeps the caller's list object itself.
 */
package com.jalravo.printBluetooth;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.resources2.LayoutIds;
import app.resources2.ResourceIds;

public class DeviceListAdapter extends RecyclerView.Adapter {

    private List items;
    DeviceActivity activity;

    static class DeviceViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, idText;
        RelativeLayout contentLayout, selectLayout;

        DeviceViewHolder(View v) {
            super(v);

            nameText = (TextView) v.findViewById(ResourceIds.name_text);
            idText = (TextView) v.findViewById(ResourceIds.id_text);
            contentLayout = (RelativeLayout) v.findViewById(ResourceIds.item_content_layout);
            selectLayout = (RelativeLayout) v.findViewById(ResourceIds.select_layout);
        }
    }

    public DeviceListAdapter(DeviceActivity activity, List items) {
        this.items = items;
        this.activity = activity;
    }

    public void bindDevice(final DeviceViewHolder holder, int posisi) {
        try {
            // An element that is not a ModelListDevices, or a bad position, throws here and is
            // swallowed. A recycled row then keeps showing the text of its previous device.
            final ModelListDevices data = (ModelListDevices) items.get(posisi);
            holder.nameText.setText(data.name_device);
            holder.idText.setText(data.getId_device());
            // The listener is replaced on every bind, so a recycled row selects the entry it
            // currently shows.
            holder.selectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.selectDevice(data);
                }
            });
        } catch (Exception e) {
            new StringBuilder().append(e).append("!");
        }
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_device, parent, false);
        return new DeviceViewHolder(layoutView);
    }

    @Override
    public int getItemCount() {
        // Read on each call, so after changing the list the adapter must be notified for the rows
        // to match.
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDevice((DeviceViewHolder) holder, position);
    }

}
