/*
 * Groups an operator name, image and status with four raw JSONArrays for HLR, detail, tagging and
 * menu data, each stored and returned by reference.
 */
package com.jalravo.produk_norlaTec.data;

import androidx.annotation.Keep;

import org.json.JSONArray;

@Keep
public class NorlaTec {

    private String operator, gambar, status;
    /**
     * getHlrArray returns hlr and getTagging returns tangging, so the accessor names do not match
     * these field names.
     */
    private JSONArray hlr, detail, tangging, menu;

    public JSONArray getDetail() {
        return detail;
    }

    public String getGambar() {
        return gambar;
    }

    public JSONArray getHlrArray() {
        return hlr;
    }

    public JSONArray getMenu() {
        return menu;
    }

    public String getOperator() {
        return operator;
    }

    /**
     * No setter for status is declared, so through this class's methods it stays null.
     */
    public String getStatus() {
        return status;
    }

    public JSONArray getTagging() {
        return tangging;
    }

    public void setDetail(JSONArray detail) {
        this.detail = detail;
    }

    public void setGambar(String gambar) {
        this.gambar = gambar;
    }

    public void setHlr(JSONArray hlr) {
        this.hlr = hlr;
    }

    public void setMenu(JSONArray menu) {
        this.menu = menu;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setTagging(JSONArray tangging) {
        this.tangging = tangging;
    }
}
