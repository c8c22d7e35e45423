/*
 * Copies drawable resource ids from R into static int fields; the class is abstract and has only
 * static members, so code reads the fields by class name.
 */
package res;


// Drawable resource ids.
public abstract class Drawables {

    public static int button_disabled = com.jalravo.R.drawable.button_disabled;
    public static int button_enabled = com.jalravo.R.drawable.button_enabled;
    /**
     * The seven logo_ fields, logo_axis through logo_xl, each copy the drawable of the same name.
     */
    public static int logo_axis = com.jalravo.R.drawable.logo_axis;
    public static int logo_byu = com.jalravo.R.drawable.logo_byu;
    public static int logo_indosat = com.jalravo.R.drawable.logo_indosat;
    public static int logo_smartfren = com.jalravo.R.drawable.logo_smartfren;
    public static int logo_telkomsel = com.jalravo.R.drawable.logo_telkomsel;
    public static int logo_tri = com.jalravo.R.drawable.logo_tri;
    public static int logo_xl = com.jalravo.R.drawable.logo_xl;
    public static int voucher_invalid_bg = com.jalravo.R.drawable.voucher_invalid_bg;
    public static int voucher_valid_bg = com.jalravo.R.drawable.voucher_valid_bg;
}
