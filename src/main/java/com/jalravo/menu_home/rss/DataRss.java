/*
 * Plain bean for one RSS article: title, thumbnail, date and link, each a string that its accessor
 * pair stores and returns unchanged.
 */
package com.jalravo.menu_home.rss;

/**
 * One article of the home RSS list.
 */
public class DataRss {
    private String judul;
    private String thumnail;
    /**
     * tanggal is kept as text, so no date parsing or format check happens here.
     */
    private String tanggal;
    private String link;

    public String getJudul() {
        return judul;
    }

    public void setJudul(String judul) {
        this.judul = judul;
    }

    public String getThumnail() {
        return thumnail;
    }

    public void setThumnail(String thumnail) {
        this.thumnail = thumnail;
    }

    public String getTanggal() {
        return tanggal;
    }

    public void setTanggal(String tanggal) {
        this.tanggal = tanggal;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
