/*
 * Copies nine menu resource ids from R into static ints; mainDeposit and openImage share their
 * names with fields of resources.LayoutIds but copy R.menu ids here, so the two must not be
 * swapped.
 */
package resources;


// Menu resource ids.
public abstract class MenuIds {

    public static int contactMenu = com.jalravo.R.menu.contact_menu;
    public static int historyMenu = com.jalravo.R.menu.history_menu;
    public static int inboxMenu = com.jalravo.R.menu.inbox_menu;
    public static int mainDeposit = com.jalravo.R.menu.main_deposit;
    public static int menu_outbox = com.jalravo.R.menu.menu_outbox;
    public static int menu_poin_reward = com.jalravo.R.menu.menu_poin_reward;
    public static int menu_search = com.jalravo.R.menu.menu_search;
    public static int openImage = com.jalravo.R.menu.open_image;
    public static int scheduleMenu = com.jalravo.R.menu.schedule_menu;
}
