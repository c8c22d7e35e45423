package resources;


// Menu resource ids.
public abstract class Menus {

    public static int menu_pencarian = com.jalravo.R.menu.menu_pencarian;
}
