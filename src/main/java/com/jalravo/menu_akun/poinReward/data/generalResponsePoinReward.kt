/*
 * Holds a status code and a description that Gson reads from the keys "statusCode" and
 * "responseDescription".
 */
package com.jalravo.menu_akun.poinReward.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class generalResponsePoinReward(
    @SerializedName("statusCode")val statusCode : Int,
    @SerializedName("responseDescription")val responseDescription : String,
)
