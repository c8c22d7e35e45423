/*
 * A mutable holder for one inbox entry. Every field is a string, read and written through plain
 * accessor pairs with no checks, so any unset field returns null.
 */
package com.jalravo.utils;

import androidx.annotation.Keep;

@Keep
public class Dataset_inbox {
    /**
     * Fields are package-private, so classes in com.jalravo.utils can also reach them without the
     * accessors.
     */
    String idPesan;
    String tgl;
    String pesan;
    String sn;
    String keterangan;
    String kode_produk;
    String kode_reseller;
    String tujuan;

    public String getIdPesan() {
        return idPesan;
    }

    public String getKeterangan() {
        return keterangan;
    }

    /**
     * The underscore names are kept in the accessors as well: getKode_produk reads `kode_produk`.
     */
    public String getKode_produk() {
        return kode_produk;
    }

    public String getKode_reseller() {
        return kode_reseller;
    }

    public String getPesan() {
        return pesan;
    }

    public String getSn() {
        return sn;
    }

    public String getTgl() {
        return tgl;
    }

    public String getTujuan() {
        return tujuan;
    }

    public void setIdPesan(String idPesan) {
        this.idPesan = idPesan;
    }

    public void setKeterangan(String keterangan) {
        this.keterangan = keterangan;
    }

    public void setKode_produk(String kode_produk) {
        this.kode_produk = kode_produk;
    }

    public void setKode_reseller(String kode_reseller) {
        this.kode_reseller = kode_reseller;
    }

    public void setPesan(String pesan) {
        this.pesan = pesan;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setTgl(String tgl) {
        this.tgl = tgl;
    }

    public void setTujuan(String tujuan) {
        this.tujuan = tujuan;
    }
}
