/*
 * Shows a list of product detail rows in a RecyclerView, each with a key, a value, an optional
 * description and an image loaded by Glide. setData swaps in the list and redraws every row.
 * onCreateViewHolder inflates a row and finds its four views once, and onBindViewHolder hands each
 * row to bindDetail, which fills those views from the entry at that position.
 */
package app.produk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalravo.produk_cuan.DetailProdukCuan;

import java.util.ArrayList;

import com.jalravo.R;

/**
 * Adapter for displaying product detail information in a list.
 * Shows key-value pairs with an optional description and an image.
 */
public final class DetailAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Starts empty, so getItemCount returns 0 until setData is called.
     */
    private ArrayList<DetailProdukCuan> items = new ArrayList<>();

    /**
     * Initializes adapter with context.
     * 
     * @param context Context used for loading the item images
     */
    public DetailAdapter(Context context) {
        this.context = context;
    }

    /**
     * Updates the product details dataset.
     * 
     * @param list New list of detail entries
     */
    public final void setData(ArrayList<DetailProdukCuan> list) {
        String.valueOf(list.size());
        // The caller's list object itself becomes the backing data; it is not copied.
        this.items = list;
        String.valueOf(list.size());
        // Redraws every row, since no finer change information is kept.
        notifyDataSetChanged();
    }

    public static final class DetailViewHolder extends RecyclerView.ViewHolder {
        private final TextView detailText;
        private final TextView valueText;
        private final TextView keyText;
        private final ImageView imageView;

        public DetailViewHolder(View view) {
            super(view);
            this.detailText = (TextView) view.findViewById(R.id.txt_ket);
            this.valueText = (TextView) view.findViewById(R.id.txt_val);
            this.keyText = (TextView) view.findViewById(R.id.txt_key);
            this.imageView = (ImageView) view.findViewById(R.id.img_detail);
        }

        public final ImageView getImageView() {
            return this.imageView;
        }

        public final TextView getDetailText() {
            return this.detailText;
        }

        public final TextView getKeyText() {
            return this.keyText;
        }

        public final TextView getValueText() {
            return this.valueText;
        }
    }

    public void bindDetail(DetailViewHolder detailViewHolder, int position) {
        DetailProdukCuan detailProdukCuan = this.items.get(position);
        String detail = detailProdukCuan.getDetail();
        // A null description counts as empty: null or "" hides the text with GONE so it takes no
        // space, while text of length 1 or more shows it. Visibility is set in both branches
        // because a recycled holder may still carry the state of an earlier row.
        if ((detail != null ? detail : "").length() > 0) {
            detailViewHolder.getDetailText().setVisibility(View.VISIBLE);
            detailViewHolder.getDetailText().setText(detailProdukCuan.getDetail());
        } else {
            detailViewHolder.getDetailText().setVisibility(View.GONE);
        }
        detailViewHolder.getValueText().setText(detailProdukCuan.getValue());
        detailViewHolder.getKeyText().setText(detailProdukCuan.getKey());
        // The Glide request is tied to the context given to the constructor.
        Glide.with(this.context).load(detailProdukCuan.getUrl()).into(detailViewHolder.getImageView());
    }

    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new DetailViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_detail_produk_cuan, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only creates DetailViewHolder instances.
        bindDetail((DetailViewHolder) viewHolder, i);
    }
}
