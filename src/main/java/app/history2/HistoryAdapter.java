/*
 * Binds a list of ProductItem records to rows of one layout, for both list rows and spinner
 * drop-down rows. The constructor gives the same list to ArrayAdapter and keeps it in items, so
 * getView reads rows from the list the superclass counts. getView inflates a row once and caches
 * its child views in a HistoryViewHolder stored as the row's tag. On every call it sets text and
 * visibility from the item's fields, then from the user session's online mode.
 */
package app.history2;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.ProductItem;
import com.jalravo.utils.UserSessionHelper;

import java.util.ArrayList;
import java.util.List;

import app.resources2.ColorIds;
import app.resources2.LayoutIds;
import app.resources2.ResourceIds;

public class HistoryAdapter extends ArrayAdapter {
    private Activity activity;
    public List<ProductItem> items;
    LayoutInflater inflater;
    public HistoryAdapter(FragmentActivity context, ArrayList<ProductItem> listData) {
        super(context, LayoutIds.history_item, listData);

        activity = context;
        // Only the caller's list reference is stored, not a copy, so changes made to listData are
        // what items.get(position) later reads.
        items = listData;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    /**
     * Caches one row's child views so that a recycled row skips the findViewById lookups.
     */
    static class HistoryViewHolder {

        TextView numberText;
        TextView nameText;
        TextView noteText;
        TextView amountText;
        TextView dateText;
        ImageView iconImage;
        TextView statusText;
        TextView titleText;
        TextView subtitleText;
        TextView labelText;
        RelativeLayout highlightLayout;
        TextView detailText;
    }

    /**
     * Drop-down rows reuse the same layout and binding as normal rows.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);

    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        HistoryViewHolder holder;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // views are looked up once. Otherwise the cached holder is read back from the tag.
        if (view == null) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent, the root element's layout_ attributes are not applied when
            // inflating.
            view = inflater.inflate(LayoutIds.history_item, null);
            holder = new HistoryViewHolder();

            holder.numberText = (TextView) view.findViewById(ResourceIds.text_number);
            holder.nameText = (TextView) view.findViewById(ResourceIds.text_name);
            holder.noteText = (TextView) view.findViewById(ResourceIds.text_note);
            holder.amountText = (TextView) view.findViewById(ResourceIds.text_amount);
            holder.dateText = (TextView) view.findViewById(ResourceIds.text_date);
            holder.iconImage = (ImageView) view.findViewById(ResourceIds.image_icon);
            holder.statusText = (TextView) view.findViewById(ResourceIds.text_status);

            holder.titleText = (TextView) view.findViewById(ResourceIds.text_title);
            holder.subtitleText = (TextView) view.findViewById(ResourceIds.text_subtitle);
            holder.labelText = (TextView) view.findViewById(ResourceIds.text_label);
            holder.highlightLayout = (RelativeLayout) view.findViewById(ResourceIds.layout_highlight);
            holder.detailText = (TextView) view.findViewById(ResourceIds.text_detail);

            // The holder tag is what the else branch casts back. Each child view is also stored
            // under its own ID key.
            view.setTag(holder);
            view.setTag(ResourceIds.text_number, holder.numberText);
            view.setTag(ResourceIds.text_name, holder.nameText);
            view.setTag(ResourceIds.text_note, holder.noteText);
            view.setTag(ResourceIds.text_amount, holder.amountText);
            view.setTag(ResourceIds.text_date, holder.dateText);
            view.setTag(ResourceIds.image_icon, holder.iconImage);
            view.setTag(ResourceIds.text_status, holder.statusText);

            view.setTag(ResourceIds.text_title, holder.titleText);
            view.setTag(ResourceIds.text_subtitle, holder.subtitleText);
            view.setTag(ResourceIds.text_label, holder.labelText);
            view.setTag(ResourceIds.layout_highlight, holder.highlightLayout);
            view.setTag(ResourceIds.text_detail, holder.detailText);

        }
        else
            holder = (HistoryViewHolder) view.getTag();

        // Values set below replace what a recycled row showed for its previous item.
        ProductItem item = items.get(position);

        holder.titleText.setText(item.getKategori());
        // The highlight layout shows only when image equals the text Pilih Produk, ignoring case.
        if (item.getImage() != null && item.getImage().equalsIgnoreCase("Pilih Produk")) {
            holder.highlightLayout.setVisibility(View.VISIBLE);
        } else {
            holder.highlightLayout.setVisibility(View.GONE);
        }
        if (item.getKodeProduk() != null) {
            holder.labelText.setText(item.getKodeProduk());
        } else {
            holder.labelText.setText("");
        }
        holder.detailText.setText(item.getStatus());
        holder.nameText.setText(item.getKodeCek());
        // The note shows the nominal with the status appended after it. When status is null only
        // the nominal remains.
        holder.noteText.setText(item.getNominal());
        if(item.getStatus()!= null) {
            SpannableString spannableString2 = new SpannableString(item.getStatus());
            ForegroundColorSpan blueForegroundColorSpan = new ForegroundColorSpan(activity.getResources().getColor(ColorIds.status_text));
            // The span covers the whole status string, from 0 to its length, and is applied before
            // appending, so the nominal part keeps its default color.
            spannableString2.setSpan(blueForegroundColorSpan, 0, spannableString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.noteText.append(spannableString2);
        }
        // The amount shows only for a real price: null, the text "null" and "0" all hide it. With
        // harga "15000" and poin "5" it shows the formatted price. With poin "0" it stays visible
        // but keeps its old text unless the next block sets one.
        if(item.getHarga()!= null && !item.getHarga().equalsIgnoreCase("null")
                && !item.getHarga().equalsIgnoreCase("0")){
            holder.amountText.setVisibility(View.VISIBLE);
            if(!"0".equalsIgnoreCase(item.getPoin())){
                holder.amountText.setText(CurrencyFormatter.formatRupiah(item.getHarga()));
            }
        } else {
            holder.amountText.setVisibility(View.GONE);
        }
        // When image is non-null, this replaces the amount text: "PPOBBYR" shows the commission
        // through valueOrEmpty, and any other value shows the formatted price. It runs even if the
        // amount was hidden above.
        if(item.getImage() != null){
            if(item.getImage().equalsIgnoreCase("PPOBBYR")){

                holder.amountText.setText(CurrencyFormatter.valueOrEmpty(item.getKomisi()));
            } else {
                holder.amountText.setText(CurrencyFormatter.formatRupiah(item.getHarga()));
            }
        }
        if(item.getNominal() == null){
            holder.noteText.setVisibility(View.INVISIBLE);
        } else {
            holder.noteText.setVisibility(View.VISIBLE);
        }
        if (item.getKeyboard() != null) {
            holder.subtitleText.setText(item.getKeyboard());
        } else {
            holder.subtitleText.setText("");
        }
        holder.numberText.setText(item.getKodeTransaksi());
        holder.statusText.setText(item.getImage());
        // Image text containing pilih or tidak, in any case, hides date and amount and makes the
        // note invisible while it keeps its space.
        if (item.getImage() != null && (item.getImage().toLowerCase().contains("pilih")
                || item.getImage().toLowerCase().contains("tidak"))) {
            holder.dateText.setVisibility(View.GONE);
            holder.amountText.setVisibility(View.GONE);
            holder.noteText.setVisibility(View.INVISIBLE);
            if (item.getNominal() != null && item.getPoin() != null && !item.getPoin().equalsIgnoreCase("null")) {

            } else
                holder.dateText.setVisibility(View.GONE);
        }
        // The date view shows points only when nominal is set and poin is neither null, "null" nor
        // "0". For example, poin "20" shows the valueIfNonZero result.
        if (item.getNominal() != null && item.getPoin() != null && !item.getPoin().equalsIgnoreCase("null") && !item.getPoin().equalsIgnoreCase("0")) {
            holder.dateText.setVisibility(View.VISIBLE);
            if(!item.getPoin().equalsIgnoreCase("0")){
                holder.dateText.setText(CurrencyFormatter.valueIfNonZero(item.getPoin()));
            }
        } else {
            holder.dateText.setVisibility(View.GONE);
        }

        // This block runs last and always sets date visibility, so it decides whether the date
        // view shows; the steps above only leave its text. With mode null or "online", the date is
        // visible when rewards are on and poin is non-null. Mode "online2" uses the same test, and
        // any other mode is invisible.
        UserSessionHelper userSession2 = new UserSessionHelper(activity);
        String onlineMode = userSession2.getOnlineMode();

        if (onlineMode != null && !onlineMode.equalsIgnoreCase("online")){
            if(onlineMode.equalsIgnoreCase("online2") && userSession2.isTampilReward() && item.getPoin() != null){
                holder.dateText.setVisibility(View.VISIBLE);
            } else {
                holder.dateText.setVisibility(View.INVISIBLE);
            }
        } else {
            if(userSession2.isTampilReward() && item.getPoin() != null){
                holder.dateText.setVisibility(View.VISIBLE);
            } else {
                holder.dateText.setVisibility(View.INVISIBLE);
            }
        }

        return view;
    }
}
