/*
 * Wraps a list response made of the rc and rd strings plus a data array of Datalist, which is an
 * empty list when the key is absent.
 */
package com.jalravo.qris_static.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ResponseListQRIS(
    @SerializedName("rc") var rc : String? = null,
    @SerializedName("rd") var rd : String? = null,
    @SerializedName("data") var data : ArrayList<Datalist> = arrayListOf()
)
