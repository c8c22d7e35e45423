/*
 * Backs a searchable Android list of ProductItem rows, drawn with the item_product layout, that
 * shows each product's price, name, code and id. The full source list is kept in items and the
 * shown list in products. getFilter narrows products by name or code. getCount, getItem and
 * getView read products, so a position always refers to the currently filtered rows.
 */
package app.bookinghistory;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.resources2.LayoutIds;
import app.resources2.ResourceIds;

public class ProductAdapter extends BaseAdapter implements Filterable {

    private Activity activity;
    LayoutInflater inflater;
    /**
     * Full, unfiltered source that every filter pass searches, so a shorter or cleared query can
     * bring back rows that a longer one removed.
     */
    List items;
    /**
     * Per instance, so each ProductAdapter keeps its own list. Constructing or filtering an instance
     * changes only what that instance reports.
     */
    public ArrayList products = new ArrayList<>();

    public Resources resources;

    public ProductAdapter(FragmentActivity activityCompat, ArrayList items, Resources resources) {
        this.activity = activityCompat;
        this.items = items;
        this.resources = resources;
        this.products = items;
    }

    public int getCount() {
        return this.products.size();
    }

    public Object getItem(int position) {
        return this.products.get(position);
    }

    public long getItemId(int position) {
        return (long)position;
    }

    /**
     * A recycled convertView is refilled in place. Every text view is set for each row, so no text
     * from the previous product remains.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null) {
            inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        if (convertView == null) {
            convertView = inflater.inflate(LayoutIds.item_product, null);
        }

        ProductItem product = (ProductItem)this.products.get(position);
        TextView price = (TextView) convertView.findViewById(ResourceIds.product_price);
        TextView name = (TextView) convertView.findViewById(ResourceIds.product_name);
        TextView code = (TextView) convertView.findViewById(ResourceIds.product_code);
        TextView id = (TextView) convertView.findViewById(ResourceIds.product_id);
        TextView price2 = (TextView) convertView.findViewById(ResourceIds.product_price_label);

        price.setText(product.getPrice());
        name.setText(product.getName());
        code.setText(product.getCode());
        // The int id is made into a String first, because TextView.setText(int) would look the
        // number up as a string resource id.
        id.setText("" + product.getId());
        // The same price is shown a second time in parentheses, so "15000" becomes "(15000)".
        price2.setText("("+product.getPrice()+")");

        return convertView;
    }

    public Filter getFilter() {
        return (Filter)(new Filter() {
            protected Filter.FilterResults performFiltering(CharSequence charSequence) {
                Filter.FilterResults filterResults = new Filter.FilterResults();
                // A null or empty query publishes items itself, which restores the full list.
                if (charSequence != null && charSequence.length() != 0) {
                    List filterItems = (List)(new ArrayList());
                    String filterBy = charSequence.toString().toUpperCase();
                    Iterator iterator = ProductAdapter.this.items.iterator();

                    while(iterator.hasNext()) {
                        ProductItem productItem = (ProductItem)iterator.next();
                        // Case-insensitive match on name or code: the query "ab" becomes "AB" and
                        // keeps a product with code "XAB1" even when its name lacks "AB". A null
                        // name throws; a null code throws only when the name did not match.
                        if (productItem.getName().toUpperCase().contains(filterBy) || productItem.getCode().toUpperCase().contains(filterBy)) {
                            filterItems.add(productItem);
                        }
                    }

                    filterResults.count = filterItems.size();
                    filterResults.values = filterItems;
                } else {
                    filterResults.count = ProductAdapter.this.items.size();
                    filterResults.values = ProductAdapter.this.items;
                }

                return filterResults;
            }

            protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
                // Runs on the main thread. The ArrayList cast holds because the filtered list is
                // built as an ArrayList and items is the ArrayList passed to the constructor.
                ProductAdapter.this.products = (ArrayList)filterResults.values;
                ProductAdapter.this.notifyDataSetChanged();
            }
        });
    }
}
