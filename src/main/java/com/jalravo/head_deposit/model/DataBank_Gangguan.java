/*
 * Holds the same bank-entry strings as DataBank, with matching getters and setters and no
 * validation. It differs in two ways: there is no offline flag, and it does not implement
 * Serializable, so it cannot be written as a Java object stream. @Keep stops the Android shrinker
 * from removing or renaming it.
 */
package com.jalravo.head_deposit.model;

import androidx.annotation.Keep;

@Keep
public class DataBank_Gangguan {
    private String namaBank;
    private String kodeBank;
    private String atasNama;
    private String keterangan;
    /**
     * Stored as text; nothing here turns it into a true or false value.
     */
    private String aktif;
    /**
     * Exposed as getLinkImage and setLinkImage, so field-name mapping uses gambar while callers
     * use the link-image names.
     */
    private String gambar;
    /**
     * Written only by setLinkImage1 and kept apart from gambar.
     */
    private String gambar1;
    private String rekeningBank;
    private String panduan;
    private String admin;
    /**
     * Free text with a getter and setter; any value, including null, is accepted.
     */
    private String status;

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
}
