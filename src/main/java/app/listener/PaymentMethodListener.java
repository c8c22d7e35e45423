package app.listener;

/**
 * Receives the payment method picked in PaymentMethodSheet, as the JSON text of the chosen item.
 */
public interface PaymentMethodListener {
    void onMethodSelected(String method);
}
