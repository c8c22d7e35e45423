/*
 * Binds each tile through the overridable getTitle and getImage, so a subclass can hold another
 * item type. The base versions cast to com.jalravo.utils.ProductItem. onBindViewHolder either
 * loads a web image with Glide or looks up a drawable by a normalized name. It then attaches
 * handlers that pass the holder's current position to the single listener.
 */
package menu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalravo.R;
import com.jalravo.utils.ProductItem;

import java.util.ArrayList;

/**
 * Grid of menu tiles (icon and title) over the caller's list of ProductItem. A tap or long press
 * is handed to the listener with the tile's position.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.TileHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, View v);

        void onItemLongClick(int position, View v);
    }

    protected final Activity activity;
    /**
     * A raw list kept by reference, so the caller's later changes show once the adapter is
     * notified. Its elements must match what getTitle and getImage cast to.
     */
    protected final ArrayList items;
    /**
     * Null until set. While null, taps and long presses do nothing.
     */
    private OnItemClickListener listener;

    public ProductAdapter(Activity activity, ArrayList items) {
        this.activity = activity;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Subclasses override this and getImage when their list holds another type.
     */
    protected String getTitle(int position) {
        return ((ProductItem) items.get(position)).getJudul();
    }

    protected String getImage(int position) {
        return ((ProductItem) items.get(position)).getImage();
    }

    @Override
    public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_product, parent, false);
        return new TileHolder(view);
    }

    @Override
    public void onBindViewHolder(TileHolder holder, int position) {
        holder.title.setText(getTitle(position));
        // gambar2 is an image URL; a plain name (such as "menu_lainnya") is a drawable of the app.
        String image = getImage(position);
        // Any text that starts with "http", including https, goes to Glide. A null image sets no
        // icon.
        if (image != null && image.startsWith("http")) {
            Glide.with(activity).load(image).into(holder.icon);
        } else if (image != null) {
            // Both " & " and spaces become underscores, then the name is lower-cased. For example,
            // "Pulsa & Data" becomes "pulsa_data". An id of 0 means no drawable of that name
            // exists, and no image is set.
            int id = activity.getResources().getIdentifier(image.replace(" & ", "_").replace(" ", "_").toLowerCase(), "drawable", activity.getPackageName());
            if (id != 0) {
                holder.icon.setImageResource(id);
            }
        }
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // getAdapterPosition is read at tap time rather than at bind time, so the index
                // follows moved rows. RecyclerView returns NO_POSITION (-1) while a row is being
                // removed.
                listener.onItemClick(holder.getAdapterPosition(), v);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onItemLongClick(holder.getAdapterPosition(), v);
            }
            // Returning true consumes the long press, so no click fires after it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class TileHolder extends RecyclerView.ViewHolder {
        /**
         * Both views are looked up once per holder and reused on each bind.
         */
        final ImageView icon;
        final TextView title;

        TileHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.menu_product_icon);
            title = view.findViewById(R.id.menu_product_title);
        }
    }
}
