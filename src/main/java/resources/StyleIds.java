/*
 * Copies style and theme ids from R into static ints, with each field named as its style is.
 */
package resources;


// Style and theme resource ids.
public abstract class StyleIds {

    public static int alertDialogTheme = com.jalravo.R.style.alertDialogTheme;
    /**
     * bottom_sheet_theme and dialog_style also appear in res.StyleIds and res.Styles; dialog_theme
     * differs from StyleRes.dialogTheme, which reads another R field.
     */
    public static int bottom_sheet_theme = com.jalravo.R.style.bottom_sheet_theme;
    public static int detailDialog = com.jalravo.R.style.detailDialog;
    public static int dialog_style = com.jalravo.R.style.dialog_style;
    public static int dialog_theme = com.jalravo.R.style.dialog_theme;
    public static int reportDialog = com.jalravo.R.style.reportDialog;
    public static int themeKtp = com.jalravo.R.style.themeKtp;
    public static int themePln = com.jalravo.R.style.themePln;
    public static int themeTrx = com.jalravo.R.style.themeTrx;
    public static int voucherDialog = com.jalravo.R.style.voucherDialog;
}
