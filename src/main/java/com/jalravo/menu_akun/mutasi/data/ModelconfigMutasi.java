/*
 * Holds five string values: an id, a title, a subtitle, tgl_a and tgl_b. Each has a getter and a
 * setter that store and return it unchanged. The fields are package-private, so classes in this
 * package can also set them directly. @Keep stops code shrinking from removing or renaming the
 * class.
 */
package com.jalravo.menu_akun.mutasi.data;

import androidx.annotation.Keep;

@Keep
public class ModelconfigMutasi {

    String id;
    String title;
    String tgl_a;
    String tgl_b;
    String subtitle;


    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTgl_a() {
        return tgl_a;
    }

    public String getTgl_b() {
        return tgl_b;
    }


    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTgl_a(String tgl_a) {
        this.tgl_a = tgl_a;
    }
    public void setTgl_b(String tgl_b) {
        this.tgl_b = tgl_b;
    }



}
