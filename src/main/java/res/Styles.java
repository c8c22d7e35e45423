package res;


// Style and theme resource ids.
public abstract class Styles {

    public static int dialog_style = com.jalravo.R.style.dialog_style;
}
