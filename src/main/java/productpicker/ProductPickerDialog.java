/*
 * Shows a dialog that lists products through a ProductListAdapter, with a search box that filters
 * the list by name as the user types. Choosing an accepted row copies its name into the caller's
 * TextView and closes the dialog. The constructor only stores its arguments; the views and the
 * adapter are created in onCreate, so filterItems depends on onCreate having run.
 */
package productpicker;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources2.Layouts;
import app.resources2.ResourceIds;
import app.resources2.Styles;

import com.jalravo.utils.NonScrollListView;

import java.util.ArrayList;

public class ProductPickerDialog extends Dialog {

    /**
     * Replaced by the list passed to the constructor, and shared with the adapter as its full
     * list.
     */
    ArrayList items = new ArrayList();
    ProductListAdapter adapter;
    private Activity activity;
    boolean pointsEnabled;
    /**
     * Receives the chosen product name when a row is selected.
     */
    TextView targetView;

    public ProductPickerDialog(Activity activity, ArrayList itemArray, TextView selectedView, boolean enablePoints) {
        super(activity, Styles.dialog_theme);
        this.items = itemArray;
        this.activity = activity;
        this.pointsEnabled = enablePoints;
        this.targetView = selectedView;
    }

    private void filterItems(String search) {
        // An empty list is never filtered, which also avoids using the filter when there is
        // nothing to show.
        if (items.size()>0) {
            adapter.getFilter().filter(search);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(Layouts.dialog_product_picker);
        final EditText etSearch = (EditText) findViewById(ResourceIds.et_search);
        final TextView tvTitle = (TextView) findViewById(ResourceIds.tv_title);
        final NonScrollListView lvProduk = (NonScrollListView) findViewById(ResourceIds.lv_product);

        // Passes items itself, so the adapter's unfiltered list is this dialog's list.
        adapter = new ProductListAdapter(activity,
                Layouts.item_product, items);
        lvProduk.setAdapter(adapter);

        ImageView close = (ImageView) findViewById(ResourceIds.iv_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductPickerDialog.this.dismiss();
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke starts a new filter with the whole current text of the box.
                if (s != null) {
                    String filter = s.toString();
                    filterItems(filter);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        lvProduk.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
                // Both views are looked up inside the clicked row; the code text decides whether
                // the click is accepted.
                final TextView tv = (TextView) view.findViewById(ResourceIds.tv_name);
                final TextView kode = (TextView) view.findViewById(ResourceIds.tv_kode);
                String kodeBarang = kode.getText().toString();
                // Only rows whose code text is empty, "lancar" or "lambat" can be chosen; clicks
                // on any other row do nothing.
                if ((kodeBarang!=null) && (kodeBarang.equals("")||kodeBarang.equals("lancar")||kodeBarang.equals("lambat"))) {
                    if (tv != null) {
                        targetView.setText(tv.getText().toString());
                        // Setting the search text fires onTextChanged, so the list is filtered to
                        // the chosen name just before the dialog closes.
                        etSearch.setText(tv.getText().toString());
                        ProductPickerDialog.this.dismiss();
                    }
                }
            }
        });
    }
}
