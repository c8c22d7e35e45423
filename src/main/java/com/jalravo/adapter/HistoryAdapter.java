/*
 * Feeds a ListView with one TransactionItem per row. getCount and getItem read the list the caller
 * passes in, which is kept by reference, and getView copies ten text fields of the item into one
 * row layout.
 */
package com.jalravo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalravo.R;
import com.jalravo.v2_histori_transaksi.TransactionItem;

import java.util.List;

/**
 * Rows of the older transaction history (Histori_Transaksi, HasilPencarian). The screens read the
 * row's views back on click (kode_transaksi, title = destination, status, cetak, harga,
 * nama_produk, tanggal, kode_produk, sn).
 */
public class HistoryAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<TransactionItem> items;

    public HistoryAdapter(Activity activity, List<TransactionItem> items) {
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
        // The position doubles as the id, so ids shift whenever items are inserted or removed
        // before a row.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row already holds every TextView, so the layout is inflated only when the
        // list offers none. Passing parent with attachToRoot false keeps the layout params without
        // adding the row to the parent.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.history_transaksi_row, parent, false);
        }
        // Every field is set on each call, so a recycled row keeps no text from its previous item.
        TransactionItem item = items.get(position);
        ((TextView) view.findViewById(R.id.kode_transaksi)).setText(item.getTransactionCode());
        ((TextView) view.findViewById(R.id.title)).setText(item.getDestination());
        ((TextView) view.findViewById(R.id.status)).setText(item.getStatus());
        ((TextView) view.findViewById(R.id.cetak)).setText(item.getPrintFlag());
        ((TextView) view.findViewById(R.id.harga)).setText(item.getPrice());
        ((TextView) view.findViewById(R.id.nama_produk)).setText(item.getProductName());
        ((TextView) view.findViewById(R.id.tanggal)).setText(item.getDate());
        ((TextView) view.findViewById(R.id.kode_produk)).setText(item.getProductCode());
        ((TextView) view.findViewById(R.id.sn)).setText(item.getSerialNumber());
        ((TextView) view.findViewById(R.id.pesan)).setText(item.getMessage());
        return view;
    }
}
