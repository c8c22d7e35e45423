/*
 * Adapts the shared notification list to banner pages that show the title and keterangan text, and
 * reports close taps to the HomeFragment that owns the list. The adapter keeps the list reference
 * it was given rather than a copy, and getItemCount reads its size on each call, so removals by
 * the fragment show up in the count.
 */
package app.home2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalravo.R;
import com.jalravo.menu_home.notifhome.model.modelNotifHome;

import java.util.ArrayList;

import app.home.HomeFragment;

/**
 * Pages of the home notification banner (a ViewPager2). The close button hands the page's
 * position and title to HomeFragment.onNotifClosed, which removes it from the shared list.
 */
public class NotifAdapter extends RecyclerView.Adapter<NotifAdapter.NotifHolder> {

    private final ArrayList items;
    private final Context context;
    private final HomeFragment fragment;

    public NotifAdapter(ArrayList items, Context context, HomeFragment fragment) {
        this.items = items;
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public NotifHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_notif_home, parent, false);
        return new NotifHolder(view);
    }

    @Override
    public void onBindViewHolder(NotifHolder holder, int position) {
        // Each entry is cast to modelNotifHome.Data; an entry of any other type throws here.
        modelNotifHome.Data item = (modelNotifHome.Data) items.get(position);
        holder.title.setText(item.title);
        holder.description.setText(item.keterangan);
        holder.close.setOnClickListener(v -> {
            // The position is read at tap time rather than captured at bind, because removing an
            // earlier page can shift later pages without rebinding them. NO_POSITION means the
            // holder is no longer tied to an item, so the tap is ignored.
            int current = holder.getAdapterPosition();
            if (current != RecyclerView.NO_POSITION) {
                fragment.onNotifClosed(current, ((modelNotifHome.Data) items.get(current)).title);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class NotifHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;
        final ImageView close;

        NotifHolder(View view) {
            super(view);
            title = view.findViewById(R.id.notif_item_title);
            description = view.findViewById(R.id.notif_item_description);
            close = view.findViewById(R.id.notif_item_close);
        }
    }
}
