/*
 * Mutable record for one product or message row, with string fields for codes, dates, prices and
 * descriptions plus selection flags. Accessors move values in and out unchanged, with no parsing,
 * so prices and dates stay strings.
 */
package com.jalravo.utils;

public class ProductItem2 {
    /**
     * idPesan has package access, so other classes in com.jalravo.utils can read or write it
     * without going through getIdPesan and setIdPesan.
     */
    String idPesan;
    private String stanzaID;
    private String sessionID;
    private String messageID;
    private String kategori;
    private String kode;
    private String operator;
    private String name;
    private String isi;
    private String tgl;
    private String tglAkhir;
    private String status;
    private String tglAwal;
    private String judul;
    private String keterangan;
    private String aksi;
    private String hargaJual;
    private String dateTitle;


    /**
     * id is an int that reads 0 until setId is called.
     */
    private int id;
    private String thumbnailUrl;
    private String ratating;

    /**
     * selected and showCheckbox start false and are set separately, so a row can be selected while
     * its checkbox is hidden.
     */
    private boolean selected;
    private boolean showCheckbox;
    private int versi;

    private String poin;
    private String harga;
    private String nama_paket;
    private String quota;
    private String aturan_pakai;
    private String masa_aktif;

    private String iklan;
    private String kode_operator;

    public void setKategori(String kategori) {
        this.kategori = kategori;
    }

    public void setKeterangan(String keterangan) {
        this.keterangan = keterangan;
    }

    public void setKode(String kode) {
        this.kode = kode;
    }

    /**
     * setMessageId writes messageID and setStanzaId writes stanzaID; the method names are
     * capitalized differently from the fields.
     */
    public void setMessageId(String messageID) {
        this.messageID = messageID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setShowCheckbox(boolean showCheckbox) {
        this.showCheckbox = showCheckbox;
    }

    public void setStanzaId(String stanzaID) {
        this.stanzaID = stanzaID;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTgl(String tgl) {
        this.tgl = tgl;
    }

    public void setTglAwal(String tglAwal) {
        this.tglAwal = tglAwal;
    }


    public String getAksi() {
        return aksi;
    }

    /**
     * dateTitle reads null until setDateTitle stores a value.
     */
    public String getDateTitle() {
        return dateTitle;
    }

    /**
     * harga is returned as the stored string; any numeric parsing of the price is left to the
     * caller.
     */
    public String getHarga() {
        return harga;
    }

    public int getId() {
        return id;
    }

    public String getIdPesan() {
        return idPesan;
    }

    public String getIsi() {
        return isi;
    }

    public String getJudul() {
        return judul;
    }

    public String getKategori() {
        return kategori;
    }

    public String getKeterangan() {
        return keterangan;
    }

    public String getKode() {
        return kode;
    }

    public String getName() {
        return name;
    }

    public String getOperator() {
        return operator;
    }

    public String getPoin() {
        return poin;
    }

    public String getStanzaId() {
        return stanzaID;
    }

    public String getStatus() {
        return status;
    }

    /**
     * tgl, tglAwal and the other date fields are plain strings, so no date format is enforced.
     */
    public String getTgl() {
        return tgl;
    }


    public String getTglAwal() {
        return tglAwal;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isShowCheckbox() {
        return showCheckbox;
    }

    public void setAksi(String aksi) {
        this.aksi = aksi;
    }

    public void setDateTitle(String dateTitle) {
        this.dateTitle = dateTitle;
    }

    public void setHarga(String harga) {
        this.harga = harga;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdPesan(String idPesan) {
        this.idPesan = idPesan;
    }

    public void setIsi(String isi) {
        this.isi = isi;
    }

    public void setJudul(String judul) {
        this.judul = judul;
    }
}
