/*
 * Binds a list of DetailNorlaTec_2021 package rows into RecyclerView cards and sends user actions
 * back to the PaketListFragment that created the adapter. onCreateViewHolder inflates the item
 * layout and onBindViewHolder hands each holder to bindItem. bindItem fills the texts, tints four
 * icons from the row's color and installs the click handlers. A long press on a row without an
 * id_paket vibrates, asks the fragment for a snackbar and broadcasts the row locally for the
 * favorites list. A tap shows the product issue dialog for a flagged row, or otherwise asks the
 * fragment to show the package detail.
 */
package app.norlatec.filter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PaketListFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.dialog.ProductIssueDialog;
import app.resources2.LayoutIds;
import app.resources2.ResourceIds;

import com.jalravo.produk_norlaTec.data.DetailNorlaTec_2021;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.UserSessionHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows DetailNorlaTec_2021 rows. A long press adds a package with no id_paket to favorites by
 * broadcast. A tap either opens the product issue dialog or passes the package to the fragment.
 */
public class NorlaTecAdapter extends RecyclerView.Adapter {

    Context context;
    PaketListFragment listener;
    String group;
    /**
     * Only indexes 1 and 2 are read, so the list needs at least three entries. Index 1 becomes the
     * broadcast's "menu" extra, and index 2 becomes both the "aksi" extra and the last argument of
     * showPaketDetail.
     */
    ArrayList menuArgs;
    /**
     * The constructor keeps the caller's list object itself. setItems swaps in a new copy, so
     * changes made later to the list passed to setItems do not reach the adapter.
     */
    private List items = new ArrayList();

    public NorlaTecAdapter(PaketListFragment fragment, Context context, List items, String group, ArrayList menuArgs) {
        this.items = items;
        this.context = context;
        this.listener = fragment;
        this.group = group;
        this.menuArgs = menuArgs;
    }

    public void bindItem(NorlaTecViewHolder holder, int position) {
        final DetailNorlaTec_2021 norlaTec = (DetailNorlaTec_2021) items.get(position);

        holder.titleView.setText(norlaTec.getTitle());
        holder.subtitleView.setText(norlaTec.getSubTitle());

        // Each branch sets visibility explicitly because holders are recycled. A holder that hid
        // the price for one row would otherwise keep it hidden for the next row bound into it.
        // Rows with getIsCheckHarga true show no price, but their price note and code are still
        // filled.
        if (norlaTec.getIsCheckHarga()) {
            holder.priceView.setVisibility(View.GONE);
        } else {
            String price = CurrencyFormatter.formatRupiah(norlaTec.getHarga());
            holder.priceView.setText(price);
            holder.priceView.setVisibility(View.VISIBLE);
        }

        holder.priceNoteView.setText(norlaTec.getKetHarga());
        holder.codeView.setText(norlaTec.getKode());

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
        // getColor must hold a color string such as "#RRGGBB". The same color goes to four icons
        // at alphas 0.1, 0.5 and 0.5, and iconTint keeps its current alpha.
        holder.iconFaint.setColorFilter(Color.parseColor(norlaTec.getColor()));
        holder.iconFaint.setAlpha((float) 0.1);

        holder.iconHalf.setColorFilter(Color.parseColor(norlaTec.getColor()));
        holder.iconHalf.setAlpha((float) 0.5);

        holder.iconHalfAlt.setColorFilter(Color.parseColor(norlaTec.getColor()));
        holder.iconHalfAlt.setAlpha((float) 0.5);

        holder.iconTint.setColorFilter(Color.parseColor(norlaTec.getColor()));

        if (!norlaTec.is_discount()) {
            holder.discountView.setVisibility(View.GONE);
        } else {
            holder.discountView.setText(norlaTec.getHargaDiscount());
            holder.discountView.setVisibility(View.VISIBLE);
        }

        // A new session helper is built on every bind; it is only used to read isTampilReward for
        // the points view.
        UserSessionHelper session = new UserSessionHelper(context);

        if (norlaTec.isFavorit()) {
            holder.favoriteIcon.setVisibility(View.VISIBLE);
        } else {
            holder.favoriteIcon.setVisibility(View.GONE);
        }

        if (session.isTampilReward()) {
            // Points are shown only when reward display is on and poin is not "0". getPoin must
            // not be null here. For poin "25", the text passed to valueIfNonZero is "25 poin".
            if (norlaTec.getPoin().equalsIgnoreCase("0")) {
                holder.pointsView.setVisibility(View.GONE);
            } else {
                holder.pointsView.setVisibility(View.VISIBLE);
                holder.pointsView.setText(CurrencyFormatter.valueIfNonZero(norlaTec.getPoin() + " poin"));
            }
        } else {
            holder.pointsView.setVisibility(View.GONE);
        }

        // Each bind installs new listeners that capture this position's row, replacing those left
        // on a recycled holder by an earlier row.
        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Rows that already have an id_paket do nothing on long press. Returning true in
                // every case consumes the long press, so the tap handler below does not also fire.
                if (norlaTec.getId_paket() == null || norlaTec.getId_paket().equalsIgnoreCase("")) {
                    /* Get the vibrator service. */
                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

                    // VibrationEffect exists from API 26. Older devices use the plain vibrate call
                    // with the same 200 ms duration.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Vibrate for 200 milliseconds
                        vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        vibrator.vibrate(200);
                    }

                    listener.showFavoriteSnackbar(norlaTec);

                    // The broadcast carries a one-element list holding this row under
                    // "add_favorit", plus the menu and aksi values taken from menuArgs.
                    Intent intent = new Intent(AppConstants.Refresh_paket_data_favorit);
                    ArrayList list = new ArrayList();
                    list.add(norlaTec);
                    intent.putExtra("add_favorit", list);

                    intent.putExtra("menu", (String) menuArgs.get(1));
                    intent.putExtra("aksi", (String) menuArgs.get(2));

                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
                return true;
            }
        });

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The issue flag is compared as the string "true", so a null getGangguan would
                // throw here. The issue dialog cannot be dismissed by back or an outside tap.
                if (norlaTec.getGangguan().equalsIgnoreCase("true")) {
                    ProductIssueDialog productIssueDialog = new ProductIssueDialog(listener.getActivity(), "rd", "adapter_paket_data", false);
                    productIssueDialog.setCancelable(false);
                    productIssueDialog.show(listener.getActivity().getSupportFragmentManager(), "ActionBottomDialog");
                } else {
                    listener.showPaketDetail(norlaTec, group, (String) menuArgs.get(2));
                }
            }
        });
    }

    @Override
    public NorlaTecViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.paketItemLayout, parent, false);
        return new NorlaTecViewHolder(view);
    }

    /**
     * The incoming list is copied, and then the whole list is redrawn.
     */
    public void setItems(ArrayList items) {
        this.items = new ArrayList();
        this.items.addAll(items);

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates NorlaTecViewHolder.
        bindItem((NorlaTecViewHolder) holder, position);
    }

    /**
     * Looks up each child view once per inflated item so that bindItem does no findViewById work
     * on scroll.
     */
    static class NorlaTecViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView titleView;
        TextView codeView;
        TextView subtitleView;
        TextView discountView;
        TextView priceView;
        TextView priceNoteView;
        ImageView iconTint;
        ImageView iconFaint;
        ImageView iconHalf;
        ImageView iconHalfAlt;
        TextView pointsView;
        ImageView favoriteIcon;

        RelativeLayout itemLayout;

        NorlaTecViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(ResourceIds.titleView);
            codeView = (TextView) itemView.findViewById(ResourceIds.codeView);
            subtitleView = (TextView) itemView.findViewById(ResourceIds.subtitleView);
            discountView = (TextView) itemView.findViewById(ResourceIds.discountView);
            priceView = (TextView) itemView.findViewById(ResourceIds.priceView);
            priceNoteView = (TextView) itemView.findViewById(ResourceIds.priceNoteView);
            iconTint = (ImageView) itemView.findViewById(ResourceIds.iconTint);
            iconFaint = (ImageView) itemView.findViewById(ResourceIds.iconFaint);
            iconHalf = (ImageView) itemView.findViewById(ResourceIds.iconHalf);
            iconHalfAlt = (ImageView) itemView.findViewById(ResourceIds.iconHalfAlt);
            pointsView = (TextView) itemView.findViewById(ResourceIds.pointsView);
            favoriteIcon = (ImageView) itemView.findViewById(ResourceIds.favoriteIcon);
            itemLayout = (RelativeLayout) itemView.findViewById(ResourceIds.itemLayout);
            cardView = (CardView) itemView.findViewById(ResourceIds.cardView);
        }
    }
}
