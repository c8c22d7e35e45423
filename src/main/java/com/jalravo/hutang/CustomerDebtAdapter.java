/*
 * Binds a list of ModelCustData records to rows in a RecyclerView, each row showing a name, an
 * initial on a coloured avatar, a total debt and a note. A tap on a row passes that record to
 * CustomerDebtSheet.selectCustomer. setItems replaces the list and redraws every row.
 */
package com.jalravo.hutang;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources2.IdsA;
import app.resources2.ResourceIds;

import com.jalravo.hutang.model.ModelCustData;

import java.util.ArrayList;
import java.util.List;

public class CustomerDebtAdapter extends RecyclerView.Adapter {

    /**
     * Raw list whose elements bindItem casts to ModelCustData. The constructor keeps the caller's
     * list, while setItems swaps in a copy.
     */
    private List items;
    Activity activity;
    /**
     * Receives selectCustomer for the tapped row; it must be non-null, or the click throws.
     */
    CustomerDebtSheet listener;

    public CustomerDebtAdapter(Activity activity, List items, CustomerDebtSheet listener) {
        this.items = items;
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Any exception skips the rest of this row, except that a warna Color.parseColor cannot parse
     * only leaves the avatar without a colour filter.
     */
    public void bindItem(CustomerDebtViewHolder holder, final int position) {
        try {
            final ModelCustData data = (ModelCustData) items.get(position);
            holder.nameText.setText(data.nama);
            holder.initialText.setText(data.first_char);
            try {
                holder.avatarImage.setColorFilter(Color.parseColor(data.warna));
            } catch (RuntimeException colorError) {
                holder.avatarImage.clearColorFilter();
            }
            holder.totalDebtText.setText(data.total_hutang);
            holder.noteText.setText(data.keterangan);
            // The listener captures this bind's record, so a recycled row reports whichever record
            // it was last bound to.
            holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.selectCustomer(data);
                }
            });
        } catch (Exception e) {
            String error = e + "!";
        }
    }

    @Override
    public CustomerDebtViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(IdsA.item_customer_debt, parent, false);
        return new CustomerDebtViewHolder(view);
    }

    /**
     * Copies invoices into a fresh list, so later changes to the caller's list do not reach the
     * adapter. notifyDataSetChanged then rebinds every row.
     */
    public void setItems(ArrayList invoices) {
        this.items = new ArrayList<ModelCustData>();
        this.items.addAll(invoices);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CustomerDebtViewHolder) holder, position);
    }

    /**
     * Looks up each child view once when the row is inflated, so binding only sets values.
     */
    static class CustomerDebtViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        ImageView avatarImage;
        TextView initialText;
        TextView totalDebtText;
        TextView noteText;
        RelativeLayout itemContainer;

        CustomerDebtViewHolder(View view) {
            super(view);
            this.nameText = (TextView) view.findViewById(ResourceIds.name_text);
            this.avatarImage = (ImageView) view.findViewById(ResourceIds.avatar_image);
            this.initialText = (TextView) view.findViewById(ResourceIds.initial_text);
            this.totalDebtText = (TextView) view.findViewById(ResourceIds.total_debt_text);
            this.noteText = (TextView) view.findViewById(ResourceIds.note_text);
            this.itemContainer = (RelativeLayout) view.findViewById(ResourceIds.item_container);
        }

    }

}
