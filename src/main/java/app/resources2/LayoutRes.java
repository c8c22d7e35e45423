/*
 * Holds layout ids from R in non-final static fields; most names follow the layout file, and three
 * are camel-case forms of it.
 */
package app.resources2;


// Layout resource ids.
public abstract class LayoutRes {

    public static int action_bar_custom = com.jalravo.R.layout.action_bar_custom;
    public static int activityMenuAutocomplete = com.jalravo.R.layout.activity_menu_autocomplete;
    public static int activity_kunci_app = com.jalravo.R.layout.activity_kunci_app;
    public static int activity_mutasi = com.jalravo.R.layout.activity_mutasi;
    public static int bottom_sheet_payment_method = com.jalravo.R.layout.bottom_sheet_payment_method;
    /**
     * Reads the same R.layout.dialog_voucher as IdsA.dialogVoucher and IdsA.dialog_voucher.
     */
    public static int dialogVoucher = com.jalravo.R.layout.dialog_voucher;
    public static int fragment_booking_history = com.jalravo.R.layout.fragment_booking_history;
    public static int item_booking_history = com.jalravo.R.layout.item_booking_history;
    public static int item_payment_category = com.jalravo.R.layout.item_payment_category;
    public static int item_payment_method = com.jalravo.R.layout.item_payment_method;
    /**
     * product_item is a different layout from the item_product that Layouts.item_product reads.
     */
    public static int productItem = com.jalravo.R.layout.product_item;
    public static int spinner_item = com.jalravo.R.layout.spinner_item;
}
