/*
 * Shows guide entries in a RecyclerView and filters them by name. Two lists are kept: items is the
 * full list, and filteredItems is what the adapter counts, binds and handles clicks on. Both start
 * as the same list, and the Filter replaces filteredItems with a new list or with items again.
 * Each row shows a title, a subtitle, an optional Glide-loaded thumbnail and a detail line, and a
 * tap opens the detail screen for that entry.
 */
package app.guide;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalravo.menu_akun.panduanApp.detailPanduanApp;
import com.jalravo.utils.ListItem;
import com.jalravo.utils.ShareHelper;

import java.util.ArrayList;
import java.util.List;

import app.resources2.IdsA;
import app.resources2.ResourceIds;

public class GuideAdapter extends RecyclerView.Adapter implements Filterable {

    private List items;
    private List filteredItems;
    private Context context;

    public GuideAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        // Same list object as items until the first filter result is published.
        this.filteredItems = items;
    }

    public void bindItem(GuideViewHolder GuideViewHolder, int position) {
        final ListItem item = (ListItem) filteredItems.get(position);
        GuideViewHolder.titleText.setText(item.getName());
        GuideViewHolder.subtitleText.setText(item.getTanggalAwal());
        // A null thumbnail, or one of five characters or fewer, hides the image view with GONE so
        // the row collapses; longer strings are handed to Glide.
        if (item.getThumbnail() != null && item.getThumbnail().length() > 5) {
            GuideViewHolder.thumbnail.setVisibility(View.VISIBLE);
            com.bumptech.glide.Glide.with(context).load(item.getThumbnail()).into(GuideViewHolder.thumbnail);
        } else {
            GuideViewHolder.thumbnail.setVisibility(View.GONE);
        }
        GuideViewHolder.detailText.setText(item.getSubJudul() + " lihat lebih detail . . .");
    }

    @Override
    public GuideViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row layout's layout params apply.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(IdsA.item_guide, viewGroup, false);
        return new GuideViewHolder(itemView);
    }


    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                // The constraint must not be null; an empty one restores the full list.
                String charString = constraint.toString();
                List result;

                if (charString.isEmpty()) {
                    result = items;
                } else {
                    List filteredList = new ArrayList<>();

                    for (ListItem item : (List<ListItem>) items) {
                        // Case-insensitive substring match on the name: the query top keeps names
                        // such as Top Up and STOP.
                        if (item.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(item);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread after performFiltering has finished on a worker thread, so
                // the swap and the full refresh happen where RecyclerView expects them.
                filteredItems = (ArrayList) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GuideViewHolder GuideViewHolder = (GuideViewHolder) holder;
        // bind the item to the view holder
        bindItem(GuideViewHolder, position);
    }

    /**
     * Inner rather than static so clicks can read the adapter's current filteredItems and context.
     */
    public class GuideViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView detailText, titleText, subtitleText;
        ImageView thumbnail;

        public GuideViewHolder(View itemView) {
            super(itemView);
            detailText = (TextView) itemView.findViewById(ResourceIds.guide_detail);
            titleText = (TextView) itemView.findViewById(ResourceIds.guide_title);
            subtitleText = (TextView) itemView.findViewById(ResourceIds.guide_subtitle);
            thumbnail = (ImageView) itemView.findViewById(ResourceIds.guide_image);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is looked up in filteredItems, so it matches the row as shown after
            // filtering.
            final ListItem item = (ListItem) filteredItems.get(getAdapterPosition());
            ShareHelper.shareTextWithContext("Klik Detail Panduan", "Lihat Detail Panduan Aplikasi", "Panduan App", context);
            final String getDetilHistory = item.getIsi();
            final String getTitle = item.getName();
            Intent intent = new Intent(context, detailPanduanApp.class);
            // Needed because context may not be an Activity, and starting an activity from any
            // other context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The detail screen receives the entry's body under isi and its name under jdl.
            intent.putExtra("isi", getDetilHistory);
            intent.putExtra("jdl", getTitle);
            context.startActivity(intent);
        }
    }
}
