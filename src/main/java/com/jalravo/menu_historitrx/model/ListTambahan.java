/*
 * Gson-mapped key/value row, with a tipe, a title and a value, that fills the listTambahan list of
 * a DataHistory entry. All three stay null when their JSON keys are missing.
 */
package com.jalravo.menu_historitrx.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class ListTambahan implements Serializable {

    /**
     * tipe is kept as plain text; this class gives it no meaning.
     */
    @SerializedName("tipe")
    @Expose
    private String tipe;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("value")
    @Expose
    private String value;

    public String getTipe() {
        return tipe;
    }

    public void setTipe(String tipe) {
        this.tipe = tipe;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
