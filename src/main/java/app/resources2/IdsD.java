/*
 * Holds style and theme ids from R, plus four one-letter fields copied from StyleIds. Despite
 * their similar names, dialogTheme and dialog_theme read different R.style entries, and so do
 * voucherDialogTheme and voucher_dialog_theme.
 */
package app.resources2;


// Style and theme resource ids.
public abstract class IdsD {

    public static int a = StyleIds.a;
    public static int b = StyleIds.b;
    public static int c = StyleIds.c;
    public static int dialogTheme = com.jalravo.R.style.dialogTheme;
    public static int dialog_theme = com.jalravo.R.style.dialog_theme;
    public static int i = StyleIds.i;
    public static int messageDialogTheme = com.jalravo.R.style.messageDialogTheme;
    public static int rename_dialog_theme = com.jalravo.R.style.rename_dialog_theme;
    public static int timer_warning = com.jalravo.R.style.timer_warning;
    public static int voucherDialogTheme = com.jalravo.R.style.voucherDialogTheme;
    public static int voucher_dialog_theme = com.jalravo.R.style.voucher_dialog_theme;
}
