package resources;


// Menu resource ids.
public abstract class MenuRes {

    public static int menu_mutasi = com.jalravo.R.menu.menu_mutasi;
}
