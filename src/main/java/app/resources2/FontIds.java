package app.resources2;


// Font resource ids.
public abstract class FontIds {

    public static int childFont = com.jalravo.R.font.child_font;
}
