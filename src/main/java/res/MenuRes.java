package res;


// Menu resource ids.
public abstract class MenuRes {

    public static int menu_webview = com.jalravo.R.menu.menu_webview;
}
