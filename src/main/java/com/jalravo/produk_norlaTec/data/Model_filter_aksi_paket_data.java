/*
 * A mutable holder for one filter option: header text, a selection key, title, detail and a hidden
 * flag, each set and read through its own accessor.
 */
package com.jalravo.produk_norlaTec.data;

import androidx.annotation.Keep;

@Keep
public class Model_filter_aksi_paket_data {
    String tampil_header;
    String set_pilihan;
    String judul;
    String detail;
    Boolean isHidden;

    public String getDetail() {
        return detail;
    }

    /**
     * isHidden is a boxed Boolean and returns null until setHidden is called, so unboxing it in a
     * condition would then throw NullPointerException.
     */
    public Boolean getHidden() {
        return isHidden;
    }

    public String getJudul() {
        return judul;
    }

    public String getSet_pilihan() {
        return set_pilihan;
    }

    public String getTampil_header() {
        return tampil_header;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setHidden(Boolean hidden) {
        isHidden = hidden;
    }

    public void setJudul(String judul) {
        this.judul = judul;
    }

    public void setSet_pilihan(String set_pilihan) {
        this.set_pilihan = set_pilihan;
    }

    public void setTampil_header(String tampil_header) {
        this.tampil_header = tampil_header;
    }
}
