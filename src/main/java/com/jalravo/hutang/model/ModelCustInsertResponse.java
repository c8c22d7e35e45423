/*
 * Gson target for the insert reply; AddDebtCustomerSheet reads rc and rd, and data maps by field
 * name.
 */
package com.jalravo.hutang.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class ModelCustInsertResponse{
    @SerializedName("rc")
    public String rc;
    @SerializedName("rd")
    public String rd;
    public ModelCustData data;
}
