/*
 * Holds one balance-movement history entry as six string fields, each written by a setter and read
 * back unchanged by a getter with no checks or conversion. @Keep stops code shrinking from
 * removing or renaming the class and its members.
 */
package com.jalravo.menu_akun.mutasi.data;

import androidx.annotation.Keep;

@Keep
public class HistoriMutasi {

    private String tanggal;
    private String jumlah;
    private String saldo;
    private String jenis;
    private String kode_reseller2;
    private String keterangan;

    public String getTanggal() {
        return tanggal;
    }

    /**
     * Returns the jumlah field written by setJumlah; there is no separate harga field.
     */
    public String getHarga() {
        return jumlah;
    }

    public String getSaldo() {
        return saldo;
    }

    public String getJenis() {
        return jenis;
    }

    public String getKodeReseller2() {
        return kode_reseller2;
    }

    public String getKeterangan() {
        return keterangan;
    }

    public void setKeterangan(String keterangan) {
        this.keterangan = keterangan;
    }

    public void setJenis(String jenis) {
        this.jenis = jenis;
    }

    public void setTanggal(String tanggal) {
        this.tanggal = tanggal;
    }

    public void setJumlah(String jumlah) {
        this.jumlah = jumlah;
    }

    public void setSaldo(String saldo) {
        this.saldo = saldo;
    }

    public void setKodeReseller2(String kode_reseller2) {
        this.kode_reseller2 = kode_reseller2;
    }
}
