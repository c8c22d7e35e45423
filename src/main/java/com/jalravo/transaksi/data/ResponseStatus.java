/*
 * Wraps a status reply whose rc and rd come from the JSON keys of the same name and whose data
 * comes from a JSON array that Gson turns into Data objects. A missing data key leaves the array
 * null, while an empty JSON array gives a zero-length array, so callers need to handle both.
 */
package com.jalravo.transaksi.data;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;

@Keep
public final class ResponseStatus {

    @SerializedName("rc")
    @Nullable
    private String rc;

    @SerializedName("rd")
    @Nullable
    private String rd;

    @SerializedName("data")
    @Nullable
    private Data[] data;

    public ResponseStatus() {
        // 7 is binary 111, so rc, rd and data all start null.
        this(null, null, null, 7, null);
    }

    public ResponseStatus(@Nullable String rc, @Nullable String rd, @Nullable Data[] data) {
        this.rc = rc;
        this.rd = rd;
        this.data = data;
    }

    // Each set bit in mask replaces the matching argument with its default (null)
    public ResponseStatus(String rc, String rd, Data[] data, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : rc, (mask & 2) != 0 ? null : rd, (mask & 4) != 0 ? null : data);
    }

    @Nullable
    public final Data[] getData() {
        return this.data;
    }

    @Nullable
    public final String getRc() {
        return this.rc;
    }

    @Nullable
    public final String getRd() {
        return this.rd;
    }

    public final void setData(@Nullable Data[] data) {
        this.data = data;
    }

    public final void setRc(@Nullable String rc) {
        this.rc = rc;
    }

    public final void setRd(@Nullable String rd) {
        this.rd = rd;
    }
}
