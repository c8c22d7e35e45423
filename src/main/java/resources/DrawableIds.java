/*
 * Copies eight drawable ids from R into camelCase fields; each field name is the snake_case
 * drawable name with underscores dropped and the next letter capitalised.
 */
package resources;


// Drawable resource ids.
public abstract class DrawableIds {

    public static int actionBarBackground = com.jalravo.R.drawable.action_bar_background;
    public static int actionBarBackgroundSelected = com.jalravo.R.drawable.action_bar_background_selected;
    public static int buttonNormal = com.jalravo.R.drawable.button_normal;
    public static int buttonOutage = com.jalravo.R.drawable.button_outage;
    public static int emptySchedule = com.jalravo.R.drawable.empty_schedule;
    public static int noConnection = com.jalravo.R.drawable.no_connection;
    /**
     * These two read other drawables than res.Drawables voucher_invalid_bg and voucher_valid_bg.
     */
    public static int voucherInvalidBackground = com.jalravo.R.drawable.voucher_invalid_background;
    public static int voucherValidBackground = com.jalravo.R.drawable.voucher_valid_background;
}
