/*
 * Binds schedule entries to list rows and filters them by text. The adapter keeps two lists:
 * allItems, the full source the filter reads, and items, the list actually shown. items starts as
 * the fragment's own list and is replaced by each filter result. getView inflates a row once and
 * caches its views in a ViewHolder stored as the row's tag. On every bind it rewrites all fields
 * from the ScheduledItem, so recycled rows carry no old state.
 */
package com.jalravo.menu_schedule;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import app.resources2.ColorIds;
import resources.LayoutIds;
import app.resources2.ResourceIds;

import com.jalravo.utils.DateUtils;
import com.jalravo.utils.IndonesianDateUtils;
import com.jalravo.utils.ScheduledItem;

import java.util.ArrayList;
import java.util.List;

public class ScheduleAdapter extends BaseAdapter  implements Filterable {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * getCount, getItem and getView all read this list, so the filter changes what they return by
     * reassigning it.
     */
    public List items = new ArrayList();
    private List allItems;

    /**
     * The items argument becomes the filter source, while the displayed list is the fragment's
     * items field, so each starts as whatever list its source holds; the inflater is created
     * later, in getView.
     */
    public ScheduleAdapter(ScheduleFragment context, FragmentActivity activity, List items) {
        this.activity = activity;
        this.allItems = items;
        this.items = context.items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int location) {
        return items.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public android.widget.Filter getFilter() {
        return new android.widget.Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null or empty constraint resets the shown list to the full list.
                if (constraint != null && constraint.length() != 0) {
                    List filteredList = new ArrayList();
                    // Matching is case-insensitive because both sides are uppercased: the
                    // constraint abc becomes ABC and matches a title xABCy. An item is kept if its
                    // title, command or period text contains the constraint, and each item is
                    // added at most once.
                    String filterPattern = constraint.toString().toUpperCase();
                    // Every element must be a ScheduledItem with non-null title, command and
                    // period, or filtering throws.
                    for (ScheduledItem item : (List<ScheduledItem>) allItems) {
                        if (item.getJudul().toUpperCase().contains(filterPattern) ||
                                item.getPerintah().toUpperCase().contains(filterPattern) ||
                                item.getPeriode().toUpperCase().contains(filterPattern)
                        )
                            filteredList.add(item);
                    }
                    results.count = filteredList.size();
                    results.values = filteredList;
                } else {
                    results.count = allItems.size();
                    results.values = allItems;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast needs results.values to be an ArrayList. The filtered branch always
                // builds one, and the reset branch passes allItems, so that list must be an
                // ArrayList too.
                items = (ArrayList) results.values;
                notifyDataSetChanged();
            }

        };
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Child views are looked up only when a row is first inflated; later binds reuse them
        // through the holder.
        if (convertView == null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(LayoutIds.item_schedule, null);

            holder = new ViewHolder();
            holder.root = (LinearLayout) convertView.findViewById(ResourceIds.schedule_root);
            holder.container = (RelativeLayout) convertView.findViewById(ResourceIds.schedule_container);
            holder.title = (TextView) convertView.findViewById(ResourceIds.schedule_title);
            holder.subtitle = (TextView) convertView.findViewById(ResourceIds.schedule_subtitle);
            holder.description = (TextView) convertView.findViewById(ResourceIds.schedule_description);
            holder.dateTime = (TextView) convertView.findViewById(ResourceIds.schedule_date_time);
            holder.price = (TextView) convertView.findViewById(ResourceIds.schedule_end_date);
            holder.toggle = (SwitchCompat) convertView.findViewById(ResourceIds.schedule_switch);
            holder.checkBox = (CheckBox)convertView.findViewById(ResourceIds.schedule_checkbox);
            holder.colorBar = (LinearLayout) convertView.findViewById(ResourceIds.schedule_color_bar);
            holder.number = (TextView)convertView.findViewById(ResourceIds.schedule_number);

            // The untagged slot holds the holder that is read back below; the keyed tags store
            // each child view under its own id.
            convertView.setTag(holder);
            convertView.setTag(ResourceIds.schedule_root, holder.root);
            convertView.setTag(ResourceIds.schedule_container, holder.container);
            convertView.setTag(ResourceIds.schedule_title, holder.title);
            convertView.setTag(ResourceIds.schedule_subtitle, holder.subtitle);
            convertView.setTag(ResourceIds.schedule_description, holder.description);
            convertView.setTag(ResourceIds.schedule_date_time, holder.dateTime);
            convertView.setTag(ResourceIds.schedule_end_date, holder.price);
            convertView.setTag(ResourceIds.schedule_switch, holder.toggle);
            convertView.setTag(ResourceIds.schedule_checkbox, holder.checkBox);
            convertView.setTag(ResourceIds.schedule_color_bar, holder.colorBar);


        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ScheduledItem scheduledItem = (ScheduledItem) items.get(position);

        holder.number.setText(String.valueOf(scheduledItem.getId()));
        holder.subtitle.setText(scheduledItem.getPerintah());
        holder.title.setText(scheduledItem.getJudul());

        // getTglProses must hold a date and a time separated by a space. For a value like D 08:30,
        // the time part is 08:30, and D is formatted and has its month abbreviated before the time
        // is appended. A value with no space throws here.
        String hour = scheduledItem.getTglProses().split(" ")[1];
        String d = DateUtils.formatDisplayDate(scheduledItem.getTglProses().split(" ")[0]);
        String da = IndonesianDateUtils.abbreviateMonth(d) + " "+hour;
        holder.dateTime.setText( da );
        holder.price.setText(IndonesianDateUtils.abbreviateMonth(scheduledItem.getBerakhir()));
        holder.toggle.setChecked(scheduledItem.isAktif());
        holder.description.setText(scheduledItem.getPeriode());
        // The position tag is reset on each bind, because a recycled checkbox would otherwise
        // carry the position of its previous row.
        holder.checkBox.setTag(position);
        holder.checkBox.setChecked(scheduledItem.isSelected());
        // Both branches set a color, so a recycled row never keeps the selection color of another
        // item.
        if(scheduledItem.isSelected()) holder.colorBar.setBackgroundColor(activity.getResources().getColor(ColorIds.schedule_selected));
        else holder.colorBar.setBackgroundColor(activity.getResources().getColor(ColorIds.schedule_unselected));

        if(scheduledItem.isShowCheckbox()){
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the checkbox's space, so rows stay aligned whether
            // it shows or not.
            holder.checkBox.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Caches a row's child views; price holds the view bound to the end date.
     */
    class ViewHolder {
        TextView title, subtitle, description, dateTime, price;
        LinearLayout root;
        RelativeLayout container;
        SwitchCompat toggle;
        CheckBox checkBox;
        LinearLayout colorBar;
        TextView number;
    }


}
