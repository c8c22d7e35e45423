package com.jalravo.game;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalravo.R;

import java.util.List;

/** Rows of game.MainActivity: one game voucher each (name and picture). */
public class VoucherAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<Voucher> items;

    public VoucherAdapter(Activity activity, List<Voucher> items) {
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
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.voucher_game_row, parent, false);
        }
        Voucher item = items.get(position);
        ((TextView) view.findViewById(R.id.voucher_name)).setText(item.getName());
        Glide.with(activity).load(item.getImage()).into((ImageView) view.findViewById(R.id.voucher_image));
        return view;
    }
}
