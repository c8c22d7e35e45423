/*
 * Binds each DataHistory row into a history item view: menu, product, destination, price and date
 * fields, an image loaded through Glide, and status colours chosen by whether the status reads
 * "sukses". The TransactionHistoryHelper passed in formats the points and runs the buy-again
 * action, and the row container opens detailHistoryTransaksi with the item as an extra. updateList
 * swaps in a new list and rebinds everything, and a row that fails to bind is blanked rather than
 * crashing the list.
 */
package app.history;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalravo.menu_historitrx.detailHistoryTransaksi;
import com.jalravo.menu_historitrx.model.DataHistory;
import com.jalravo.utils.CurrencyFormatter;

import java.util.ArrayList;

import transaction.TransactionHistoryHelper;

import app.resources2.ColorIds;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds;
import app.resources2.ResourceIds;

/**
 * Lists the DataHistory rows of HistoryFragment. A tap on a row opens its detail page, the action
 * button buys the same product again when the row allows it.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    /**
     * Looks up every child view once when the holder is created, so binding a recycled row only
     * sets values.
     */
    static class HistoryViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView menuName, status, destination, productName, points, price, date, time;
        Button actionButton;
        LinearLayout chatContainer;

        HistoryViewHolder(View view) {
            super(view);
            image = view.findViewById(ResourceIds.image);
            menuName = view.findViewById(ResourceIds.menuName);
            status = view.findViewById(ResourceIds.status);
            destination = view.findViewById(ResourceIds.destination);
            productName = view.findViewById(ResourceIds.productName);
            points = view.findViewById(ResourceIds.points);
            price = view.findViewById(ResourceIds.price);
            date = view.findViewById(ResourceIds.date);
            time = view.findViewById(ResourceIds.time);
            actionButton = view.findViewById(ResourceIds.actionButton);
            chatContainer = view.findViewById(ResourceIds.chatContainer);
        }
    }

    Context context;
    /**
     * Raw list of DataHistory objects; onBindViewHolder casts each entry, and an entry of any
     * other type is caught there and shown as a blank row.
     */
    private ArrayList items;
    TransactionHistoryHelper presenter;

    public HistoryAdapter(Context context, ArrayList items, TransactionHistoryHelper presenter) {
        this.context = context;
        this.items = items;
        this.presenter = presenter;
    }

    /**
     * Replaces the list reference rather than copying into it, then rebinds all rows because no
     * finer change notification is sent.
     */
    public void updateList(ArrayList list) {
        items = list;
        notifyDataSetChanged();
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.historyItem, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        try {
            final DataHistory item = (DataHistory) items.get(position);
            holder.menuName.setText(item.getNamaMenu());
            holder.date.setText(item.getTgl());
            holder.time.setText(item.getJam());
            // The date is shown only on rows flagged by isShowTitleTgl; other rows hide it with
            // GONE, so it takes no space.
            holder.date.setVisibility(item.isShowTitleTgl() ? View.VISIBLE : View.GONE);
            Glide.with(context).load(item.getImage())
                    .apply(new RequestOptions().placeholder(DrawableRes.defaultImage))
                    .into(holder.image);
            holder.status.setText(item.getStatus());
            holder.destination.setText(item.getTujuan());
            holder.productName.setText(item.getNamaProduk());
            holder.points.setText(presenter.formatPoints(item.getPoin()));
            // The selling price is turned into text first because formatRupiah takes a String.
            holder.price.setText(CurrencyFormatter.formatRupiah(String.valueOf(item.getHargaJual())));
            // The check ignores case, so "Sukses" and "SUKSES" count as success; any other status,
            // including null, gets the failed style and hides the points.
            if ("sukses".equalsIgnoreCase(item.getStatus())) {
                holder.status.setBackgroundResource(DrawableRes.statusSuccessBackground);
                holder.status.setTextColor(context.getResources().getColor(ColorIds.statusSuccess));
                holder.points.setVisibility(View.VISIBLE);
            } else {
                holder.status.setBackgroundResource(DrawableRes.statusFailedBackground);
                holder.status.setTextColor(context.getResources().getColor(ColorIds.statusFailed));
                holder.points.setVisibility(View.GONE);
            }
            // INVISIBLE, not GONE, keeps the button's space in the row layout. The click listener
            // is set either way, but an invisible view receives no taps.
            holder.actionButton.setVisibility(item.isBeliLagi() ? View.VISIBLE : View.INVISIBLE);
            holder.actionButton.setOnClickListener(v ->
                    presenter.reprocessTransaction(item.getKodeProduk(), item.getTujuan(), item.getNamaProduk()));
            // The item itself goes into the Intent under the key "DataHistory" for the detail
            // screen to read back.
            holder.chatContainer.setOnClickListener(v -> {
                Intent intent = new Intent(context, detailHistoryTransaksi.class);
                intent.putExtra("DataHistory", item);
                context.startActivity(intent);
            });
        } catch (Exception e) {
            // Any exception while binding, such as a failed cast or a null from a getter, clears
            // the text fields and both click listeners, so a recycled holder does not keep the
            // previous row's values or actions.
            Log.w("HistoryAdapter", "Cannot bind history item at " + position, e);
            holder.menuName.setText("");
            holder.status.setText("");
            holder.destination.setText("");
            holder.productName.setText("");
            holder.points.setText("");
            holder.price.setText("");
            holder.date.setText("");
            holder.time.setText("");
            holder.actionButton.setVisibility(View.INVISIBLE);
            holder.actionButton.setOnClickListener(null);
            holder.chatContainer.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
