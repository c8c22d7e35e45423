/*
 * Shows ProductItem entries as grid tiles in a RecyclerView, each with a title and an image loaded
 * by Glide. A tap on a tile calls the single listener set through setClickListener and passes it
 * the tapped view.
 */
package com.jalravo.produk_menu_grid;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalravo.utils.DateUtils;
import com.jalravo.utils.ProductItem;

import java.util.List;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.signature.ObjectKey;

import resources.LayoutIds;
import app.resources2.ResourceIds;

public class MenuGridAdapter extends RecyclerView.Adapter<MenuGridAdapter.GridViewHolder>{
    private List items;
    /**
     * The callback receives only the tapped view, not the position, so callers must find the item
     * from the view.
     */
    public static interface OnItemClickListener {
        public void onItemClick(View view);
    }
    /**
     * Each instance holds its own listener. It must be set before any tile is tapped.
     */
    private OnItemClickListener clickListener;

    private Context context;

    /**
     * items must be non-null because getItemCount calls size() on it directly.
     */
    public MenuGridAdapter( Activity activity, List items) {
        this.items = items;
        this.context = activity;
    }

    public void bindItem(GridViewHolder viewHolder, final int pos) {
        viewHolder.titleText.setText(((ProductItem) items.get(pos)).getJudul());
        // The Glide signature is the string returned by DateUtils.formatYearMonth(), so cached
        // images are fetched again whenever that string changes.
        com.bumptech.glide.Glide.with(context).load(((ProductItem) items.get(pos)).getLinkImage()).apply(RequestOptions.signatureOf(new ObjectKey(DateUtils.formatYearMonth()))).into(viewHolder.iconImage);
        // A new listener replaces the old one each time a recycled holder is bound. It reads
        // clickListener at tap time, so a listener set later still takes effect.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onItemClick(view);
            }
        });
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, int pos) {
        bindItem(holder, pos);
    }

    @Override
    public MenuGridAdapter.GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false keeps the item layout's parameters, and
        // RecyclerView attaches the view itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.menuGridItem, parent, false);
        return new GridViewHolder(view);
    }

    public void setClickListener(OnItemClickListener mClickListener){
        clickListener = mClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * This is a non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class GridViewHolder extends RecyclerView.ViewHolder{

        private TextView titleText;
        private ImageView iconImage;
        RelativeLayout container;

        public GridViewHolder(View view){
            super(view);
            titleText = (TextView) view.findViewById(ResourceIds.judulText);
            iconImage = (ImageView) view.findViewById(ResourceIds.gridImage);
            container = (RelativeLayout) view.findViewById(ResourceIds.gridItemLayout);
        }
    }
}
