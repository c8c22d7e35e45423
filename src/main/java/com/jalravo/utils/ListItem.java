/*
 * Mutable holder for one list row; its accessors read and write five string fields as given, with
 * no checks, and a field that was never set reads back as null.
 */
package com.jalravo.utils;

public class ListItem {

    private boolean divider;
    private String thumbnail;
    private String name;
    private String sub_judul;
    private String tanggalAwal;
    private String isi;


    private String id;
    private String kategori;
    private boolean showCheckbox;
    private boolean selected;
    private String status;

    private String dateTitle;

    public String getIsi() {
        return isi;
    }

    public String getName() {

        return name;
    }

    /**
     * getSubJudul and setSubJudul work on the sub_judul field; the accessor names and the field
     * name differ only in form.
     */
    public String getSubJudul() {
        return sub_judul;
    }

    public String getTanggalAwal() {
        return tanggalAwal;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setIsi(String isi) {
        this.isi = isi;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubJudul(String sub_judul) {
        this.sub_judul = sub_judul;
    }

    public void setTanggalAwal(String tanggalAwal) {
        this.tanggalAwal = tanggalAwal;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

}
