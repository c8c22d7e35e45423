/*
 * Exposes two color resource ids from R as static int fields.
 */
package res;


// Color resource ids.
public abstract class Colors {

    public static int voucher_invalid = com.jalravo.R.color.voucher_invalid;
    public static int voucher_valid = com.jalravo.R.color.voucher_valid;
}
