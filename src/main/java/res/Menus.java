package res;


// Menu resource ids.
public abstract class Menus {

    public static int contact_menu = com.jalravo.R.menu.contact_menu;
}
