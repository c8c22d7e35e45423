/*
 * Holds four nullable strings (priceBuy, name, kode, admin) and implements Parcelable so the
 * object can be written into a Parcel and rebuilt from one.
 */
package com.jalravo.menu_home.setSellingPrice.data

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class SettingProductDetail(
    var priceBuy: String? = null,

    var name: String? = null,

    var kode: String? = null,

    var admin: String? = null
) : Parcelable {
    /**
     * Reads the strings in the same order writeToParcel writes them; if either side is reordered,
     * the fields come back swapped.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(priceBuy)
        parcel.writeString(name)
        parcel.writeString(kode)
        parcel.writeString(admin)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR because Parcelable lookup expects a static field with that
     * name.
     */
    companion object CREATOR : Parcelable.Creator<SettingProductDetail> {
        override fun createFromParcel(parcel: Parcel): SettingProductDetail {
            return SettingProductDetail(parcel)
        }

        override fun newArray(size: Int): Array<SettingProductDetail?> {
            return arrayOfNulls(size)
        }
    }
}
