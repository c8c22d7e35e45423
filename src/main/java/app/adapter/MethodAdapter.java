/*
 * Lists top-up methods by name in a spinner, with the same code binding the closed view and the
 * drop-down rows.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalravo.R;
import com.jalravo.utils.ProductDetail;

import java.util.List;

/**
 * Spinner adapter of the top-up methods (TopUpFragment): each row (the given layout, root
 * R.id.layoutSpinnerItem) shows the method name.
 */
public class MethodAdapter extends ArrayAdapter {
    private final int layout;
    /**
     * The same list handed to ArrayAdapter; bind reads rows from here, and each element must be a
     * ProductDetail or the cast throws.
     */
    private final List items;

    public MethodAdapter(Activity activity, int layout, List items) {
        super(activity, layout, items);
        this.layout = layout;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent);
    }

    private View bind(int position, View convertView, ViewGroup parent) {
        // The given layout is inflated only when no recycled view comes in, and it must contain
        // txtSpinnerMethod.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        ProductDetail item = (ProductDetail) items.get(position);
        ((TextView) view.findViewById(R.id.txtSpinnerMethod)).setText(item.getName());
        return view;
    }
}
