/*
 * A RecyclerView adapter over a list of DataRss items. onCreateViewHolder inflates one rssItem row
 * per holder. onBindViewHolder casts the holder and delegates to bindItem, which fills the views
 * from the item at that position. The adapter keeps a reference to the caller's list rather than a
 * copy, so the count and the bound data follow any later change to that list. The views refresh
 * only when the adapter is notified.
 */
package com.jalravo.rssArtikel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalravo.menu_home.rss.DataRss;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.request.RequestOptions;

import app.res.Ids;
import app.res.Layouts;

public class RssAdapter extends RecyclerView.Adapter {
    public List items;
    private Context context;

    /**
     * The list is raw-typed, so its elements are only checked when bindItem casts them.
     */
    public RssAdapter(Context context, ArrayList items) {
        this.items = items;
        this.context = context;
    }

    // Adapter Rss

    @Override
    public RssAdapter.RssViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(Layouts.rssItem, parent, false);
        return new RssViewHolder(itemView);
    }

    /**
     * Any element that is not a DataRss throws a ClassCastException here. Glide loads the
     * thumbnail resized to 1280 by 800 into the row image.
     */
    public void bindItem(final RssAdapter.RssViewHolder holder, int position) {
        DataRss item = (DataRss) items.get(position);
        Glide.with(context)
                .load(item.getThumnail())
                .apply(new RequestOptions().override(1280, 800))
                .into(holder.imageView);
        holder.titleView.setText(item.getJudul());
        holder.dateView.setText(item.getTanggal());
    }

    @Override
    public int getItemCount() {
        // The count is read from the shared list on every call.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItem((RssAdapter.RssViewHolder) holder, position);
    }

    /**
     * Looks up the row's views once, when the holder is created, so binding avoids repeated
     * findViewById calls.
     */
    public class RssViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView, dateView, subtitleView;
        private ImageView imageView;

        public RssViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(Ids.rssTitle);
            imageView = itemView.findViewById(Ids.rssImage);
            dateView = itemView.findViewById(Ids.rssDate);
            subtitleView = itemView.findViewById(Ids.rssSubtitle);
        }
    }
}
