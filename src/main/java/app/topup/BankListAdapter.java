/*
 * Backs a list widget with a List of DataBank that the caller supplies and this adapter keeps by
 * reference. Count and rows therefore follow whatever the list holds. Each row is inflated once
 * and then recycled, and every getView rebinds its two texts and has Glide load the logo again.
 */
package app.topup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalravo.R;
import com.jalravo.head_deposit.model.DataBank;

import java.util.List;

/**
 * Rows of the virtual-account / merchant list in mainVirtualAccount: the bank logo, its name and
 * its status ("gangguan" for a disrupted channel).
 */
public class BankListAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<DataBank> banks;

    public BankListAdapter(Activity activity, List<DataBank> banks) {
        this.activity = activity;
        this.banks = banks;
    }

    @Override
    public int getCount() {
        return banks.size();
    }

    @Override
    public Object getItem(int position) {
        return banks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id is not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is passed in; otherwise it inflates item_bank_va
        // without attaching it, since the list widget adds the row itself.
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.item_bank_va, parent, false);
        DataBank bank = banks.get(position);
        ((TextView) view.findViewById(R.id.txtNamaBank)).setText(bank.getNamaBank());
        ((TextView) view.findViewById(R.id.txtStatusBank)).setText(bank.getStatus());
        Glide.with(activity).load(bank.getLinkImage()).into((ImageView) view.findViewById(R.id.imgBank));
        return view;
    }
}
