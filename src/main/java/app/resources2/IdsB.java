/*
 * Only contactMenu is a layout id; the other three read R.menu and are menu resources.
 */
package app.resources2;


// Layout resource ids.
public abstract class IdsB {

    public static int contactMenu = com.jalravo.R.layout.contact_menu;
    public static int menu_favorite = com.jalravo.R.menu.menu_favorite;
    public static int menu_help = com.jalravo.R.menu.menu_help;
    public static int menu_search = com.jalravo.R.menu.menu_search;
}
