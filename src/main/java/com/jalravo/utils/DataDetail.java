/*
 * A plain data holder for a product or catalogue entry. It has many string and flag fields, each
 * reached through a paired getter and setter with no logic between them. Every value is stored
 * exactly as given, prices included, so any parsing or formatting happens in the callers.
 */
package com.jalravo.utils;

import androidx.annotation.Keep;

@Keep
public class DataDetail {
    /**
     * The only numeric fields are `id` and `versi`. All others are strings or booleans, so an
     * unset entry reads as 0, false or null.
     */
    private int id;
    private String kode;
    private String name;
    private String operator;
    private String isi;
    private String tglAkhir;
    /**
     * Prices are kept as text; nothing here checks that they hold digits.
     */
    private String harga;
    private String hargaJual;
    private String kodeOperator;
    private String textField;
    private String masa_aktif;
    private String tglAwal;
    private String tgl;
    private String status;
    private String aksi;
    private String type;
    private String komisi;
    private String linkDetail;
    /**
     * Boolean accessors in this class use a "get" prefix instead of "is".
     */
    private boolean loves;
    private String namaImage;
    private String keyboard;
    private String keterangan;
    /**
     * Separate from `kodeOperator` above; the operator-code accessors read and write
     * `kodeOperator`, not this field.
     */
    private String kode_operator;
    private String quota;
    private String aturan_pakai;
    private String nama_paket;
    private String poin;
    private String kodeCek;
    private boolean cekHarga;
    private boolean kunciTujuan;
    private String iklan;
    private String placeHolder;
    private boolean turun;
    /**
     * A string, not a number, and set only through setPosisiHarga.
     */
    private String posisiHarga;
    private boolean flashsale;
    private boolean checkLink;
    private String thumbnailUrl;
    private int versi;

    public String getAksi() {
        return aksi;
    }

    public void setAksi(String aksi) {
        this.aksi = aksi;
    }

    /**
     * Returns `cekHarga`; false until setCekHarga(true) is called.
     */
    public boolean getCekHarga() {
        return cekHarga;
    }

    public void setCekHarga(boolean cekHarga) {
        this.cekHarga = cekHarga;
    }

    /**
     * The accessor name drops the underscore: getAturanPakai and setAturanPakai work on
     * `aturan_pakai`.
     */
    public String getAturanPakai() {
        return aturan_pakai;
    }

    public void setAturanPakai(String aturan_pakai) {
        this.aturan_pakai = aturan_pakai;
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

    public String getIklan() {
        return iklan;
    }

    public void setIklan(String iklan) {
        this.iklan = iklan;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIsi() {
        return isi;
    }

    public void setIsi(String isi) {
        this.isi = isi;
    }

    /**
     * Reads `judul`, which Java allows to be declared further down the class.
     */
    public String getJudul() {
        return judul;
    }

    public void setJudul(String judul) {
        this.judul = judul;
    }

    private String judul;

    public String getKeterangan() {
        return keterangan;
    }

    public void setKeterangan(String keterangan) {
        this.keterangan = keterangan;
    }

    public String getKeyboard() {
        return keyboard;
    }

    public void setKeyboard(String keyboard) {
        this.keyboard = keyboard;
    }

    public String getKode() {
        return kode;
    }

    public void setKode(String kode) {
        this.kode = kode;
    }

    public String getKodeCek() {
        return kodeCek;
    }

    public void setKodeCek(String kodeCek) {
        this.kodeCek = kodeCek;
    }

    /**
     * Returns `kunciTujuan` as stored; defaults to false.
     */
    public boolean getKunciTujuan() {
        return kunciTujuan;
    }

    public void setKunciTujuan(boolean kunciTujuan) {
        this.kunciTujuan = kunciTujuan;
    }

    public String getKodeOperator() {
        return kodeOperator;
    }

    public void setKodeOperator(String kodeOperator) {
        this.kodeOperator = kodeOperator;
    }

    public String getKomisi() {
        return komisi;
    }

    public void setKomisi(String komisi) {
        this.komisi = komisi;
    }

    public String getLinkDetail() {
        return linkDetail;
    }

    public void setLinkDetail(String linkDetail) {
        this.linkDetail = linkDetail;
    }

    public boolean getLoves() {
        return loves;
    }

    public void setLoves(boolean loves) {
        this.loves = loves;
    }

    /**
     * Works on the underscored field `masa_aktif`.
     */
    public String getMasaAktif() {
        return masa_aktif;
    }

    public void setMasaAktif(String masa_aktif) {
        this.masa_aktif = masa_aktif;
    }

    public String getNamaImage() {
        return namaImage;
    }

    public void setNamaImage(String namaImage) {
        this.namaImage = namaImage;
    }

    /**
     * Works on the underscored field `nama_paket`.
     */
    public String getNamaPaket() {
        return nama_paket;
    }

    public void setNamaPaket(String nama_paket) {
        this.nama_paket = nama_paket;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getPlaceHolder() {
        return placeHolder;
    }

    public void setPlaceHolder(String placeHolder) {
        this.placeHolder = placeHolder;
    }

    public String getPoin() {
        return poin;
    }

    public void setPoin(String poin) {
        this.poin = poin;
    }

    public String getPosisiHarga() {
        return posisiHarga;
    }

    public void setPosisiHarga(String posisiHarga) {
        this.posisiHarga = posisiHarga;
    }

    public String getQuota() {
        return quota;
    }

    public void setQuota(String quota) {
        this.quota = quota;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTextField() {
        return textField;
    }

    public void setTextField(String textField) {
        this.textField = textField;
    }

    public String getTgl() {
        return tgl;
    }

    public void setTgl(String tgl) {
        this.tgl = tgl;
    }

    public String getTglAkhir() {
        return tglAkhir;
    }

    public void setTglAkhir(String tglAkhir) {
        this.tglAkhir = tglAkhir;
    }

    public String getTglAwal() {
        return tglAwal;
    }

    public void setTglAwal(String tglAwal) {
        this.tglAwal = tglAwal;
    }

    /**
     * Despite the "Hiden" prefix, this returns `turun` exactly as stored, with no inversion.
     */
    public boolean getHidenTurun() {
        return turun;
    }

    /**
     * Stores the argument unchanged into `turun`.
     */
    public void setHidenTurun(boolean turun) {
        this.turun = turun;
    }

    /**
     * Returns `flashsale` unchanged; the accessor name does not match the field name.
     */
    public boolean getHidenFlashsale() {
        return flashsale;
    }

    public void setHidenFlashsale(boolean flashsale) {
        this.flashsale = flashsale;
    }

    public boolean getCheckLink() {
        return checkLink;
    }

    public void setCheckLink(boolean checkLink) {
        this.checkLink = checkLink;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Plain int with no range check; defaults to 0 when never set.
     */
    public int getVersi() {
        return versi;
    }

    public void setVersi(int versi) {
        this.versi = versi;
    }
}
