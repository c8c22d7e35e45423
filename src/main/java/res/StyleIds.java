package res;


// Style and theme resource ids.
public abstract class StyleIds {

    public static int bottom_sheet_theme = com.jalravo.R.style.bottom_sheet_theme;
}
