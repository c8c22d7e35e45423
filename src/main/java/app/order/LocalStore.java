package app.order;

/**
 * Puts a product's command template, the destination and the product code into an OrderHolder.
 * A null template becomes "" (MessageTemplate.isFilled then reports it as unfilled).
 */
public class LocalStore {

    public void fill(OrderHolder holder, String formatTrx, String destination, String code) {
        holder.setTemplate(formatTrx == null ? "" : formatTrx);
        holder.setDestination(destination);
        holder.setCode(code);
    }
}
