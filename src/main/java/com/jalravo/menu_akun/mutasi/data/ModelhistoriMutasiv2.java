package com.jalravo.menu_akun.mutasi.data;

import androidx.annotation.Keep;

/**
 * One row of the his_mutasi2 reply's data.detail array, read with Gson: keterangan, jumlah, tgl,
 * saldo.
 */
@Keep
public class ModelhistoriMutasiv2 {
    private String keterangan;
    private String jumlah;
    private String tgl;
    private String saldo;

    public String getKeterangan() {
        return keterangan;
    }

    public String getJumlah() {
        return jumlah;
    }

    public String getTgl() {
        return tgl;
    }

    public String getSaldo() {
        return saldo;
    }
}
