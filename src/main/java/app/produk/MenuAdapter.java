package app.produk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalravo.produk_cuan.MenuProdukCuan;

import java.util.ArrayList;

import com.jalravo.R;

/**
 * Adapter for RecyclerView displaying product menu entries.
 * Clicks on an entry are passed to the listener together with its sub-menu.
 */
public final class MenuAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final ProductSelectListener listener;
    /**
     * Empty until setItems or setFilteredItems replaces it. Both keep the caller's list rather
     * than a copy.
     */
    private ArrayList<MenuProdukCuan> items;

    /**
     * Initializes adapter with context and selection listener.
     * 
     * @param context Context used for loading the menu images
     * @param listener Callback interface for product selection events
     */
    public MenuAdapter(Context context, ProductSelectListener listener) {
        super();
        this.items = new ArrayList<>();
        this.context = context;
        this.listener = listener;
    }

    /**
     * Passes the clicked entry together with its own sub-menu list, which the listener may show in
     * place of the current items.
     */
    private static final void onMenuClick(MenuAdapter adapter, MenuProdukCuan menuProdukCuan, View view) {
        adapter.listener.onProductsSelected(menuProdukCuan, menuProdukCuan.getSubmenu());
    }

    /**
     * Updates the menu dataset with new items.
     * 
     * @param list New list of menu entries
     */
    public final void setItems(ArrayList<MenuProdukCuan> list) {
        // The list must not be null. The items are swapped wholesale and the whole list is
        // redrawn.
        String.valueOf(list.size());
        this.items = list;
        String.valueOf(list.size());
        notifyDataSetChanged();
    }

    /**
     * Updates the menu with filtered items.
     * 
     * @param list Filtered list of menu entries
     */
    public final void setFilteredItems(ArrayList<MenuProdukCuan> list) {
        String.valueOf(list.size());
        this.items = list;
        String.valueOf(list.size());
        notifyDataSetChanged();
    }

    public void bindMenu(MenuViewHolder menuViewHolder, int position) {
        final MenuProdukCuan menuProdukCuan = this.items.get(position);
        menuViewHolder.getTitleText().setText(menuProdukCuan.getNama_menu());
        Glide.with(this.context).load(menuProdukCuan.getImage()).into(menuViewHolder.getImageView());
        // Set again on every bind so a recycled holder reports the entry it now shows, not the one
        // it was created for.
        menuViewHolder.getLayout().setOnClickListener(v -> onMenuClick(MenuAdapter.this, menuProdukCuan, v));
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new MenuViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_menu_produk_cuan, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only creates MenuViewHolder.
        bindMenu((MenuViewHolder) viewHolder, i);
    }

    public static final class MenuViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private ImageView imageView;
        private RelativeLayout layout;

        public MenuViewHolder(View view) {
            super(view);
            this.titleText = view.findViewById(R.id.title);
            this.imageView = view.findViewById(R.id.image);
            this.layout = view.findViewById(R.id.layout);
        }

        public final ImageView getImageView() {
            return this.imageView;
        }

        public final RelativeLayout getLayout() {
            return this.layout;
        }

        public final TextView getTitleText() {
            return this.titleText;
        }
    }
}
