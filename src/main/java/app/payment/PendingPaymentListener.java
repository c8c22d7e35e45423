/*
 * Callbacks for a pending-payment row: a tap on the whole row, or on its menu icon.
 */
package app.payment;

import android.widget.ImageView;

import payment.PaymentItem;

public interface PendingPaymentListener {
    void onMenuClick(ImageView imageView, PaymentItem paymentItem, int position);

    void onItemClick(PaymentItem paymentItem);
}
