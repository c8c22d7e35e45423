/*
 * Holds one product or menu entry as a mutable bean with private fields. Most fields pair with a
 * plain setter and getter that store and return the value unchanged. Prices, commissions, nominal
 * amounts, points and codes are all kept as strings, so any numeric parsing or formatting happens
 * in the caller. Entries can nest through detailProduk, a list of the same type.
 */
package com.jalravo.utils;

import java.util.ArrayList;

import org.json.JSONArray;

public class ProductItem {
    private String namaImage;
    private String keterangan;
    private String keterangan_new;
    private String keteranganProduk;
    private String detailKeterangan;
    /**
     * An org.json array kept alongside the plain hlr string. The two are independent fields, and
     * setHlr updates only the string.
     */
    private JSONArray hlrArray;
    private String hlr;
    private String kodeProduk;
    private String detailcostumproduk;
    private String komisi;
    private String detail;
    private String image;
    private String harga;
    private String nama;
    private String namaNew;
    private String kategori;
    private String judul;
    private  String groupMenu;
    private  String status;
    /**
     * Kept separately from the string status; setStatus writes only the string, never this flag.
     */
    private boolean statusBoolean;
    private String isi;
    private int imageDrawable;
    /**
     * Package-private, like id_youtube, so other classes in com.jalravo.utils can read and write
     * it directly without an accessor.
     */
    String tipe;
    private String nominal;
    private String linkImage;
    private String linkWeb;
    private String poin;

    private String kodeOperator;


    private String formatTrx;
    private String kodeTransaksi;
    private String kodeTransaksi2;

    /**
     * A list of ProductItem, letting one entry hold child entries of the same type and so form a
     * tree.
     */
    private ArrayList<ProductItem> detailProduk;
    private ArrayList<DataDetail> detail3;
    private String kodeCek;

    String id_youtube;

    private String menu;

    private String textField;
    private String titleHint;
    private String hint;
    private String keyboard;
    /**
     * Boolean companion to the keyboard string. They are separate fields, and neither is derived
     * from the other.
     */
    private boolean keyboardNomor;


    public void setAksi(String aksi) {
        this.aksi = aksi;
    }

    /**
     * Declared after its setter. Java resolves fields regardless of declaration order, so setAksi
     * above compiles against it.
     */
    private String aksi;

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setDetailcostumproduk(String detailcostumproduk) {
        this.detailcostumproduk = detailcostumproduk;
    }

    public void setFormatTrx(String formatTrx) {
        this.formatTrx = formatTrx;
    }

    public void setGroupMenu(String groupMenu) {
        this.groupMenu = groupMenu;
    }

    public void setHarga(String harga) {
        this.harga = harga;
    }

    public void setHlr(String hlr) {
        this.hlr = hlr;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setJudul(String judul) {
        this.judul = judul;
    }

    public void setKategori(String kategori) {
        this.kategori = kategori;
    }

    public void setKeterangan(String keterangan) {
        this.keterangan = keterangan;
    }

    public void setKeteranganProduk(String keteranganProduk) {
        this.keteranganProduk = keteranganProduk;
    }

    /**
     * The accessor pair uses the name KeteranganNew while the field is keterangan_new. Renaming
     * one side does not affect the other.
     */
    public void setKeteranganNew(String keterangan_new) {
        this.keterangan_new = keterangan_new;
    }

    public void setKodeCek(String kodeCek) {
        this.kodeCek = kodeCek;
    }

    public void setKodeProduk(String kodeProduk) {
        this.kodeProduk = kodeProduk;
    }

    public void setKodeTransaksi(String kodeTransaksi) {
        this.kodeTransaksi = kodeTransaksi;
    }

    public void setKodeTransaksi2(String kodeTransaksi2) {
        this.kodeTransaksi2 = kodeTransaksi2;
    }

    public void setKomisi(String komisi) {
        this.komisi = komisi;
    }

    public void setLinkImage(String linkImage) {
        this.linkImage = linkImage;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public void setNamaImage(String namaImage) {
        this.namaImage = namaImage;
    }

    public void setNominal(String nominal) {
        this.nominal = nominal;
    }

    /**
     * Writes the operator field declared further down, not kodeOperator, which is a separate field
     * with no accessor here.
     */
    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setPoin(String poin) {
        this.poin = poin;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTextField(String textField) {
        this.textField = textField;
    }

    private String operator;


    public String getAksi() { return aksi; }

    public String getDetail() {
        return detail;
    }


    public String getDetailcostumproduk() {
        return detailcostumproduk;
    }

    public String getFormatTrx() {
        return formatTrx;
    }

    public String getGroupMenu() {
        return groupMenu;
    }

    public String getHarga() {
        return harga;
    }

    public String getImage() {
        return image;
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

    public String getKeteranganProduk() {
        return keteranganProduk;
    }

    public String getKeteranganNew() {
        return keterangan_new;
    }

    public String getKeyboard() {
        return keyboard;
    }

    public String getKodeCek() {
        return kodeCek;
    }

    public String getKodeProduk() {
        return kodeProduk;
    }

    public String getKodeTransaksi() {
        return kodeTransaksi;
    }

    public String getKodeTransaksi2() {
        return kodeTransaksi2;
    }

    public String getKomisi() {
        return komisi;
    }

    public String getLinkImage() {
        return linkImage;
    }

    public String getNama() {
        return nama;
    }

    public String getNamaImage() {
        return namaImage;
    }

    public String getNominal() {
        return nominal;
    }

    public String getOperator() {
        return operator;
    }

    public String getPoin() {
        return poin;
    }

    public String getStatus() {
        return status;
    }

    public String getTextField() {
        return textField;
    }



}
