/*
 * A Gson-mapped product row with four string fields matched by their SerializedName keys and an
 * int admin; @Keep preserves the names for reflection.
 */
package com.jalravo.hutang.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class ModelHargaJualData{
    @SerializedName("kategori")
    public String kategori;
    @SerializedName("kodeProduk")
    public String kodeProduk;
    @SerializedName("namaProduk")
    public String namaProduk;
    @SerializedName("nominalJual")
    public String nominalJual;
    @SerializedName("admin")
    public int admin;
}
