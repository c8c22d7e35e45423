/*
 * Gson-mapped settings for the otp_wa entry, holding the same three JSON fields as ModelOtpSms.
 */
package com.jalravo.pendaftaran.data;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class ModelOtpWa {
    @SerializedName("keterangan")
    public String keterangan;

    @SerializedName("isDisable")
    public boolean isDisable;

    @SerializedName("isHidden")
    public boolean isHidden;


}
