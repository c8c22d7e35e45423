package adapter;

/**
 * One downline of akunDownline: the fields of com.jalravo.downline.DownlineItem (kode, nama,
 * saldo, status, level, nomor, index in its page) plus the last activity date and the
 * transaction count of the newer downline list.
 */
public class DownlineItem extends com.jalravo.downline.DownlineItem {

    private String tglAktivitas;
    private String totalTrx;

    public String getTglAktivitas() { return tglAktivitas; }
    public void setTglAktivitas(String tglAktivitas) { this.tglAktivitas = tglAktivitas; }
    public String getTotalTrx() { return totalTrx; }
    public void setTotalTrx(String totalTrx) { this.totalTrx = totalTrx; }
}
