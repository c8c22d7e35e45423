/*
 * Holds one passenger's name, phone number, category, seat and identity number as strings.
 * Instances sit in DataDetailPemesanan's passenger list, which is why the class is Serializable.
 * PassengerFilterAdapter shows the name, phone and identity of each instance and filters on the
 * name.
 */
package com.jalravo.produk_tiket_kereta;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;

@Keep
public class DetailDataPenumpang implements Serializable{
    /**
     * Unset fields stay null. PassengerFilterAdapter upper-cases the name while filtering, so the
     * name must be set before a filter runs.
     */
    private String namaPenumpang,nomorHP,kategoriPenumpang,kursi,identitasPenumpang;
    private ArrayList<DetailDataPenumpang> dataArrayAll;

    public String getIdentitasPenumpang() {
        return identitasPenumpang;
    }

    public String getKategoriPenumpang() {
        return kategoriPenumpang;
    }

    public String getKursi() {
        return kursi;
    }

    public String getNamaPenumpang() {
        return namaPenumpang;
    }

    public String getNomorHP() {
        return nomorHP;
    }

    public void setIdentitasPenumpang(String identitasPenumpang) {
        this.identitasPenumpang = identitasPenumpang;
    }

    public void setKategoriPenumpang(String kategoriPenumpang) {
        this.kategoriPenumpang = kategoriPenumpang;
    }

    public void setKursi(String kursi) {
        this.kursi = kursi;
    }

    public void setNamaPenumpang(String namaPenumpang) {
        this.namaPenumpang = namaPenumpang;
    }

    public void setNomorHP(String nomorHP) {
        this.nomorHP = nomorHP;
    }
}
