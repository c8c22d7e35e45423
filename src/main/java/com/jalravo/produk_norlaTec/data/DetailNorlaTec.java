/*
 * An immutable package entry whose 22 values are all supplied at once through the constructor,
 * with no setters. Getters expose the price, quota, validity, name, code, tagging, title and
 * points values unchanged as Strings. Values such as opr, color, menu and detail have no getter,
 * but other classes in this package can read them directly because those fields are
 * package-private. Serializable lets instances pass through Java serialization; all fields are
 * Strings or booleans.
 */
package com.jalravo.produk_norlaTec.data;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class DetailNorlaTec implements Serializable {
    boolean is_favorit;
    boolean is_discount;
    /**
     * Public and not set by the constructor, so it is false until a caller assigns it directly.
     */
    public boolean isFlashSale;
    /**
     * Package-private, so classes in this package can read and write these fields directly without
     * a getter.
     */
    String menu, gangguan, opr, kode_opr, color, kode, nama, harga, harga_discount, kuota, masa_aktif, detail, catatan, tagging, ketentuan;
    String discount;
    private String title, subTitle, ket_harga, poin;

    /**
     * The parameters are 20 Strings and 2 booleans, and their order differs from the field
     * declarations. The compiler cannot catch two String arguments that are passed in swapped
     * positions, so callers must follow this parameter list exactly.
     */
    public DetailNorlaTec(String opr, String kode_opr, String color, String kode, String nama, String harga,
                           String kuota, String masa_aktif, String catatan, String tagging, String ketentuan,
                           boolean is_discount, String discount, String harga_discount, String menu, String gangguan,
                           String poin, String detail, boolean is_favorit, String title, String subTitle, String ket_harga) {
        this.opr = opr;
        this.kode_opr = kode_opr;
        this.color = color;
        this.kode = kode;
        this.nama = nama;
        this.harga = harga;
        this.kuota = kuota;
        this.masa_aktif = masa_aktif;
        this.catatan = catatan;
        this.tagging = tagging;
        this.ketentuan = ketentuan;
        this.is_discount = is_discount;
        this.discount = discount;
        this.harga_discount = harga_discount;
        this.menu = menu;
        this.gangguan = gangguan;
        this.poin = poin;
        this.detail = detail;
        this.is_favorit = is_favorit;
        this.title = title;
        this.subTitle = subTitle;
        this.ket_harga = ket_harga;
    }

    /**
     * Returns the raw price String without parsing it, so callers that need a number must convert
     * it themselves.
     */
    public String getHarga() {
        return harga;
    }

    public String getHargaDiscount() {
        return harga_discount;
    }

    public String getKetHarga() {
        return ket_harga;
    }

    public String getKode() {
        return kode;
    }

    public String getKuota() {
        return kuota;
    }

    public String getMasaAktif() {
        return masa_aktif;
    }

    public String getNama() {
        return nama;
    }

    public String getPoin() {
        return poin;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTagging() {
        return tagging;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFavorit() {
        return is_favorit;
    }
}
