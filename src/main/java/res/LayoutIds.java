/*
 * Copies layout resource ids from R into static int fields; a class with the same simple name
 * exists in the resources package, so the import decides which set is read.
 */
package res;


// Layout resource ids.
public abstract class LayoutIds {

    public static int activity_mutasi_saldo_qris = com.jalravo.R.layout.activity_mutasi_saldo_qris;
    public static int activity_set_selling_price = com.jalravo.R.layout.activity_set_selling_price;
    public static int activity_validasi_transaksi = com.jalravo.R.layout.activity_validasi_transaksi;
    public static int bottom_sheet_webview = com.jalravo.R.layout.bottom_sheet_webview;
    public static int data_penumpang = com.jalravo.R.layout.data_penumpang;
    /**
     * This camelCase field copies intruksi_pembayaran_global, so search by that name to find the
     * XML.
     */
    public static int intruksiPembayaranGlobal = com.jalravo.R.layout.intruksi_pembayaran_global;
    public static int item_payment_category = com.jalravo.R.layout.item_payment_category;
    public static int item_payment_option = com.jalravo.R.layout.item_payment_option;
}
