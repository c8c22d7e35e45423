/*
 * Wraps a check-data response: the rc and rd strings plus a list of title/value rows, each mapped
 * by Gson from its JSON key.
 */
package com.jalravo.produk_denom_bebas.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class modelCoustomProdukCekDataRespon {
    /**
     * This stays null when the response carries no data key.
     */
    @Expose
    @SerializedName("data")
    public ArrayList<modelCoustomProdukCekDataResponData> data = null;
    @Expose
    @SerializedName("rd")
    public String rd;
    @Expose
    @SerializedName("rc")
    public String rc;
}
