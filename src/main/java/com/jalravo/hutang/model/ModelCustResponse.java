/*
 * Gson reply shape holding rc, rd and a list of ModelCustData under the field-named key data.
 */
package com.jalravo.hutang.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class ModelCustResponse{
    @SerializedName("rc")
    public String rc;
    @SerializedName("rd")
    public String rd;
    public ArrayList<ModelCustData> data;
}
