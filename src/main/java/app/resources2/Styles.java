package app.resources2;


// Single resource id of its type.
public abstract class Styles {

    /**
     * Its value, 2132082688, lies above every StyleIds value, so the two classes don't overlap.
     */
    public static int a = 2132082688;

    // Names the code reads, aliases of R.
    public static int dialogTheme = com.jalravo.R.style.dialogTheme;
    public static int dialog_theme = com.jalravo.R.style.dialog_theme;
}
