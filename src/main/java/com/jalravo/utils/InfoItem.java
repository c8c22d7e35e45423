/*
 * Plain mutable holder for five package-private string fields set one at a time; kategori and
 * trafik have setters but no getters, so code outside this package can write them but cannot read
 * them back.
 */
package com.jalravo.utils;

public class InfoItem {

    String kategori;
    String nama;
    String trafik;
    String image;
    String user;



    public String getImage() {
        return image;
    }

    public String getNama() {
        return nama;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setKategori(String kategori) {
        this.kategori = kategori;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public void setTrafik(String trafik) {
        this.trafik = trafik;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getUser() {
        return user;
    }
}
