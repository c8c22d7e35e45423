/*
 * Shows a list of Model_detail_aksi_paket_data rows in a RecyclerView, one inflated menu item per
 * row. onCreateViewHolder inflates the item layout and wraps it in a DetailViewHolder that looks
 * up its child views once; onBindViewHolder hands each recycled holder to bind. bind copies the
 * row's value, detail and key into text views and sets two visibilities: one from the adapter-wide
 * source string, one from whether the row has a detail. It then has Glide load the row's image
 * URL.
 */
package app.paket2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalravo.produk_norlaTec.data.Model_detail_aksi_paket_data;

import java.util.ArrayList;

import app.resources2.LayoutIds;
import app.resources2.ResourceIds;

public class MenuAdapter extends RecyclerView.Adapter {
    private ArrayList<Model_detail_aksi_paket_data> items;
    Activity activity;
    /**
     * Read on every bind; only a value equal to "main_menu", ignoring case, shows the action view.
     */
    String source;

    public MenuAdapter(Activity act, ArrayList<Model_detail_aksi_paket_data> items,String src) {
        this.items = items;
        this.activity = act;
        source = src;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Both visibilities are set on every path because holders are reused: a view that hid its
     * detail for an earlier row would otherwise stay hidden for a row that has one.
     */
    public void bind(DetailViewHolder holder, int position) {
        Model_detail_aksi_paket_data item = items.get(position);
        holder.title.setText(item.getVal());
        holder.detail.setText(item.getDetail());
        holder.key.setText(item.getKey());
        // The match ignores case, so "Main_Menu" also shows the action view; GONE also frees the
        // space the view took.
        if(source.equalsIgnoreCase("main_menu")){
            holder.actionView.setVisibility(View.VISIBLE);
        }else{
            holder.actionView.setVisibility(View.GONE);
        }
        // Only an exactly empty detail hides the text view; a detail of " " still shows it.
        if(item.getDetail().equalsIgnoreCase("")){
            holder.detail.setVisibility(View.GONE);
        }else{
            holder.detail.setVisibility(View.VISIBLE);
        }
        // Glide is tied to the activity's lifecycle, and loading into a reused ImageView replaces
        // that view's earlier request, so a recycled row doesn't end up with the previous row's
        // image.
        Glide.with(activity)
            .load(item.getUrl())
            .into(holder.image);
    }

    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.menuItemLayout, parent, false);
        return new DetailViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates DetailViewHolder instances.
        bind((DetailViewHolder) holder, position);
    }

    /**
     * Keeps the looked-up child views with the item view so bind doesn't call findViewById on
     * every scroll.
     */
    static class DetailViewHolder extends RecyclerView.ViewHolder {
        TextView detail,key,title;
        ImageView image;
        View actionView;

        DetailViewHolder(View view) {
            super(view);
            detail = view.findViewById(ResourceIds.detail);
            title = view.findViewById(ResourceIds.title);
            key =  view.findViewById(ResourceIds.key);
            actionView =  view.findViewById(ResourceIds.actionView);
            image =  view.findViewById(ResourceIds.image);
        }
    }
}
