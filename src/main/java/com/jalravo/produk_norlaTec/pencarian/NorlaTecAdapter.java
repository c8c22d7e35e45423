/*
 * Shows search results in a RecyclerView, one row per DetailNorlaTec_2021_pencarian, and hands
 * taps back to the owning Pencarian_paket_data activity. At first, items is the activity's own
 * allItems list, so rows parsed into it appear after notifyDataSetChanged. updateItems swaps in a
 * fresh copy, and after that, changes to allItems show only on the next updateItems. Each bind
 * sets the texts, tints the images from the item's colour, chooses which of price, discount,
 * points and favourite icon are visible, and sets the tap handler.
 */
package com.jalravo.produk_norlaTec.pencarian;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.UserSessionHelper;

import app.dialog.ProductIssueDialog;

import java.util.ArrayList;
import java.util.List;

import resources.Ids;
import resources.Layouts;

public class NorlaTecAdapter extends RecyclerView.Adapter {
    /**
     * Raw list; bindView casts each element it reads to DetailNorlaTec_2021_pencarian.
     */
    private List items;
    Context context;
    Pencarian_paket_data parentActivity;
    /**
     * Not used for display; both values are passed unchanged to showDetailDialog on each tap.
     */
    String groupMenu,action;

    public NorlaTecAdapter(Pencarian_paket_data activity, Context context, List movies,String groupMenu,String action) {
        this.items = movies;
        this.context = context;
        this.parentActivity = activity;
        this.groupMenu = groupMenu;
        this.action = action;

    }

    @Override
    public NorlaTecViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(Layouts.item_pencarian_paket_data, parent, false);
        return new NorlaTecViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NorlaTecViewHolder viewHolder = (NorlaTecViewHolder) holder;
        bindView(viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Rows are recycled, so each optional view gets its visibility set in both branches. Otherwise
     * a view shown for an earlier item would stay visible on this one.
     */
    public void bindView(NorlaTecViewHolder viewHolder, int pos) {
        // Every element must be a DetailNorlaTec_2021_pencarian, or this cast throws.
        DetailNorlaTec_2021_pencarian item = (DetailNorlaTec_2021_pencarian) items.get(pos);
        viewHolder.titleText.setText(item.getTitle());
        viewHolder.subtitleText.setText(item.getSub_title());
        if (item.getIsCheckHarga()){
            viewHolder.priceText.setVisibility(View.GONE);
        }else {
            viewHolder.priceText.setVisibility(View.VISIBLE);
            // Formatting runs only when the price is shown.
            String rupiah = CurrencyFormatter.formatRupiah(item.getHarga());
            viewHolder.priceText.setText(rupiah);
        }
        viewHolder.priceNoteText.setText(item.getKet_harga());
        viewHolder.productCode.setText(item.getKode());
        // Color.parseColor throws on a string it cannot parse, which stops the bind. The same
        // colour is parsed once for each tinted image.
        viewHolder.decor1Image.setColorFilter(Color.parseColor(item.getColor()));
        // The first decor image is drawn at 10% opacity and the others at 50%.
        viewHolder.decor1Image.setAlpha(.10f);
        viewHolder.decor2Image.setColorFilter(Color.parseColor(item.getColor()));
        viewHolder.decor2Image.setAlpha(.5f);
        viewHolder.decor3Image.setColorFilter(Color.parseColor(item.getColor()));
        viewHolder.decor3Image.setAlpha(.5f);

        viewHolder.iconImage.setColorFilter(Color.parseColor(item.getColor()));
        viewHolder.decor3Image.setAlpha(.5f);

        if (item.isIs_discount()) {

            viewHolder.discountPriceText.setText(item.getHarga_discount());
            viewHolder.discountPriceText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.discountPriceText.setVisibility(View.GONE);
        }

        // The mode is read on every bind, so a change in the session's mode shows on rows bound
        // afterwards.
        UserSessionHelper userSessionHelper = new UserSessionHelper(context);
        String onlineMode = userSessionHelper.getOnlineMode();
        String poin = item.getPoin()+" poin";


        // Points show only when the mode is null, "online" or "online2" (in any case), reward
        // display is on, and poin is not "0". Any other mode hides them. For example, mode
        // "ONLINE2" with reward on and poin "150" gives a visible "150 poin". In the branches that
        // can show points, getPoin() must not be null.
        if (onlineMode != null && !onlineMode.equalsIgnoreCase("online")) {
            if (onlineMode.equalsIgnoreCase("online2")) {
                if (userSessionHelper.isTampilReward() && !item.getPoin().equalsIgnoreCase("0")) {
                    viewHolder.pointsText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.pointsText.setVisibility(View.GONE);
                }
            } else {
                viewHolder.pointsText.setVisibility(View.GONE);
            }
        } else {
            if (userSessionHelper.isTampilReward() && !item.getPoin().equalsIgnoreCase("0")) {
                viewHolder.pointsText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.pointsText.setVisibility(View.GONE);
            }
        }

        viewHolder.pointsText.setText(poin);

        // is_favorit was set after parsing, so no database lookup is needed here.
        if (item.isIs_favorit()) {
            viewHolder.imageFav.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imageFav.setVisibility(View.GONE);
        }

        // Each bind replaces the listener, so a recycled row always opens the item it currently
        // shows.
        viewHolder.containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If gangguan equals "true" in any case, a product-issue dialog opens that cannot
                // be dismissed by cancelling. Any other value opens the detail sheet for this
                // item.
                if(item.getGangguan().equalsIgnoreCase("true")){
                    ProductIssueDialog actionBottomDialog = new ProductIssueDialog(parentActivity, "rd", "adapter_paket_data",false);
                    actionBottomDialog.setCancelable(false);
                    actionBottomDialog.show(parentActivity.getSupportFragmentManager(), "ActionBottomDialog");
                }else {
                    parentActivity.showDetailDialog(item,groupMenu,action);
                }

            }
        });


    }

    /**
     * Copies the given list, so later filtering or clearing of the caller's list does not change
     * the rows until the next call. The whole list is redrawn.
     */
    public void updateItems(ArrayList<DetailNorlaTec_2021_pencarian> list) {
        items = new ArrayList<>();
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Looks up every child view once when the row is created, so binding only has to set values.
     */
    static class NorlaTecViewHolder extends RecyclerView.ViewHolder{
        TextView productCode,titleText,subtitleText,discountPriceText,priceText,priceNoteText,pointsText;
        ImageView iconImage,decor1Image,decor2Image,decor3Image,imageFav;
        RelativeLayout containerLayout;

        NorlaTecViewHolder(View itemView) {
            super(itemView);
            productCode = (TextView) itemView.findViewById(Ids.text_kode);
            titleText = (TextView) itemView.findViewById(Ids.text_title);
            subtitleText = (TextView) itemView.findViewById(Ids.text_sub_title);
            discountPriceText = (TextView) itemView.findViewById(Ids.text_harga_discount);
            priceText = (TextView) itemView.findViewById(Ids.text_harga);
            priceNoteText = (TextView) itemView.findViewById(Ids.text_ket_harga);
            iconImage = (ImageView) itemView.findViewById(Ids.image_icon);
            decor1Image = (ImageView) itemView.findViewById(Ids.image_decor1);
            decor2Image = (ImageView) itemView.findViewById(Ids.image_decor2);
            decor3Image = (ImageView) itemView.findViewById(Ids.image_decor3);
            pointsText = (TextView) itemView.findViewById(Ids.text_poin);
            imageFav = (ImageView) itemView.findViewById(Ids.image_favorit);
            containerLayout = (RelativeLayout) itemView.findViewById(Ids.layout_container);

        }



    }
}
