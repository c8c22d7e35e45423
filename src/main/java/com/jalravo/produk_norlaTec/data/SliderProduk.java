/*
 * A mutable slider entry that holds an image, title, web link, category, menu, content, group,
 * image name, operator and a JSONArray. Seven fields have both a setter and a getter. isi,
 * groupMenu and detail2 have only setters, so the methods shown can store those values but cannot
 * return them.
 */
package com.jalravo.produk_norlaTec.data;

import androidx.annotation.Keep;

import org.json.JSONArray;

@Keep
public class SliderProduk {
    private String gambar;
    private String judul;
    private String linkWeb;

    private String kategori;
    private String menu;
    private String isi;
    private String groupMenu;
    private String namaImage;
    /**
     * Holds the JSONArray reference that setDetail2 receives; it is not parsed or copied.
     */
    private JSONArray detail2;
    private String operator;

    public String getGambar() {
        return gambar;
    }

    public String getJudul() {
        return judul;
    }

    public String getKategori() {
        return kategori;
    }

    public String getLinkWeb() {
        return linkWeb;
    }

    public String getMenu() {
        return menu;
    }

    public String getNamaImage() {
        return namaImage;
    }

    public String getOperator() {
        return operator;
    }

    public void setDetail2(JSONArray detail2) {
        this.detail2 = detail2;
    }

    public void setGambar(String gambar) {
        this.gambar = gambar;
    }

    public void setGroupMenu(String groupMenu) {
        this.groupMenu = groupMenu;
    }

    public void setIsi(String isi) {
        this.isi = isi;
    }

    public void setJudul(String judul) {
        this.judul = judul;
    }

    public void setKategori(String kategori) {
        this.kategori = kategori;
    }

    public void setLinkWeb(String linkWeb) {
        this.linkWeb = linkWeb;
    }

    public void setMenu(String menu) {
        this.menu = menu;
    }

    public void setNamaImage(String namaImage) {
        this.namaImage = namaImage;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }
}
