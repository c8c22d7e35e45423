/*
 * Mirrors two R.menu ids as static int fields for other packages.
 */
package app.resources2;


// Menu resource ids.
public abstract class MenuRes {

    public static int contactMenu = com.jalravo.R.menu.contact_menu;
    public static int menu_mutasi = com.jalravo.R.menu.menu_mutasi;
}
