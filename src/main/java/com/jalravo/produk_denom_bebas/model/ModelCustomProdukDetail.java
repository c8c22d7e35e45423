/*
 * Holds one product-detail payload that Gson fills from the JSON keys named in @SerializedName.
 * @Keep stops the shrinker from removing or renaming these fields, which Gson reaches by
 * reflection.
 */
package com.jalravo.produk_denom_bebas.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class ModelCustomProdukDetail {
    @SerializedName("produk")
    public ArrayList<ModelCustomProdukDetailProduk> produk;

    @Expose
    @SerializedName("kodeTransaksi")
    public String kodeTransaksi;

    @Expose
    @SerializedName("status")
    public String status;
    @Expose
    @SerializedName("poin")
    public String poin;

    @Expose
    @SerializedName("kodeCek")
    public String kodeCek;

    /**
     * The minimum and maximum arrive as strings, so callers must parse them before comparing
     * amounts.
     */
    @Expose
    @SerializedName("trxMinimal")
    public String trxMinimal;
    @Expose
    @SerializedName("trxMaximal")
    public String trxMaximal;

    /**
     * This is a boxed Boolean, so it stays null when the key is absent.
     */
    @Expose
    @SerializedName("isChekharga")
    public Boolean isChekharga;

    @Expose
    @SerializedName("selisihHarga")
    public String selisihHarga;
}
