/*
 * Shows PaymentItem records in a RecyclerView using PendingPaymentViewHolder rows.
 * onCreateViewHolder inflates each row, and onBindViewHolder casts the holder and passes it to
 * bindItem. bindItem fills the texts, loads the payment-method image with Glide scoped to
 * bottomSheet, colors the status badge from its text and sets click handlers. Clicks go to the
 * PendingPaymentListener with the item at the holder's current position.
 */
package app.payment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalravo.utils.CurrencyFormatter;

import kotlin.text.StringsKt;

import java.util.List;

import payment.PaymentItem;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds;

public final class PendingPaymentAdapter
        extends RecyclerView.Adapter {

    /**
     * The caller's list is kept by reference, so the item count and clicked items come from that
     * list as it stands at bind or click time.
     */
    private final List<PaymentItem> items;
    private final PaymentStatusSheet bottomSheet;
    private final PendingPaymentListener listener;

    public PendingPaymentAdapter(
            List<PaymentItem> data,
            PaymentStatusSheet bottomSheetPendingPayment,
            PendingPaymentListener listener
    ) {
        this.items = data;
        this.bottomSheet = bottomSheetPendingPayment;
        this.listener = listener;
    }

    @Override
    public PendingPaymentViewHolder onCreateViewHolder(
            ViewGroup parent,
            int viewType
    ) {
        // With attachToRoot false, RecyclerView adds the view itself, while parent still supplies
        // its layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.pending_payment_item, parent, false);

        return new PendingPaymentViewHolder(view);
    }

    public void bindItem(
            PendingPaymentViewHolder holder,
            int position
    ) {
        // If a field is null, String.valueOf shows it as the text "null" rather than throwing.
        holder.getStatusText().setText(
                String.valueOf(items.get(position).getStatus())
        );

        holder.getProductText().setText(
                String.valueOf(items.get(position).getProduk())
        );

        holder.getDescriptionText().setText(
                String.valueOf(items.get(position).getKeterangan())
        );

        holder.getPriceText().setText(
                CurrencyFormatter.formatRupiah(
                        String.valueOf(items.get(position)
                                .getHarga())
                )
        );

        String status =
                String.valueOf(items.get(position).getStatus());

        String imageUrl =
                String.valueOf(items.get(position)
                        .getImgMethodPembayaran());

        // The image request is scoped to bottomSheet rather than to the row's own context.
        Glide.with(bottomSheet)
                .load(imageUrl)
                .into(holder.getPaymentMethodImage());

        // Matching is by case-insensitive substring. "Sukses" gets the success background, any
        // text containing gagal or dibatalkan gets the failed one, and everything else, including
        // "null", gets pending.
        if (StringsKt.contains(status, "sukses", true)) {
            holder.getStatusText().setBackgroundResource(
                    DrawableRes.bg_status_success
            );

        } else if (
                StringsKt.contains(status, "gagal", true)
                        || StringsKt.contains(status, "dibatalkan", true)
        ) {
            holder.getStatusText().setBackgroundResource(
                    DrawableRes.bg_status_failed
            );

        } else {
            holder.getStatusText().setBackgroundResource(
                    DrawableRes.bg_status_pending
            );
        }

        // Both states hide the shimmer and show the status text.
        if (Boolean.TRUE.equals(items.get(position)
                .getShimer())) {

            holder.getShimmerStatus().setVisibility(View.GONE);
            holder.getStatusText().setVisibility(View.VISIBLE);

        } else {
            holder.getShimmerStatus().setVisibility(View.GONE);
            holder.getStatusText().setVisibility(View.VISIBLE);
        }

        // Handlers read getAdapterPosition at click time, so a click after items move still picks
        // the current item. NO_POSITION, for example during removal, is ignored.
        holder.getLayoutItem().setOnClickListener(v -> {
            int current = holder.getAdapterPosition();
            if (current == RecyclerView.NO_POSITION) return;
            listener.onItemClick(items.get(current));
        });

        holder.getMoreMenuImage().setOnClickListener(v -> {
            int current = holder.getAdapterPosition();
            if (current == RecyclerView.NO_POSITION) return;
            listener.onMenuClick(
                    holder.getMoreMenuImage(),
                    items.get(current),
                    current
            );
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(
            RecyclerView.ViewHolder holder,
            int position
    ) {
        // onCreateViewHolder only builds PendingPaymentViewHolder, which is why this cast holds.
        bindItem((PendingPaymentViewHolder) holder, position);
    }
}
