/*
 * Holds a two-field reply, rc and rd, that Gson fills from JSON keys of the same name; both are
 * nullable Strings that stay null when their key is absent, and nothing here checks either value.
 */
package com.jalravo.transaksi.data;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;

@Keep
public final class ResponseTransaksi {

    @SerializedName("rc")
    @Nullable
    private String rc;

    @SerializedName("rd")
    @Nullable
    private String rd;

    public ResponseTransaksi() {
        // 3 is binary 11, so both rc and rd start null.
        this(null, null, 3, null);
    }

    public ResponseTransaksi(@Nullable String rc, @Nullable String rd) {
        this.rc = rc;
        this.rd = rd;
    }

    // Each set bit in mask replaces the matching argument with its default (null)
    public ResponseTransaksi(String rc, String rd, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : rc, (mask & 2) != 0 ? null : rd);
    }

    @Nullable
    public final String getRc() {
        return this.rc;
    }

    @Nullable
    public final String getRd() {
        return this.rd;
    }

    public final void setRc(@Nullable String rc) {
        this.rc = rc;
    }

    public final void setRd(@Nullable String rd) {
        this.rd = rd;
    }
}
