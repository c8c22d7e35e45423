/*
 * A plain mutable holder that pairs title, status, operator and image values with an HLR JSONArray
 * and a list of DataDetail items. Every field starts null and is filled through its setter. Only
 * kategori, namaImage and kodeOperator have setters and no getters, so the methods here can write
 * those three but not read them back.
 */
package com.jalravo.produk_norlaTec.data;

import androidx.annotation.Keep;

import com.jalravo.utils.DataDetail;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;

@Keep
public class DataMainNorlaTec {
    private String linkImage;
    private String operator;
    /**
     * Holds the JSONArray reference exactly as it is passed to setHlrArray; no parsing or copying
     * happens here.
     */
    private JSONArray hlrArray;
    private String status;
    private String detail2;
    private String judul;
    private String kategori;
    private ArrayList<DataDetail> detail3;
    private String namaImage;
    private String kodeOperator;

    public String getDetail2() {
        return detail2;
    }

    /**
     * Returns the list given to setDetail3, or null if setDetail3 was never called. The wildcard
     * return type lets callers read it or pass it to addAll, but they cannot add elements through
     * this type.
     */
    public Collection<? extends DataDetail> getDetail3() {
        return detail3;
    }

    public JSONArray getHlrArray() {
        return hlrArray;
    }

    public String getJudul() {
        return judul;
    }

    public String getLinkImage() {
        return linkImage;
    }

    public String getOperator() {
        return operator;
    }

    public String getStatus() {
        return status;
    }

    public void setDetail2(String detail2) {
        this.detail2 = detail2;
    }

    public void setDetail3(ArrayList<DataDetail> detail3) {
        this.detail3 = detail3;
    }

    public void setHlrArray(JSONArray hlrArray) {
        this.hlrArray = hlrArray;
    }

    public void setJudul(String judul) {
        this.judul = judul;
    }

    public void setKategori(String kategori) {
        this.kategori = kategori;
    }

    public void setKodeOperator(String kodeOperator) {
        this.kodeOperator = kodeOperator;
    }

    public void setLinkImage(String linkImage) {
        this.linkImage = linkImage;
    }

    public void setNamaImage(String namaImage) {
        this.namaImage = namaImage;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
