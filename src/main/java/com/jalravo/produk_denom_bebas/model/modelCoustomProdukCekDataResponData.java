/*
 * One display row of a check-data response: a title, its value, and a boxed Boolean that stays
 * null when isBold is absent.
 */
package com.jalravo.produk_denom_bebas.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class modelCoustomProdukCekDataResponData {
    @Expose
    @SerializedName("isBold")
    public Boolean isBold;
    @Expose
    @SerializedName("title")
    public String title;
    @Expose
    @SerializedName("value")
    public String value;
}
