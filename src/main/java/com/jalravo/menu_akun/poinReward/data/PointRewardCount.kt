/*
 * Holds a point value that Gson reads from the key "point", typed as a String.
 */
package com.jalravo.menu_akun.poinReward.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PointRewardCount(
    @SerializedName("point") val point : String,
)
