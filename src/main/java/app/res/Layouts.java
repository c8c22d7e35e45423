/*
 * Five layout ids from R, held in non-final static fields that cannot serve as switch case labels.
 */
package app.res;


// Layout resource ids.
public abstract class Layouts {

    public static int detailRss = com.jalravo.R.layout.detail_rss;
    public static int pendaftaranQris = com.jalravo.R.layout.pendaftaran_qris;
    public static int rssItem = com.jalravo.R.layout.rss_item;
    public static int transferSaldo = com.jalravo.R.layout.transfer_saldo;
    public static int tukarSaldoQris = com.jalravo.R.layout.tukar_saldo_qris;
}
