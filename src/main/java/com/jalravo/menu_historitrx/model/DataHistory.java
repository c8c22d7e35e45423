/*
 * Gson-mapped model of one transaction history entry: product, menu, price, fee, points, status,
 * date, time and target as strings, plus a list of extra ListTambahan rows and a nested AksiButton
 * of action flags. Every JSON-backed field carries @SerializedName and @Expose, so it maps under
 * the key shown. The one unannotated field, isShowTitleTgl, is client-side display state set
 * through its setter. The class is only getters and setters, so it neither validates nor converts
 * values.
 */
package com.jalravo.menu_historitrx.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@Keep
public class DataHistory implements Serializable {

    private boolean isShowTitleTgl;
    @SerializedName("admin")
    @Expose
    private String admin;
    /**
     * Prices, fee and points are kept as the raw JSON text; no parsing or arithmetic is done on
     * them here.
     */
    @SerializedName("harga")
    @Expose
    private String harga;
    @SerializedName("hargaJual")
    @Expose
    private String hargaJual;
    @SerializedName("namaProduk")
    @Expose
    private String namaProduk;
    @SerializedName("namaMenu")
    @Expose
    private String namaMenu;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("jam")
    @Expose
    private String jam;
    @SerializedName("kodeProduk")
    @Expose
    private String kodeProduk;
    @SerializedName("kodeTransaksi")
    @Expose
    private String kodeTransaksi;
    /**
     * Primitive, unlike the Boolean flags in AksiButton, so a missing "isBeliLagi" key yields
     * false rather than null.
     */
    @SerializedName("isBeliLagi")
    @Expose
    private boolean isBeliLagi;
    @SerializedName("poin")
    @Expose
    private String poin;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("tgl")
    @Expose
    private String tgl;
    @SerializedName("tujuan")
    @Expose
    private String tujuan;
    /**
     * Stays null when the JSON has no "listTambahan" key, so callers must null-check before
     * iterating.
     */
    @SerializedName("listTambahan")
    @Expose
    private List<ListTambahan> listTambahan = null;
    /**
     * Nested object parsed into AksiButton; null when the key is absent, in which case no action
     * flag can be read.
     */
    @SerializedName("aksiButton")
    @Expose
    private AksiButton aksiButton;

    public String getAdmin() {
        return admin;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public AksiButton getAksiButton() {
        return aksiButton;
    }

    public void setAksiButton(AksiButton aksiButton) {
        this.aksiButton = aksiButton;
    }

    /**
     * Boolean getter follows the is-prefix form, while the setter drops the prefix, as
     * setBeliLagi.
     */
    public boolean isBeliLagi() {
        return isBeliLagi;
    }

    public void setBeliLagi(boolean beliLagi) {
        isBeliLagi = beliLagi;
    }

    public String getHarga() {
        return harga;
    }

    public void setHarga(String harga) {
        this.harga = harga;
    }

    public String getHargaJual() {
        return hargaJual;
    }

    public void setHargaJual(String hargaJual) {
        this.hargaJual = hargaJual;
    }

    public String getNamaProduk() {
        return namaProduk;
    }

    public void setNamaProduk(String namaProduk) {
        this.namaProduk = namaProduk;
    }

    public String getNamaMenu() {
        return namaMenu;
    }

    public void setNamaMenu(String namaMenu) {
        this.namaMenu = namaMenu;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getJam() {
        return jam;
    }

    public void setJam(String jam) {
        this.jam = jam;
    }

    public String getKodeProduk() {
        return kodeProduk;
    }

    public void setKodeProduk(String kodeProduk) {
        this.kodeProduk = kodeProduk;
    }

    public String getKodeTransaksi() {
        return kodeTransaksi;
    }

    public void setKodeTransaksi(String kodeTransaksi) {
        this.kodeTransaksi = kodeTransaksi;
    }

    public List<ListTambahan> getListTambahan() {
        return listTambahan;
    }

    public void setListTambahan(List<ListTambahan> listTambahan) {
        this.listTambahan = listTambahan;
    }

    public String getPoin() {
        return poin;
    }

    public void setPoin(String poin) {
        this.poin = poin;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Lets a list adapter mark the first entry of each date group; nothing in this class sets it
     * from JSON.
     */
    public boolean isShowTitleTgl() {
        return isShowTitleTgl;
    }

    public void setShowTitleTgl(boolean showTitleTgl) {
        isShowTitleTgl = showTitleTgl;
    }

    public String getTgl() {
        return tgl;
    }

    public void setTgl(String tgl) {
        this.tgl = tgl;
    }

    public String getTujuan() {
        return tujuan;
    }

    public void setTujuan(String tujuan) {
        this.tujuan = tujuan;
    }

}
