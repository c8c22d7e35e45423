/*
 * Looks up a pending-payment row's child views once, in the constructor, and keeps them in final
 * fields. The adapter reads these fields through getters on each bind instead of searching the
 * view tree again. Each lookup casts to the widget type expected for that ID. If the layout has a
 * view of another type under an ID, building the holder fails with ClassCastException. If the ID
 * is missing, the field is null.
 */
package app.payment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;

import app.resources2.ResourceIds;

public final class PendingPaymentViewHolder extends RecyclerView.ViewHolder {

    private final ConstraintLayout layoutItem;
    private final ImageView arrowImage;
    private final ImageView moreMenuImage;
    private final ImageView paymentMethodImage;

    private final TextView statusText;
    private final TextView productText;
    private final TextView descriptionText;
    private final TextView priceText;

    /**
     * Placeholder shown while a status loads. The adapter hides it and shows statusText in its
     * place.
     */
    private final ShimmerFrameLayout shimmerStatus;

    public PendingPaymentViewHolder(View itemView) {

        // itemView must be passed to super first, since RecyclerView tracks the holder's position
        // and recycling through it.
        super(itemView);

        // The row's root layout, which the adapter uses as the tap target for the whole item.
        layoutItem = (ConstraintLayout) itemView.findViewById(ResourceIds.layout_item);

        arrowImage = (ImageView) itemView.findViewById(ResourceIds.img_panah);

        moreMenuImage = (ImageView) itemView.findViewById(ResourceIds.img_tridotmenu);

        paymentMethodImage = (ImageView) itemView.findViewById(ResourceIds.img_metode_pembayaran);

        statusText = (TextView) itemView.findViewById(ResourceIds.status_pembayaran);

        productText = (TextView) itemView.findViewById(ResourceIds.produk);

        descriptionText = (TextView) itemView.findViewById(ResourceIds.keterangan);

        priceText = (TextView) itemView.findViewById(ResourceIds.harga_produk);

        shimmerStatus = (ShimmerFrameLayout) itemView.findViewById(ResourceIds.shimer_status_pembayaran);
    }

    public final TextView getPriceText() {
        return priceText;
    }

    public final ImageView getPaymentMethodImage() {
        return paymentMethodImage;
    }

    /**
     * The adapter passes this icon to onMenuClick so the listener can anchor a menu to it.
     */
    public final ImageView getMoreMenuImage() {
        return moreMenuImage;
    }

    public final TextView getDescriptionText() {
        return descriptionText;
    }

    public final ConstraintLayout getLayoutItem() {
        return layoutItem;
    }

    public final TextView getProductText() {
        return productText;
    }

    public final ShimmerFrameLayout getShimmerStatus() {
        return shimmerStatus;
    }

    public final TextView getStatusText() {
        return statusText;
    }
}
