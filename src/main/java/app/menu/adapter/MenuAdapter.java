/*
 * Lists PaketInfo entries as text rows with a check box in a RecyclerView and passes clicks and
 * long clicks on a row to a single listener. The ListAdapter base holds the rows and compares old
 * and new lists with the diff callback below. onCreateViewHolder inflates a row and bindItem
 * copies name, price, note and code into it. toggleItem flips flags on a shared item object and
 * redraws just its row.
 */
package app.menu.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import app.paket.PaketInfo;
import app.resources2.LayoutIds;
import app.resources2.ResourceIds;

import java.util.Objects;

public class MenuAdapter extends ListAdapter {

    private MenuItemListener listener;

    public MenuAdapter() {
        super(new MenuDiffCallback());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Safe cast only because onCreateViewHolder creates nothing but MenuViewHolder.
        bindItem((MenuViewHolder) holder, position);
    }

    public void bindItem(MenuViewHolder holder, int position) {
        PaketInfo item = (PaketInfo) getItem(position);

        holder.titleText.setText(item.getName());
        holder.priceText.setText(item.getPrice());
        holder.noteText.setText(item.getNote());
        holder.codeText.setText(item.getCode());

        holder.checkBox.setChecked(item.isChecked());
        // The check box appears only for selected items, and GONE frees its space in the row
        // whether or not it is checked.
        holder.checkBox.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(item.isChecked());

        // Listeners are attached again on every bind and capture this bind's item; the position is read when the event arrives.
        holder.itemView.setOnClickListener(v -> dispatchClick(item, holder.getAdapterPosition(), v));
        holder.itemView.setOnLongClickListener(v -> dispatchLongClick(item, holder.getAdapterPosition(), v));
    }

    private void dispatchClick(PaketInfo item, int position, View view) {
        if (listener != null) {
            listener.onClick(item, position);
        }
    }

    private boolean dispatchLongClick(PaketInfo item, int position, View view) {
        listener.onLongClick(item, position);
        // Returning false leaves the long press unconsumed from the view's side.
        return false;
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params for the row root, while RecyclerView attaches the row
        // itself, hence false.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.menuItem, parent, false);
        return new MenuViewHolder(view);
    }

    class MenuViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView priceText;
        TextView noteText;
        CheckBox checkBox;
        TextView codeText;

        MenuViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(ResourceIds.itemName);
            priceText = itemView.findViewById(ResourceIds.itemPrice);
            noteText = itemView.findViewById(ResourceIds.itemNote);
            checkBox = itemView.findViewById(ResourceIds.itemCheck);
            codeText = itemView.findViewById(ResourceIds.itemCode);
        }
    }

    /**
     * Both flags are inverted independently. For example, selected false and checked true turn
     * into selected true and checked false. The caller must pass this item's current row so the
     * right holder is rebound.
     */
    public void toggleItem(PaketInfo item, int position) {
        boolean currentlySelected = item.isSelected();
        boolean currentlyChecked = item.isChecked();

        // Logic: if not selected, then select. If not checked, then check.
        item.setSelected(!currentlySelected);
        item.setChecked(!currentlyChecked);

        notifyItemChanged(position); // Notify adapter of the change
    }

    /**
     * Holds a single listener, and each call overwrites the previous one.
     */
    public void setListener(MenuItemListener listener) {
        this.listener = listener;
    }

    // Callbacks for item clicks and long clicks
    public interface MenuItemListener {
        void onClick(PaketInfo paketInfo, int position);

        void onLongClick(PaketInfo paketInfo, int position);
    }

    /**
     * Items match through equals on the whole object; their contents match when getCode is equal,
     * so a changed name or price with the same code is not rebound by the diff.
     */
    private static class MenuDiffCallback extends DiffUtil.ItemCallback {

        @Override
        public boolean areItemsTheSame(Object oldItem, Object newItem) {
            return itemsEqual((PaketInfo) oldItem, (PaketInfo) newItem);
        }

        @Override
        public boolean areContentsTheSame(Object oldItem, Object newItem) {
            return contentsEqual((PaketInfo) oldItem, (PaketInfo) newItem);
        }

        public boolean itemsEqual(PaketInfo oldItem, PaketInfo newItem) {
            return Objects.equals(oldItem, newItem);
        }

        public boolean contentsEqual(PaketInfo oldItem, PaketInfo newItem) {
            return Objects.equals(oldItem.getCode(), newItem.getCode());
        }
    }

}
