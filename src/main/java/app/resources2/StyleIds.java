/*
 * Keeps style resource ids as non-final public static ints: eleven literal fields with rising
 * values, then names copied from com.jalravo.R.style at class initialization.
 */
package app.resources2;


// Style resource ids.
public abstract class StyleIds {

    public static int a = 2131951618;
    public static int b = 2131951619;
    public static int c = 2131951620;
    public static int d = 2131951621;
    public static int e = 2131951622;
    public static int f = 2131951623;
    public static int g = 2131951631;
    public static int h = 2131951632;
    /**
     * The run jumps here: i is 2131951867, 235 above h at 2131951632.
     */
    public static int i = 2131951867;
    public static int j = 2131952404;
    public static int k = 2131952419;

    // Names the code reads, aliases of R.
    public static int AlertDialogTheme = com.jalravo.R.style.AlertDialogTheme;
    /**
     * BottomSheetTheme, bottomSheetTheme and bottom_sheet_theme copy three separate R fields, so
     * the spelling decides which style id is read.
     */
    public static int BottomSheetTheme = com.jalravo.R.style.BottomSheetTheme;
    public static int bottomSheetTheme = com.jalravo.R.style.bottomSheetTheme;
    public static int bottom_sheet_theme = com.jalravo.R.style.bottom_sheet_theme;
    public static int confirmDialog = com.jalravo.R.style.confirmDialog;
    /**
     * Styles declares dialogTheme and dialog_theme copying these same two R fields, so the
     * matching fields of both classes start equal.
     */
    public static int dialogTheme = com.jalravo.R.style.dialogTheme;
    public static int dialog_style = com.jalravo.R.style.dialog_style;
    public static int dialog_theme = com.jalravo.R.style.dialog_theme;
    public static int finish_dialog_theme = com.jalravo.R.style.finish_dialog_theme;
    public static int info_dialog_theme = com.jalravo.R.style.info_dialog_theme;
    public static int message_dialog_theme = com.jalravo.R.style.message_dialog_theme;
    public static int reportDialog = com.jalravo.R.style.reportDialog;
    public static int voucherDialogTheme = com.jalravo.R.style.voucherDialogTheme;
}
