/*
 * Holds one entry of a menu item's detail list as Gson reads it from JSON.
 */
package com.jalravo.produk_cuan

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class DetailProdukCuan(
    @SerializedName("key")
    @Expose
    var key: String? = null,

    @SerializedName("value")
    @Expose
    var value: String? = null,

    @SerializedName("detail")
    @Expose
    var detail: String? = null,

    @SerializedName("url")
    @Expose
    var url: String? = null
)
