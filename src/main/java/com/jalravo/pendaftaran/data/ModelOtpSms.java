/*
 * Gson-mapped settings for the otp_sms entry: a disable flag, a text field and a hidden flag.
 */
package com.jalravo.pendaftaran.data;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class ModelOtpSms {

    @SerializedName("isDisable")
    public boolean isDisable;

    @SerializedName("keterangan")
    public String keterangan;

    @SerializedName("isHidden")
    public boolean isHidden;


}
