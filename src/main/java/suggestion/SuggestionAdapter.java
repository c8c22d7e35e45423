/*
 * Adapts a list of entries to one-text rows for an autocomplete field and filters them by text.
 * The constructor makes shown the same list as items. Each filter pass builds its result from
 * items and never from shown, so a shorter query widens the list again; publishResults then swaps
 * shown and tells the view to redraw. getCount, getItem and getView all read shown, so they match
 * the last published result.
 */
package suggestion;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.jalravo.R;

import java.util.ArrayList;

/**
 * Autocomplete list of past destinations (numbers) for an input field. items keeps the full
 * list; shown is what the last filter left. Each entry is shown as its text.
 */
public class SuggestionAdapter extends BaseAdapter implements Filterable {

    private Activity activity;
    private ArrayList items;
    private ArrayList shown;

    public SuggestionAdapter(Activity activity, ArrayList items) {
        this.activity = activity;
        // shown starts as the very same list object as items, so every entry is offered until a
        // filter publishes.
        this.items = items;
        this.shown = items;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Object getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_suggestion, parent, false);
        }
        TextView number = (TextView) convertView.findViewById(R.id.text_suggestion_number);
        // String.valueOf lets an entry of any type be shown; a null entry appears as the text
        // "null".
        number.setText(String.valueOf(shown.get(position)));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // An empty or null query hands back items itself, not a copy, so clearing the
                // field brings back every entry.
                if (constraint == null || constraint.length() == 0) {
                    results.values = items;
                    results.count = items.size();
                } else {
                    // Case-insensitive substring match on the entry's text.
                    String query = constraint.toString().toLowerCase();
                    ArrayList matches = new ArrayList();
                    for (Object item : items) {
                        // For example, the query "0812" keeps an entry "081234567890" but drops
                        // "085612345678".
                        if (String.valueOf(item).toLowerCase().contains(query)) {
                            matches.add(item);
                        }
                    }
                    results.values = matches;
                    results.count = matches.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                shown = (ArrayList) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
