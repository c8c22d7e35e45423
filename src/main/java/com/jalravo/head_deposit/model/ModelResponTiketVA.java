/*
 * Gson fills these public fields from a JSON response, with each @SerializedName binding one field
 * to its exact JSON key. That lets the Java name differ from the key, as metode_pembayaran becomes
 * metodePembayaran. There is no logic, and callers read the fields directly. Serializable lets a
 * filled instance be passed on whole, and @Keep keeps the class and its fields from being removed
 * by the shrinker.
 */
package com.jalravo.head_deposit.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class ModelResponTiketVA implements Serializable {

    @SerializedName("resultCd")
    @Expose
    public String resultCd;
    @SerializedName("resultMsg")
    @Expose
    public String resultMsg;
    @SerializedName("referenceNo")
    @Expose
    public String referenceNo;
    @SerializedName("vacctNo")
    @Expose
    public String vacctNo;
    @SerializedName("amt")
    @Expose
    public String amt;
    /**
     * Typed as Object, so Gson stores a JSON string as a String, a number as a Double, an object
     * as a map, and null as null.
     */
    @SerializedName("vacctValidDt")
    @Expose
    public Object vacctValidDt;
    @SerializedName("vacctValidTm")
    @Expose
    public Object vacctValidTm;
    @SerializedName("transDt")
    @Expose
    public String transDt;
    @SerializedName("transTm")
    @Expose
    public String transTm;
    @SerializedName("mitraCd")
    @Expose
    public String mitraCd;
    @SerializedName("goodsNm")
    @Expose
    public String goodsNm;
    @SerializedName("currency")
    @Expose
    public Object currency;
    @SerializedName("billingNm")
    @Expose
    public Object billingNm;
    @SerializedName("metode_pembayaran")
    @Expose
    public String metodePembayaran;
    /**
     * Wrapper Integer, so a missing or null key leaves null rather than 0, and a fractional JSON
     * number such as 2500.5 makes Gson fail to parse.
     */
    @SerializedName("adminTronik")
    @Expose
    public Integer adminTronik;
    @SerializedName("admin")
    @Expose
    public Integer admin;
    @SerializedName("nominal")
    @Expose
    public Integer nominal;
    @SerializedName("description")
    @Expose
    public String description;
    @SerializedName("payMethod")
    @Expose
    public String payMethod;
    @SerializedName("bankCd")
    @Expose
    public String bankCd;
    @SerializedName("img")
    @Expose
    public String img;
    @SerializedName("img2")
    @Expose
    public String img2;
    @SerializedName("tXid")
    @Expose
    public String tXid;
    @SerializedName("kode")
    @Expose
    public String kode;
    @SerializedName("payNo")
    @Expose
    public String payNo;
    @SerializedName("payValidDt")
    @Expose
    public String payValidDt;
    @SerializedName("payValidTm")
    @Expose
    public String payValidTm;
    /**
     * Stays null when the key is absent, so it needs a null check before it is unboxed into a
     * boolean test.
     */
    @SerializedName("isGangguan")
    @Expose
    public Boolean isGangguan;
    @SerializedName("linkPanduan")
    @Expose
    public String linkPanduan;
    @SerializedName("waktuSekarang")
    @Expose
    public String waktuSekarang;
    @SerializedName("tglKadaluarsa")
    @Expose
    public String tglKadaluarsa;
    @SerializedName("sisaWaktu")
    @Expose
    public String sisaWaktu;
    /**
     * A separate key from sisaWaktu and read as a number, while sisaWaktu stays text.
     */
    @SerializedName("sisaWaktuIos")
    @Expose
    public Integer sisaWaktuIos;

}
