/*
 * Carries a transaction confirmation reply that Gson fills from JSON, each field from the key
 * named in its @SerializedName. All six fields are nullable Strings and start null, so a key
 * absent from the JSON stays null, and a JSON number in any of these keys is read as its text; no
 * parsing or checking happens here. The setters let callers overwrite any field after parsing.
 */
package com.jalravo.transaksi.data;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;

@Keep
public final class ResponseKonfirmasiTransaksi {

    @SerializedName("kodeByr")
    @Nullable
    private String kodeByr;

    /**
     * The Java name is trxId but the JSON key read is lowercase trxid; Gson matches by the
     * annotation string, so renaming the field changes nothing, while editing the annotation
     * changes which key is read.
     */
    @SerializedName("trxid")
    @Nullable
    private String trxId;

    @SerializedName("adminEx")
    @Nullable
    private String adminEx;

    @SerializedName("totalByr")
    @Nullable
    private String totalByr;

    @SerializedName("expired")
    @Nullable
    private String expired;

    @SerializedName("status")
    @Nullable
    private String status;

    public ResponseKonfirmasiTransaksi() {
        // 63 is binary 111111, one bit for each of the six parameters, so every field starts null.
        this(null, null, null, null, null, null, 63, null);
    }

    public ResponseKonfirmasiTransaksi(@Nullable String kodeByr, @Nullable String trxId, @Nullable String adminEx, @Nullable String totalByr, @Nullable String expired, @Nullable String status) {
        this.kodeByr = kodeByr;
        this.trxId = trxId;
        this.adminEx = adminEx;
        this.totalByr = totalByr;
        this.expired = expired;
        this.status = status;
    }

    // Each set bit in mask replaces the matching argument with its default (null)
    public ResponseKonfirmasiTransaksi(String kodeByr, String trxId, String adminEx, String totalByr, String expired, String status, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : kodeByr, (mask & 2) != 0 ? null : trxId, (mask & 4) != 0 ? null : adminEx, (mask & 8) != 0 ? null : totalByr, (mask & 16) != 0 ? null : expired, (mask & 32) != 0 ? null : status);
    }

    @Nullable
    public final String getAdminEx() {
        return this.adminEx;
    }

    @Nullable
    public final String getExpired() {
        return this.expired;
    }

    @Nullable
    public final String getKodeByr() {
        return this.kodeByr;
    }

    @Nullable
    public final String getStatus() {
        return this.status;
    }

    @Nullable
    public final String getTotalByr() {
        return this.totalByr;
    }

    @Nullable
    public final String getTrxId() {
        return this.trxId;
    }

    public final void setAdminEx(@Nullable String adminEx) {
        this.adminEx = adminEx;
    }

    public final void setExpired(@Nullable String expired) {
        this.expired = expired;
    }

    public final void setKodeByr(@Nullable String kodeByr) {
        this.kodeByr = kodeByr;
    }

    public final void setStatus(@Nullable String status) {
        this.status = status;
    }

    public final void setTotalByr(@Nullable String totalByr) {
        this.totalByr = totalByr;
    }

    public final void setTrxId(@Nullable String trxId) {
        this.trxId = trxId;
    }
}
