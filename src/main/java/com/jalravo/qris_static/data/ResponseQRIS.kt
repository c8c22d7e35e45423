/*
 * Wraps a single-object response made of the rc and rd strings plus a data object, which is a
 * fresh empty Data when the key is absent.
 */
package com.jalravo.qris_static.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ResponseQRIS(
    @SerializedName("rc") var rc : String? = null,
    @SerializedName("rd") var rd : String? = null,
    @SerializedName("data") var data : Data? = Data()
)
