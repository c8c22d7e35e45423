/*
 * Plain bean for one product menu entry: five string fields, each with a getter and a setter that
 * store and return the value unchanged, so an unset value stays null.
 */
package com.jalravo.menu_home.produk;

/**
 * One product menu of the home grid (an entry of the cached menuApp list).
 */
public class DataMenuProduk {
    private String judul;
    private String keterangan;
    private String kategori;
    private String image;
    /**
     * status is kept as text; nothing here reads or interprets it.
     */
    private String status;

    public String getJudul() {
        return judul;
    }

    public void setJudul(String judul) {
        this.judul = judul;
    }

    public String getKeterangan() {
        return keterangan;
    }

    public void setKeterangan(String keterangan) {
        this.keterangan = keterangan;
    }

    public String getKategori() {
        return kategori;
    }

    public void setKategori(String kategori) {
        this.kategori = kategori;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
