/*
 * Adapts a plain list to a list view. Count, item and id come straight from items, and getView
 * writes one name per row.
 */
package app.bank.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalravo.R;
import com.jalravo.head_deposit.model.DataBank_Gangguan;

import java.util.List;

/**
 * Rows of the disruption notice: one bank (or notice text) name per DataBank_Gangguan.
 */
public class GangguanBankAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Each element must be a DataBank_Gangguan; the list is used as given and never copied.
     */
    private List items;

    public GangguanBankAdapter(Activity activity, List items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a missing view is inflated; a recycled one just gets its text replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_gangguan_bank, parent, false);
        }
        DataBank_Gangguan item = (DataBank_Gangguan) items.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.text_bank_name);
        name.setText(item.getNamaBank());
        return convertView;
    }
}
