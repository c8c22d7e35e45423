/*
 * A Gson-mapped customer record whose JSON keys are named in each SerializedName; @Keep preserves
 * the names for reflection. Every field is a string except the int total_hutang_sum.
 */
package com.jalravo.hutang.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class ModelCustData{
    @SerializedName("idPelanggan")
    public String idPelanggan;
    @SerializedName("nama")
    public String nama;
    @SerializedName("no_hp")
    public String no_hp;
    @SerializedName("total_hutang")
    public String total_hutang;
    @SerializedName("keterangan")
    public String keterangan;
    @SerializedName("warna")
    public String warna;
    @SerializedName("first_char")
    public String first_char;
    
    @SerializedName("total_hutang_sum")
    public int total_hutang_sum;
}
