/*
 * Three style ids from R; bottomSheetTheme reads the same R field as
 * resources.StyleRes.bottomSheetTheme, distinct from bottom_sheet_theme.
 */
package resources;


// Style and theme resource ids.
public abstract class Styles {

    public static int bottomSheetTheme = com.jalravo.R.style.bottomSheetTheme;
    public static int transaction_dialog = com.jalravo.R.style.transaction_dialog;
    public static int warning_dialog = com.jalravo.R.style.warning_dialog;
}
