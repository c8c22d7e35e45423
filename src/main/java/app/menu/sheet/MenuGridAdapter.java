/*
 * Adapter for the menu sheet's grid that shows each ProductItem as a label and a Glide-loaded
 * image, reusing cell views through a holder kept in the view's tag. It reads the very list it was
 * given, so the owner adds entries to that list and calls notifyDataSetChanged to refresh the
 * grid.
 */
package app.menu.sheet;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources2.LayoutIds;
import app.resources2.ResourceIds;

import com.jalravo.utils.DateUtils;
import com.jalravo.utils.ProductItem;

import java.util.List;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

public class MenuGridAdapter extends ArrayAdapter {

    List items;
    private Activity context;

    /**
     * The resource id only reaches ArrayAdapter; getView inflates LayoutIds.menuGridItem on its
     * own.
     */
    public MenuGridAdapter(Activity context, int textViewResourceId, List arrays) {
        super(context, textViewResourceId, arrays);
        this.context = context;
        this.items = arrays;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder h;
        // Only a fresh cell is inflated and tagged. A recycled view from this adapter already
        // carries the GridViewHolder set here, so its views are not looked up again.
        if (convertView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            convertView = inflater.inflate(LayoutIds.menuGridItem, parent, false);

            h = new GridViewHolder();
            h.icon = (ImageView) convertView.findViewById(ResourceIds.gridIcon);
            h.label = (TextView) convertView.findViewById(ResourceIds.gridLabel);
            h.container = (RelativeLayout) convertView.findViewById(ResourceIds.gridContainer);

            convertView.setTag(h);
        } else {
            h = (GridViewHolder) convertView.getTag();

        }

        h.label.setText(((ProductItem) items.get(position)).getJudul());

        Glide.with(context)
                .load(((ProductItem) items.get(position)).getLinkImage())
                .apply(RequestOptions.signatureOf(new ObjectKey(DateUtils.formatYearMonth())))
                .into(h.icon);

        return convertView;
    }

    private static class GridViewHolder {

        ImageView icon;
        TextView label;
        RelativeLayout container;

    }

}
