/*
 * Gson reply shape with rc, rd, one ModelHargaJualData under data, keterangan, two boolean flags
 * and keteranganSettingAdmin; the flags stay false when their keys are absent.
 */
package com.jalravo.hutang.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class ModelHargaJualResponse{
    @SerializedName("rc")
    public String rc;
    @SerializedName("rd")
    public String rd;
    public ModelHargaJualData data;
    @SerializedName("keterangan")
    public String keterangan;
    
    @SerializedName("isSettingHutang")
    public boolean isSettingHutang;
    @SerializedName("isSettingAdmin")
    public boolean isSettingAdmin;    
    @SerializedName("keteranganSettingAdmin")
    public String keteranganSettingAdmin;

}
