/*
 * Binds a list of menu_top entries to rows of R.layout.list_menu_top and forwards each row's tap
 * to the HomeFragment as openHomeMenuByTitle with that row's title. An entry titled My Voucher, in
 * any case, gets an animated background. The others get a drawable looked up by a name derived
 * from their image text. Any failure while binding clears the row's icon and click listener
 * instead of failing the list.
 */
package com.jalravo.menu_home.menu_top;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalravo.R;

import app.home.HomeFragment;

import java.util.ArrayList;

public class MenuTopAdapter extends RecyclerView.Adapter {

    private ArrayList menuTops;
    Activity activity;
    HomeFragment actionListener;

    public MenuTopAdapter(Activity activity, ArrayList menuTops, HomeFragment actionListener) {
        this.menuTops = menuTops;
        this.activity = activity;
        this.actionListener = actionListener;
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_menu_top, parent, false);
        return new MenuViewHolder(view);
    }

    public void bindMenuItem(MenuViewHolder holder, int position) {
        try {
            menu_top menuItem = (menu_top) menuTops.get(position);
            String title =  menuItem.getTittle();
            holder.titleView.setText(title);
            if (menuItem.getTittle().equalsIgnoreCase("My Voucher")) {
                // Clears the image so only the animated background shows.
                holder.iconView.setImageDrawable(null);
                holder.iconView.setBackgroundResource(R.drawable.broadcast);
                // The cast expects R.drawable.broadcast to be an animation drawable; a failure to
                // start it is caught and ignored.
                AnimationDrawable animation = (AnimationDrawable) holder.iconView.getBackground();
                try {
                    animation.start();
                } catch (Exception e) {
                    String error = e + "!";
                }
            }else{
                // The drawable name comes from the image text: " & " becomes "_", then each
                // remaining space becomes "_", then the text is lowercased. For example, "Pulsa &
                // Data" becomes "pulsa_data"; doing the spaces first would give "pulsa_&_data". An
                // unknown name yields id 0, getDrawable throws, and the catch below clears the
                // row.
                Drawable image = activity.getResources().getDrawable(activity.getResources().getIdentifier((menuItem.getImage()).replace(" & ","_").replace(" ","_").toLowerCase(), "drawable", activity.getPackageName()));
                // Removes any animation background a recycled My Voucher row left behind.
                holder.iconView.setBackgroundResource(0);
                holder.iconView.setImageDrawable(image);
            }
            holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // title is captured at bind time, so a click uses the title bound then.
                    actionListener.openHomeMenuByTitle(title);
                }
            });
        } catch (Exception e) {
            String error = e + "!";
            // Resets the recycled holder so it shows no stale icon and a tap does nothing.
            holder.iconView.setImageDrawable(null);
            holder.iconView.setBackgroundResource(0);
            holder.itemContainer.setOnClickListener(null);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMenuItem((MenuViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // The list is held, not copied, so it must not be null, and a caller that changes it must
        // notify the adapter.
        return this.menuTops.size();
    }

    static class MenuViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;
        RelativeLayout itemContainer;

        MenuViewHolder(View view) {
            super(view);
            itemContainer = (RelativeLayout) view.findViewById(R.id.list_container);
            titleView = (TextView) view.findViewById(R.id.tittle);
            iconView = (ImageView) view.findViewById(R.id.iconImage);
        }
    }
}
