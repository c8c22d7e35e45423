/*
 * Shows PaketInfo entries as RecyclerView rows with several texts, a Glide-loaded image and a
 * check box, and forwards row clicks and long clicks to one registered listener. The rows come
 * from the list held by the ListAdapter base, which uses the diff callback below to decide which
 * rows to rebind. onCreateViewHolder makes each holder and bindItem fills it for a position.
 * toggleItem changes an item object in place and asks for only that row to be redrawn, so the
 * caller and the adapter share the same item objects.
 */
package app.menu.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import app.paket.PaketInfo;
import app.resources2.LayoutIds;
import app.resources2.ResourceIds;

import java.util.Objects;

public class ImageMenuAdapter extends ListAdapter {

    private ImageMenuItemListener listener;

    public ImageMenuAdapter() {
        super(new ImageMenuDiffCallback());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ImageMenuViewHolder
        // instances.
        bindItem((ImageMenuViewHolder) holder, position);
    }

    public void bindItem(ImageMenuViewHolder holder, int position) {
        // Views and getters do not pair by name: actionText gets the code, codeText gets the note,
        // and the image is loaded from getTitle.
        PaketInfo item = (PaketInfo) getItem(position);
        holder.titleText.setText(item.getName());
        holder.subtitleText.setText(item.getDetail());
        holder.priceText.setText(item.getPrice());
        holder.codeText.setText(item.getNote());
        holder.actionText.setText(item.getCode());

        // The request is bound to the image view, so when a recycled row is bound again, the new
        // load targets the same view.
        com.bumptech.glide.Glide.with(holder.iconImage.getContext())
                .load(item.getTitle())
                .into(holder.iconImage);

        holder.checkBox.setChecked(item.isChecked());
        // The check box shows only for selected items. GONE removes it from the layout, and a
        // checked but unselected item therefore shows no box at all.
        holder.checkBox.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(item.isChecked());

        // Listeners are attached again on each bind and capture this bind's item; the position is read when the event arrives.
        holder.itemView.setOnClickListener(v -> dispatchClick(item, holder.getAdapterPosition(), v));
        holder.itemView.setOnLongClickListener(v -> dispatchLongClick(item, holder.getAdapterPosition(), v));
    }

    private void dispatchClick(PaketInfo item, int position, View view) {
        if (listener != null) {
            listener.onClick(item, position);
        }
    }

    private boolean dispatchLongClick(PaketInfo item, int position, View view) {
        // Returns false, so the long press is not reported to the view as consumed.
        listener.onLongClick(item, position);
        return false;
    }

    @Override
    public ImageMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the root's layout params are applied.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.imageMenuItem, parent, false);
        return new ImageMenuViewHolder(view);
    }

    class ImageMenuViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        ImageView iconImage;
        TextView subtitleText;
        TextView priceText;
        TextView codeText;
        TextView actionText;
        CheckBox checkBox;

        ImageMenuViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(ResourceIds.itemName);
            subtitleText = itemView.findViewById(ResourceIds.itemDetail);
            priceText = itemView.findViewById(ResourceIds.itemPrice);
            codeText = itemView.findViewById(ResourceIds.itemNote);
            iconImage = itemView.findViewById(ResourceIds.itemImage);
            checkBox = (CheckBox) itemView.findViewById(ResourceIds.itemCheck);
            actionText = itemView.findViewById(ResourceIds.itemCode);
        }
    }

    /**
     * Inverts each flag on its own from its current value. For example, selected true and checked
     * false become selected false and checked true. position must be this item's row, or
     * notifyItemChanged redraws a different row.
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
     * Only one listener is kept, and a later call replaces the earlier one.
     */
    public void setListener(ImageMenuItemListener listener) {
        this.listener = listener;
    }

    // Callbacks for item clicks and long clicks
    public interface ImageMenuItemListener {
        void onClick(PaketInfo paketInfo, int position);

        void onLongClick(PaketInfo paketInfo, int position);
    }

    /**
     * Identity uses equals on the whole PaketInfo, while contents compare only getCode. For
     * example, two items judged the same with equal codes but different prices count as unchanged,
     * so the diff does not rebind that row.
     */
    private static class ImageMenuDiffCallback extends DiffUtil.ItemCallback {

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
