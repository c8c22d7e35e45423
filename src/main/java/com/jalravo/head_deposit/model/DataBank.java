/*
 * Plain mutable record of bank-entry strings plus one offline flag, filled through setters and
 * read back through getters. Nothing is validated or converted, so null or any text passes
 * straight through to readers. Implementing Serializable lets a whole instance be written as a
 * Java object stream, and @Keep stops the Android shrinker from removing or renaming the class.
 */
package com.jalravo.head_deposit.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class DataBank implements Serializable {
    private String namaBank;
    private String kodeBank;
    private String atasNama;
    private String keterangan;
    /**
     * Kept as text, not a boolean; this class never interprets its value.
     */
    private String aktif;
    /**
     * Reached through getLinkImage and setLinkImage, so anything that maps by field name sees the
     * key gambar, not a link-image name.
     */
    private String gambar;
    /**
     * Set by setLinkImage1, separately from gambar, which only setLinkImage writes.
     */
    private String gambar1;
    private String rekeningBank;
    private String panduan;
    private String admin;
    private String status;
    /**
     * Package-private, unlike the other fields, so classes in this package can touch it directly
     * as well as through setOffline and isOffline; it starts as false.
     */
    boolean offline;

    public String getAktif ()
    {
        return aktif;
    }

    public String getAtasNama ()
    {
        return atasNama;
    }

    public String getKeterangan ()
    {
        return keterangan;
    }

    public String getKodeBank ()
    {
        return kodeBank;
    }

    public String getLinkImage ()
    {
        return gambar;
    }

    public String getNamaBank ()
    {
        return namaBank;
    }

    public String getRekeningBank ()
    {
        return rekeningBank;
    }

    public void setAdmin (String admin) {
        this.admin = admin;
    }

    public void setAktif (String aktif)
    {
        this.aktif = aktif;
    }

    public void setAtasNama (String atasNama)
    {
        this.atasNama = atasNama;
    }

    public void setKeterangan (String keterangan)
    {
        this.keterangan = keterangan;
    }

    public void setKodeBank (String kodeBank)
    {
        this.kodeBank = kodeBank;
    }

    public void setLinkImage(String gambar) {
        this.gambar = gambar;
    }

    public void setLinkImage1(String gambar1) {
        this.gambar1 = gambar1;
    }

    public void setNamaBank (String namaBank)
    {
        this.namaBank = namaBank;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public void setPanduan (String panduan)
    {
        this.panduan = panduan;
    }

    public void setRekeningBank (String rekeningBank)
    {
        this.rekeningBank = rekeningBank;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isOffline() {
        return offline;
    }
}
