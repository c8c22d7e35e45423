/*
 * Copies four layout ids from R; customHomeMenu, the only camelCase field, stands for
 * custom_home_menu.
 */
package res;


// Layout resource ids.
public abstract class Layouts {

    public static int activity_aksi_gsm = com.jalravo.R.layout.activity_aksi_gsm;
    public static int customHomeMenu = com.jalravo.R.layout.custom_home_menu;
    public static int dialog_voucher = com.jalravo.R.layout.dialog_voucher;
    public static int spinner_item_produk = com.jalravo.R.layout.spinner_item_produk;
}
