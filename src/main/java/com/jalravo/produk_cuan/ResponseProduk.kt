/*
 * Wraps the top-level product response: the rc and rd strings, a description, tags and the root
 * MenuProdukCuan entries.
 */
package com.jalravo.produk_cuan

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * When their keys are absent, tag and data default to empty lists and the text fields to null.
 */
@Keep
data class ResponseProduk(
    @SerializedName("rc")
    @Expose
    var rc: String? = null,

    @SerializedName("rd")
    @Expose
    var rd: String? = null,

    @SerializedName("keterangan")
    @Expose
    var keterangan: String? = null,

    @SerializedName("tag")
    @Expose
    var tag: ArrayList<String>? = arrayListOf(),

    @SerializedName("data")
    @Expose
    var data: ArrayList<MenuProdukCuan> = arrayListOf()

)
