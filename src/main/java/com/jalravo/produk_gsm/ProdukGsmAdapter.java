/*
 * Renders ProductItem rows into the product item layout for an ArrayAdapter-backed list or
 * drop-down. getView reuses recycled rows through a ViewHolder and fills each text view from the
 * item. It then sets visibility in a fixed order of checks, where later checks overwrite earlier
 * ones. On every call it reads the session's online mode and reward flag to decide, last of all,
 * whether points are shown. The list passed in is the one counted and read, so changes to it
 * appear after notifyDataSetChanged.
 */
package com.jalravo.produk_gsm;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalravo.utils.ProductItem;
import com.jalravo.utils.UserSessionHelper;

import java.util.ArrayList;
import java.util.List;

import app.resources2.ColorIds;
import resources.LayoutIds;
import app.resources2.ResourceIds;

/**
 * The list is raw, so every element must be a ProductItem or the cast in getView fails.
 */
public class ProdukGsmAdapter extends ArrayAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    List items;

    public ProdukGsmAdapter(aksiGSM produkActivity, int listProdukItembinding,
                            ArrayList list) {
        super(produkActivity, LayoutIds.produkGsmItem, list);
        this.activity = produkActivity;
        this.items = list;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {

        // A null list is reported as zero rows instead of throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {

            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(LayoutIds.produkGsmItem, null);

            holder = new ViewHolder();
            // The view lookups run only when a new row is inflated; recycled rows take the stored
            // holder instead.
            holder.codeText = (TextView) convertView.findViewById(ResourceIds.kodeTransaksiText);
            holder.nominalText = (TextView) convertView.findViewById(ResourceIds.nominalText);
            holder.hargaText = (TextView) convertView.findViewById(ResourceIds.hargaText);
            holder.poinText = (TextView) convertView.findViewById(ResourceIds.poinText);
            holder.iconImage = (ImageView) convertView.findViewById(ResourceIds.produkImage);
            holder.operatorText = (TextView) convertView.findViewById(ResourceIds.operatorText);
            holder.namaText = (TextView) convertView.findViewById(ResourceIds.namaText);
            holder.statusText = (TextView) convertView.findViewById(ResourceIds.statusText);
            holder.detailText = (TextView) convertView.findViewById(ResourceIds.kodeTransaksi2Text);

            convertView.setTag(holder);

            // setTag with a key requires an application resource id as the key; the views are also
            // stored under their own ids.
            convertView.setTag(ResourceIds.kodeTransaksiText, holder.codeText);
            convertView.setTag(ResourceIds.nominalText, holder.nominalText);
            convertView.setTag(ResourceIds.hargaText, holder.hargaText);
            convertView.setTag(ResourceIds.poinText, holder.poinText);
            convertView.setTag(ResourceIds.produkImage, holder.iconImage);
            convertView.setTag(ResourceIds.operatorText, holder.operatorText);
            convertView.setTag(ResourceIds.namaText, holder.namaText);
            convertView.setTag(ResourceIds.statusText, holder.statusText);
            convertView.setTag(ResourceIds.kodeTransaksi2Text, holder.detailText);

        } else {
            // A recycled row still holds the ViewHolder set as its plain tag when it was inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        ProductItem item;

        item = (ProductItem) items.get(position);

        String nama = item.getNominal();
        // setText replaces any status appended on an earlier bind of a recycled view, so statuses
        // do not pile up.
        holder.nominalText.setText(nama);

        // A price counts as missing when it is null or the literal string "null" in any case.
        if (item.getHarga() != null && !item.getHarga().equalsIgnoreCase("null")) {
            holder.hargaText.setVisibility(View.VISIBLE);
            item.getPoin().equalsIgnoreCase("0");
        } else {
            holder.hargaText.setVisibility(View.GONE);
        }

        holder.namaText.setText(item.getNama());
        holder.hargaText.setText(item.getHarga());

        holder.statusText.setText(item.getStatus());

        if (item.getPoin() != null && !item.getPoin().equalsIgnoreCase("null")) {
            holder.poinText.setVisibility(View.VISIBLE);
            // For a point value of "0" the text is left unchanged.
            if (!item.getPoin().equalsIgnoreCase("0")) {
                holder.poinText.setText(item.getPoin());
            }
        } else {
            holder.poinText.setVisibility(View.GONE);
        }

        // getImage() is called with no null check, so each item needs a non-null image string. The
        // nominal is shown only when the image string does not contain "rp" in any case.
        if (item.getNominal() != null && !item.getImage().toLowerCase().contains("rp")) {
            holder.nominalText.setVisibility(View.VISIBLE);
        } else {
            holder.nominalText.setVisibility(View.INVISIBLE);
        }

        if (item.getStatus() != null) {
            SpannableString statusText = new SpannableString(item.getStatus());
            // The status is appended after the nominal in the status colour. For example, nominal
            // "10.000" with status "Aktif" reads "10.000Aktif", with only "Aktif" coloured.
            statusText.setSpan(new ForegroundColorSpan(activity.getResources().getColor(ColorIds.statusColor)), 0, statusText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.nominalText.append(statusText);
        }

        holder.codeText.setText(item.getKodeTransaksi());
        holder.detailText.setText(item.getKodeTransaksi2());
        holder.operatorText.setText(item.getOperator());
        // The operator text is always set but always hidden.
        holder.operatorText.setVisibility(View.GONE);

        // Rows whose image string contains "pilih" or "tidak" hide their price, nominal and
        // points. The mode block below can still make the points visible again.
        if (item.getImage().toLowerCase().contains("pilih") || item.getImage().toLowerCase().contains("tidak")) {
            holder.poinText.setVisibility(View.GONE);
            holder.hargaText.setVisibility(View.GONE);
            holder.nominalText.setVisibility(View.GONE);
            if (item.getPoin() != null && !item.getPoin().equalsIgnoreCase("null")) {
            } else {
                holder.poinText.setVisibility(View.GONE);
            }
        }

        // This runs last, so it decides poinText visibility. A null, "online" or "online2" mode
        // follows isTampilReward(); any other mode hides it.
        UserSessionHelper sessionHelper = new UserSessionHelper(activity);
        String mode = sessionHelper.getOnlineMode();
        if (mode == null || mode.equalsIgnoreCase("online")) {
            if (sessionHelper.isTampilReward()) {
                holder.poinText.setVisibility(View.VISIBLE);
            }else {
                holder.poinText.setVisibility(View.INVISIBLE);
            }
        } else if (mode.equalsIgnoreCase("online2")) {
            if (sessionHelper.isTampilReward()) {
                holder.poinText.setVisibility(View.VISIBLE);
            }else {
                holder.poinText.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.poinText.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows use the same layout and binding as the closed view.
        return getView(position, convertView, parent);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Caches one row's views so that recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        TextView codeText;
        TextView nominalText;
        TextView hargaText;
        TextView poinText;
        TextView operatorText;
        TextView namaText;
        ImageView iconImage;

        TextView statusText;
        TextView detailText;
    }
}
