package com.jalravo.produk_denom_bebas.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One choosable amount of a free-amount product: the label shown ("title") and the amount it stands
 * for ("value"), as in detail2.produk.
 */
@Keep
public class ModelCustomProdukDetailProduk {
    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("value")
    public String value;

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
