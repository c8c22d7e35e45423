package app.resources2;


// Style and theme resource ids.
public abstract class StyleRes {

    public static int bottom_sheet_theme = com.jalravo.R.style.bottom_sheet_theme;
    public static int dialogTheme = com.jalravo.R.style.dialogTheme;
}
