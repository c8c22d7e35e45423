package resources;


// Style and theme resource ids.
public abstract class StyleRes {

    public static int bottomSheetTheme = com.jalravo.R.style.bottomSheetTheme;
    public static int dialogTheme = com.jalravo.R.style.dialogTheme;
}
