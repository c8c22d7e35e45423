/*
 * Serves MainCall's ExpandableListView from a list of CallGroup. Each group supplies a title row,
 * and its items supply the child rows. Every count and lookup reads the groups list, held by
 * reference, on each call, so changes appear on the next redraw.
 */
package com.jalravo.chatnew;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.jalravo.R;

import java.util.ArrayList;

/**
 * Groups (titles) and their support lines for MainCall's ExpandableListView. The child row's
 * R.id.nama holds the text MainCall dials on a tap.
 */
public class CallListAdapter extends BaseExpandableListAdapter {

    private final Activity activity;
    private final ArrayList<CallGroup> groups;

    public CallListAdapter(Activity activity, ArrayList<CallGroup> groups) {
        this.activity = activity;
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group's items list must be non-null, since its size is read directly.
        return groups.get(groupPosition).getItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups; for example, the first child of every group has id 0.
        // That is acceptable only because hasStableIds returns false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        if (view == null) {
            // The title row is inflated only when no recycled view is offered, and its title is
            // set on every call.
            view = LayoutInflater.from(activity).inflate(R.layout.call_group_row, parent, false);
        }
        ((TextView) view.findViewById(R.id.judul)).setText(groups.get(groupPosition).getTitle());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.call_item_row, parent, false);
        }
        CallItem item = groups.get(groupPosition).getItems().get(childPosition);
        TextView name = (TextView) view.findViewById(R.id.nama);
        TextView status = (TextView) view.findViewById(R.id.status);
        name.setText(item.getName());
        status.setText(item.getStatus());
        // The colour is set on every bind, so a recycled row takes its new item's colour. getColor
        // must be a colour int, not a resource id, because it goes straight to setTextColor.
        status.setTextColor(item.getColor());
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable for the list's child-click callback to fire, which is how a
        // tap reaches MainCall.
        return true;
    }
}
