/*
 * Binds product titles into a spinner, with one layout for both the closed spinner and its
 * drop-down list.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalravo.utils.ProductItem;

import java.util.List;

/**
 * Spinner adapter for the downline screens: each row is the given layout (a TextView) showing the
 * item's title (judul).
 */
public class ProductSpinnerAdapter extends ArrayAdapter<ProductItem> {
    /**
     * Row layout whose root must itself be a TextView, since bind casts the whole view.
     */
    private final int layout;

    public ProductSpinnerAdapter(Context context, int layout, List<ProductItem> items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent);
    }

    /**
     * A recycled view is reused as is; getItem comes from ArrayAdapter, which holds the list given
     * to the constructor.
     */
    private View bind(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        ((TextView) view).setText(getItem(position).getJudul());
        return view;
    }
}
