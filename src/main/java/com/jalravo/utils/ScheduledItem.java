/*
 * Holds one scheduled entry as a mutable bean of string fields and boolean flags. The accessors
 * store and return values unchanged, with no validation.
 */
package com.jalravo.utils;

public class ScheduledItem {


    /**
     * Package-private, so same-package classes can set it directly as well as through setId.
     */
    int id;
    private String key, judul, ket, berakhir, tglProses, status, periode, kategori;
    private boolean aktif, selected, update, showCheckbox, visibleChacked;

    private String perintah;

    public boolean isAktif() {
        return aktif;
    }

    public String getBerakhir() {
        return berakhir;
    }

    public int getId() {
        return id;
    }

    public String getJudul() {
        return judul;
    }

    public String getKet() {
        return ket;
    }

    public String getKey() {
        return key;
    }

    public String getPerintah() {
        return perintah;
    }

    public String getPeriode() {
        return periode;
    }

    public String getTglProses() {
        return tglProses;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isShowCheckbox() {
        return showCheckbox;
    }

    /**
     * Takes a boxed Boolean that is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setAktif(Boolean aktif) {
        this.aktif = aktif;
    }

    public void setBerakhir(String berakhir) {
        this.berakhir = berakhir;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setJudul(String judul) {
        this.judul = judul;
    }

    public void setKet(String ket) {
        this.ket = ket;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPerintah(String perintah) {
        this.perintah = perintah;
    }

    public void setPeriode(String periode) {
        this.periode = periode;
    }

    /**
     * selected and showCheckbox are independent flags, and setting one never changes the other.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setShowCheckbox(boolean showCheckbox) {
        this.showCheckbox = showCheckbox;
    }

    public void setTglProses(String tglProses) {
        this.tglProses = tglProses;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }
}
