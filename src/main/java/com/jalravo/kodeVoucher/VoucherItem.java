/*
 * Holds one voucher row taken from the server's voucher list; each field is a string set straight
 * from the matching JSON key and read back by the list adapter.
 */
package com.jalravo.kodeVoucher;

class VoucherItem {
    /**
     * Label shown on the row; the adapter replaces an empty tag with a default promo label.
     */
    private String tag;
    private String voucher;
    private  String qty;
    private String berlaku;
    private String pot;

    public String getTag() {
        return tag;
    }

    public String getBerlaku() {
        return berlaku;
    }

    public String getQty() {
        return qty;
    }

    public String getVoucher() {
        return voucher;
    }

    public void setPot(String pot) {
        this.pot = pot;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public void setBerlaku(String berlaku) {
        this.berlaku = berlaku;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setVoucher(String voucher) {
        this.voucher = voucher;
    }
}
