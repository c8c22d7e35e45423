/*
 * The three comparators on harga and terjual parse those Strings with Integer.valueOf, so every
 * element sorted with them needs a non-null decimal integer in that field. A null value throws
 * NullPointerException, and a value such as "15.000" or one beyond int range throws
 * NumberFormatException. Because they compare numbers and not text, "5000" sorts before "15000"
 * when ascending, whereas a String comparison would put "15000" first. The no-arg constructor
 * leaves harga and terjual null, so those objects must have the fields filled before they are
 * sorted with these comparators. fav_int and is_favorit have setters, so ordering by
 * sorting_favorit can change after construction.
 */
package com.jalravo.produk_norlaTec.data;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Carries the same package fields as DetailNorlaTec plus textField, tipe_aktif, terjual,
 * kuotaFilter, fav_int, isCheckHarga and id_paket. The static comparators below order lists by
 * price, sales count or fav_int.
 */
@Keep
public class DetailNorlaTec_2021 implements Serializable {
    boolean is_favorit, is_discount;
    /**
     * Not a constructor parameter, so it stays false unless a caller assigns it directly.
     */
    public boolean isFlashSale;
    String menu, gangguan, opr, kode_opr, color, kode, nama, harga, harga_discount, kuota, masa_aktif, detail, catatan, tagging, ketentuan;

    public String getId_paket() {
        return id_paket;
    }

    /**
     * Set only by the 29-argument constructor; the no-arg constructor leaves it null.
     */
    String id_paket;
    String discount, terjual;
    private String title, subTitle, ket_harga, poin, textField, tipe_aktif;
    /**
     * Public, so it can be read or overwritten directly as well as through getKuotaFilter.
     */
    public String kuotaFilter;

    /**
     * Changing this value after a list is sorted with sorting_favorit does not reorder that list;
     * the list has to be sorted again.
     */
    public void setFav_int(int fav_int) {
        this.fav_int = fav_int;
    }

    int fav_int;
    private boolean isCheckHarga;

    /**
     * Same positional risk as DetailNorlaTec: 29 arguments, nearly all Strings, in an order that
     * does not follow the field declarations.
     */
    public DetailNorlaTec_2021(String opr, String kode_opr, String color, String kode, String nama, String harga, String kuota, String masa_aktif, String catatan, String tagging, String ketentuan, boolean is_discount, String discount, String harga_discount, String menu, String gangguan, String poin, String detail, boolean is_favorit, String title, String subTitle, String ket_harga, String textField, String tipe_aktif, String terjual, String kuotaFilter, int fav_int, boolean isCheckHarga, String id_paket) {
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
        this.textField = textField;
        this.tipe_aktif = tipe_aktif;

        // Must hold a decimal integer String for sorting_terlaris to work on this object.
        this.terjual = terjual;

        this.kuotaFilter = kuotaFilter;
        this.fav_int = fav_int;
        this.isCheckHarga = isCheckHarga;
        this.id_paket = id_paket;

    }

    public String getColor() {
        return color;
    }

    public String getDetail() {
        return detail;
    }

    public int getFav_int() {
        return fav_int;
    }

    public String getGangguan() {
        return gangguan;

    }

    public String getHarga() {
        return harga;
    }

    public String getHargaDiscount() {
        return harga_discount;
    }

    public boolean getIsCheckHarga() {
        return isCheckHarga;
    }

    public String getKetHarga() {
        return ket_harga;
    }

    public String getKetentuan() {
        return ketentuan;
    }

    public String getKode() {
        return kode;
    }

    public String getKode_opr() {
        return kode_opr;
    }

    public String getKuota() {
        return kuota;
    }

    public String getKuotaFilter() {
        return kuotaFilter;
    }

    public String getMasaAktif() {
        return masa_aktif;
    }

    public String getMenu() {
        return menu;
    }

    public String getNama() {
        return nama;
    }

    public String getOpr() {
        return opr;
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

    public String getTerjual() {
        return terjual;
    }

    public String getTitle() {
        return title;
    }

    public String gettextField() {
        return textField;
    }

    public boolean isFavorit() {
        return is_favorit;
    }

    /**
     * Returns the discount flag passed to the constructor; there is no setter, so it stays false
     * for objects made with the no-arg constructor.
     */
    public boolean is_discount() {
        return is_discount;
    }

    /**
     * Reads the same field as isFavorit, so the two always return the same value.
     */
    public boolean isIs_favorit() {
        return is_favorit;
    }

    public void setIs_favorit(boolean is_favorit) {
        this.is_favorit = is_favorit;
    }

    /**
     * Leaves every String null and every flag false or zero; only menu, is_favorit and fav_int can
     * be filled afterwards through setters here.
     */
    public DetailNorlaTec_2021() {
    }

    public void setMenu(String menu) {
        this.menu = menu;
    }

    /**
     * Ascending by numeric price, e.g. "15000", "5000" and "9000" become 5000, 9000, 15000.
     */
    public static Comparator<DetailNorlaTec_2021> sorting_harga_terendah = new Comparator<DetailNorlaTec_2021>() {
        @Override
        public int compare(DetailNorlaTec_2021 s1, DetailNorlaTec_2021 s2) {
            // toUpperCase does not change decimal digits; parsing still fails on null or on
            // non-numeric text.
            Integer rollno1 = Integer.valueOf(s1.getHarga().toUpperCase());
            Integer rollno2 = Integer.valueOf(s2.getHarga().toUpperCase());
            return rollno1.compareTo(rollno2);
        }

    };
    /**
     * Descending by numeric price: comparing rollno2 with rollno1 reverses the order, so 15000,
     * 9000, 5000.
     */
    public static Comparator<DetailNorlaTec_2021> sorting_harga_tertinggi = new Comparator<DetailNorlaTec_2021>() {
        @Override
        public int compare(DetailNorlaTec_2021 s1, DetailNorlaTec_2021 s2) {
            Integer rollno1 = Integer.valueOf(s1.getHarga().toUpperCase());
            Integer rollno2 = Integer.valueOf(s2.getHarga().toUpperCase());
            return rollno2.compareTo(rollno1);
        }
    };

    /**
     * Descending by units sold, parsed from terjual the same way as the price comparators parse
     * harga, so the highest count comes first.
     */
    public static Comparator<DetailNorlaTec_2021> sorting_terlaris = new Comparator<DetailNorlaTec_2021>() {
        @Override
        public int compare(DetailNorlaTec_2021 fw1, DetailNorlaTec_2021 fw2) {
            Integer rollno1 = Integer.valueOf(fw1.getTerjual().toUpperCase());
            Integer rollno2 = Integer.valueOf(fw2.getTerjual().toUpperCase());
            return rollno2.compareTo(rollno1);
        }
    };
    /**
     * Ascending by fav_int, e.g. values 3, 1, 2 sort to 1, 2, 3; no parsing is involved, so it
     * cannot throw on these fields.
     */
    public static Comparator<DetailNorlaTec_2021> sorting_favorit = new Comparator<DetailNorlaTec_2021>() {
        @Override
        public int compare(DetailNorlaTec_2021 fw1, DetailNorlaTec_2021 fw2) {
            Integer rollno1 = Integer.valueOf(fw1.fav_int);
            Integer rollno2 = Integer.valueOf(fw2.fav_int);

            return rollno1.compareTo(rollno2);
        }
    };

}
