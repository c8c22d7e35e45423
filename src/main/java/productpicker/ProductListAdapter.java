/*
 * Binds a list of ProductDetail objects to list rows that show a name, an image URL and a reward
 * note, and filters those rows by name. The full list stays in items, while filteredItems is what
 * the row count, item lookups and row views read. The filter computes matches on the full list and
 * then swaps filteredItems and asks the list to redraw. Whether the reward text is visible depends
 * on the row's note and on the online mode and reward flag read from UserSessionHelper.
 */
package productpicker;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import app.resources2.Layouts;
import app.resources2.ResourceIds;

import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.ProductDetail;
import com.jalravo.utils.UserSessionHelper;

import java.util.ArrayList;
import java.util.List;

public class ProductListAdapter extends BaseAdapter implements Filterable {
    /**
     * Full, unfiltered list; filtering only reads it and never replaces it.
     */
    List items;
    /**
     * Rows actually shown. It is the same list object as items until a filter publishes, and
     * becomes items again after an empty search.
     */
    public List filteredItems;
    private Activity activity;
    private LayoutInflater inflater;

    /**
     * The layout comes from buildView, so textViewResourceId is not stored.
     */
    public ProductListAdapter(Activity activity, int textViewResourceId, List items) {
        super();
        this.activity = activity;
        this.items = items;
        this.filteredItems = this.items;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent);
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // results.values is either items itself, for an empty constraint, or a new list of
                // matches.
                filteredItems = (ArrayList<ProductDetail>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<ProductDetail> FilteredArrayNames = new ArrayList<>();

                // An empty or null search returns the original list object, not a copy, so every
                // product is shown again.
                if (constraint == null || constraint.length() == 0) {
                    results.count = items.size();
                    results.values = items;
                } else {
                    // Matching is a case-insensitive substring test on the name: "pul" becomes
                    // "PUL" and matches a product named "Pulsa 10K".
                    constraint = constraint.toString().toUpperCase();

                    for (int i = 0; i < items.size(); i++) {
                        String dataNames = ((ProductDetail) items.get(i)).getName();
                        if (dataNames.toUpperCase().contains(constraint.toString())) {
                            FilteredArrayNames.add((ProductDetail) items.get(i));
                        }
                    }

                    results.count = FilteredArrayNames.size();
                    results.values = FilteredArrayNames;
                }
                return results;
            }
        };
        return filter;
    }

    /**
     * Position indexes filteredItems, so it must come from the currently filtered list. A recycled
     * convertView is reused and only inflated when none is given.
     */
    public View buildView(int position, View convertView, ViewGroup parent) {
        // Fetches the inflater again if it is missing, using the same service as the constructor.
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(Layouts.item_product_list, parent, false);

        TextView textViewName = (TextView) convertView.findViewById(ResourceIds.tv_name);
        TextView textViewUrl = (TextView) convertView.findViewById(ResourceIds.tv_url);
        TextView textViewReward = (TextView) convertView.findViewById(ResourceIds.tv_reward);

        textViewName.setText(((ProductDetail) filteredItems.get(position)).getName());
        textViewUrl.setText(((ProductDetail) filteredItems.get(position)).getImageUrl());

        // A new helper is created for every row, so each bind reads the current mode and reward
        // flag.
        UserSessionHelper helper = new UserSessionHelper(activity);
        String onlineMode = helper.getOnlineMode();
        // Only the text matters here, because every branch of the online-mode check below sets
        // visibility again. A note that is null or the literal "null" leaves the text empty.
        textViewReward.setText("");
        if ((((ProductDetail) filteredItems.get(position)).getNote() == null) || (((ProductDetail) filteredItems.get(position)).getNote().equalsIgnoreCase("null"))) {
            textViewReward.setVisibility(View.INVISIBLE);
        } else {
            textViewReward.setVisibility(View.VISIBLE);
            // A note whose digits reduce to "0", such as "Rp 0", leaves the text empty.
            if (!((ProductDetail) filteredItems.get(position)).getNote().replaceAll("[^0-9]", "").equalsIgnoreCase("0")) {
                textViewReward.setText(CurrencyFormatter.valueIfNonZero(((ProductDetail) filteredItems.get(position)).getNote()));
            }
            String tes = CurrencyFormatter.valueIfNonZero(((ProductDetail) filteredItems.get(position)).getNote()) + "*";
        }
        // a missing mode is treated like "online"
        if (onlineMode == null || onlineMode.equalsIgnoreCase("online")) {
            // This overrides the visibility set from the note, so when isTampilReward is true a
            // row with no note still shows the reward view, with empty text.
            if (helper.isTampilReward()) {
                textViewReward.setVisibility(View.VISIBLE);
            } else {
                textViewReward.setVisibility(View.INVISIBLE);
            }
        } else if (onlineMode!=null && onlineMode.equalsIgnoreCase("online2")) {
            if (helper.isTampilReward()) {
                textViewReward.setVisibility(View.VISIBLE);
            } else {
                textViewReward.setVisibility(View.INVISIBLE);
            }
        } else {
            // Any other mode hides the reward, whatever the note says.
            textViewReward.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        // Counts only the filtered rows, which keeps getView positions in range after a filter.
        return filteredItems.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the filtered list, so the same product can get a different id
        // after the search changes.
        return position;
    }
}
