package res;


// Style and theme resource ids.
public abstract class StyleRes {

    public static int dialogTheme = com.jalravo.R.style.dialogTheme;
}
