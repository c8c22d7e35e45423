/*
 * Holds one status record that Gson builds from JSON; each field is filled from the JSON key named
 * in its @SerializedName, and @Keep keeps the class through code shrinking. Every field is
 * nullable and a key missing from the JSON leaves its field null, so the two Boolean fields have
 * three states: true, false or null. ResponseStatus carries these records in its data array.
 */
package com.jalravo.transaksi.data;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;

@Keep
public final class Data {

	@SerializedName("status")
	@Nullable
	private String status;

	@SerializedName("idsql")
	@Nullable
	private String idsql;

	@SerializedName("isTerbayar")
	@Nullable
	private Boolean isTerbayar;

	@SerializedName("isTrxSukses")
	@Nullable
	private Boolean isTrxSukses;

	public Data() {
		// 15 is binary 1111, one set bit per parameter, so all four fields start null.
		this(null, null, null, null, 15, null);
	}

	public Data(@Nullable String status, @Nullable String idsql, @Nullable Boolean isTerbayar, @Nullable Boolean isTrxSukses) {
		this.status = status;
		this.idsql = idsql;
		this.isTerbayar = isTerbayar;
		this.isTrxSukses = isTrxSukses;
	}

	// Each set bit in mask replaces the matching argument with its default (null)
	public Data(String status, String idsql, Boolean isTerbayar, Boolean isTrxSukses, int mask, DefaultConstructorMarker marker) {
		this((mask & 1) != 0 ? null : status, (mask & 2) != 0 ? null : idsql, (mask & 4) != 0 ? null : isTerbayar, (mask & 8) != 0 ? null : isTrxSukses);
	}

	@Nullable
	public final String getIdsql() {
		return this.idsql;
	}

	@Nullable
	public final String getStatus() {
		return this.status;
	}

	@Nullable
	public final Boolean isTerbayar() {
		return this.isTerbayar;
	}

	@Nullable
	public final Boolean isTrxSukses() {
		return this.isTrxSukses;
	}

	public final void setIdsql(@Nullable String idsql) {
		this.idsql = idsql;
	}

	public final void setStatus(@Nullable String status) {
		this.status = status;
	}

	public final void setTerbayar(@Nullable Boolean isTerbayar) {
		this.isTerbayar = isTerbayar;
	}

	public final void setTrxSukses(@Nullable Boolean isTrxSukses) {
		this.isTrxSukses = isTrxSukses;
	}
}
