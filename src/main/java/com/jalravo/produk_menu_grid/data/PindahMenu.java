/*
 * Plain mutable holder for one menu or product entry. Almost every attribute is a String. Values
 * go in one by one through setters and come back out through getters, with no validation or
 * defaults, so an unset String reads as null and an unset boolean as false. Implementing
 * Serializable lets the whole object be written out and restored as one unit, so any field added
 * later must also be serializable.
 */
package com.jalravo.produk_menu_grid.data;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class PindahMenu implements Serializable {
	/**
	 * The int ID reads as 0 until setID is called.
	 */
	private int ID;
	private String gambar;
	private String judulMenu;
	private String groupMenu;
	private String homeMenu;
	private String kodeOperator;
	private String status;
	private String komisi;
	private String kategori;
	private String kode;
	private String kodeCek;
	private String detail;
	private String operator;
	private String namaPaket;
	/**
	 * Price, points, quota and active period are kept as text, so any numeric parsing or
	 * comparison is up to the caller.
	 */
	private String harga;
	private String poin;
	private String quota;
	private String masaAktif;
	private String keteranganProduk;
	/**
	 * Both flags stay false unless setCekharga or setCekLink is called.
	 */
	private boolean cekharga;
	private boolean cekLink;
	private String scheme;
	private String formatTrx;
	private String aksiMenu;
	private String keterangan;
	private String linkDetail;
	private String aturanPakai;
	private String textFile;

	public String getAksiMenu() {
		return aksiMenu;
	}

	public String getFormatTrx() {
		return formatTrx;
	}

	public String getScheme() {
		return scheme;
	}

	public String getHarga() {
		return harga;
	}

	public String getPoin() {
		return poin;
	}

	public String getQuota() {
		return quota;
	}

	public String getMasaAktif() {
		return masaAktif;
	}


	public String getKeteranganProduk() {
		return keteranganProduk;
	}

	public String getOperator() {
		return operator;
	}

	public String getNamaPaket() {
		return namaPaket;
	}

	public boolean getCekharga() {
		return cekharga;
	}

	public String getDetail() {
		return detail;
	}


	public String getKomisi() {
		return komisi;
	}

	public String getKeterangan() {
		return keterangan;
	}

	public String getGambar() {
		return gambar;
	}

	public String getAturanPakai() {
		return aturanPakai;
	}

	/**
	 * getTextField returns the textFile field, which is the one setTextFile writes, even though
	 * the two names differ.
	 */
	public String getTextField() {
		return textFile;
	}

	/**
	 * getJudul reads the value written by setJudulMenu.
	 */
	public String getJudul() {
		return judulMenu;
	}

	public String getLinkDetail() {
		return linkDetail;
	}

	public String getGroupMenu() {
		return groupMenu;
	}

	public String getHomeMenu() {
		return homeMenu;
	}

	public String getKodeOperator() {
		return kodeOperator;
	}

	public String getKategori() {
		return kategori;
	}

	public boolean getCekLink() {
		return cekLink;
	}

	public String getKodeCek() {
		return kodeCek;
	}


	public String getKeterangan_new() {
		return keterangan_new;
	}

	/**
	 * keterangan_new is package-private and separate from keterangan, so setKeterangan_new changes
	 * only this field and getKeterangan still returns the other one.
	 */
	String keterangan_new;


	public void setAksiMenu(String aksiMenu) {
		this.aksiMenu = aksiMenu;
	}

	public void setAturanPakai(String aturanPakai) {
		this.aturanPakai = aturanPakai;
	}

	public void setTextFile(String textFile) {
		this.textFile = textFile;
	}

	public void setKeterangan(String keterangan) {
		this.keterangan = keterangan;
	}

	public void setLinkDetail(String linkDetail) {
		this.linkDetail = linkDetail;
	}

	public void setFormatTrx(String formatTrx) {
		this.formatTrx = formatTrx;
	}

	/**
	 * The capitalised parameter Scheme is stored in the lower-case field scheme.
	 */
	public void setScheme(String Scheme) {
		this.scheme = Scheme;
	}

	public void setCekLink(boolean cekLink) {
		this.cekLink = cekLink;
	}

	public void setHarga(String harga) {
		this.harga = harga;
	}

	public void setPoin(String poin) {
		this.poin = poin;
	}

	public void setQuota(String quota) {
		this.quota = quota;
	}

	public void setMasaAktif(String masaAktif) {
		this.masaAktif = masaAktif;
	}

	public void setKeteranganProduk(String keteranganProduk) {
		this.keteranganProduk = keteranganProduk;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setNamaPaket(String namaPaket) {
		this.namaPaket = namaPaket;
	}

	public void setCekharga(boolean cekharga) {
		this.cekharga = cekharga;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public void setKomisi(String komisi) {
		this.komisi = komisi;
	}

	public void setGambar(String gambar) {
		this.gambar = gambar;
	}


	public void setJudulMenu(String judul) {
		judulMenu = judul;
	}


	public void setGroupMenu(String groupMenu) {
		this.groupMenu = groupMenu;
	}

	public void setHomeMenu(String homeMenu) {
		this.homeMenu = homeMenu;
	}

	public void setKategori(String kategori) {
		this.kategori = kategori;
	}

	public void setKodeOperator(String kodeOperator) {
		this.kodeOperator = kodeOperator;
	}

	/**
	 * kode, status and ID can be written here, but this class has no getter that returns them.
	 */
	public void setKode(String kode) {
		this.kode = kode;
	}



	public void setKeterangan_new(String keterangan) {
		this.keterangan_new = keterangan;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setKodeCek(String kodeCek) {
		this.kodeCek = kodeCek;
	}
}
