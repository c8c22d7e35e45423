/*
 * Copies string resource ids from R into static ints; they are ids, so the text comes from a
 * Context or Resources lookup.
 */
package res;


// String resource ids.
public abstract class StringIds {

    public static int dialog_button_label = com.jalravo.R.string.dialog_button_label;
    /**
     * The field and the resource are both spelled kesalahan_josn, so search for it as written.
     */
    public static int kesalahan_josn = com.jalravo.R.string.kesalahan_josn;
    public static int payment_method_not_selected = com.jalravo.R.string.payment_method_not_selected;
    public static int sheet_title = com.jalravo.R.string.sheet_title;
    public static int sukses = com.jalravo.R.string.sukses;
    public static int title_set_selling_price = com.jalravo.R.string.title_set_selling_price;
    public static int txt_action_error = com.jalravo.R.string.txt_action_error;
}
