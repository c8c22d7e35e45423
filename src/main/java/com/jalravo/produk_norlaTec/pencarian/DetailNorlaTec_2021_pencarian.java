/*
 * Holds one product entry that Gson builds from a "detail" object of the cached JSON, plus
 * favourite flags that are filled in after parsing. Gson writes the fields by reflection and
 * matches each JSON key to the field with the same name, so renaming a field changes which key
 * fills it. The getters and setters are plain accessors. Once kode is set, is_favorit and fav_int
 * are set as a pair from the favourite database, and sorting_favorit then orders items by fav_int.
 */
package com.jalravo.produk_norlaTec.pencarian;

import android.content.Context;

import androidx.annotation.Keep;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalravo.utils.UserSessionHelper;

import app.database.FavoriteProductDatabase;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps the class and its fields from being stripped or renamed when the app is shrunk, because
 * Gson finds the fields by name at run time.
 */
@Keep
public class DetailNorlaTec_2021_pencarian {

    /**
     * Each field stays null when its key is absent from the JSON. The adapter passes color to
     * Color.parseColor, so it must hold a string that method accepts, such as "#1E88E5".
     */
    String title, sub_title, opr, masa_aktif, kuota, color, tipe_aktif, text_color,ket_harga,nama,kode_opr,kode,harga;
    /**
     * isCheckHarga has no setter in this class, so its value comes from Gson or stays at the
     * default false. When it is true, the adapter hides the price.
     */
    boolean is_discount,isCheckHarga;
    /**
     * gangguan is compared with "true", ignoring case, when a row is tapped, so the JSON must
     * supply it for the tap to work.
     */
    String harga_discount,harga_coret,discount,gangguan,catatan;
    /**
     * Set to 1 or 2 after parsing, by checkFavorite or by the observer. An item that skips that step
     * keeps 0 and sorts ahead of both.
     */
    int fav_int;

    public String getCatatan() {
        return catatan;
    }

    public void setCatatan(String catatan) {
        this.catatan = catatan;
    }

    public String getHarga() {
        return harga;
    }

    public void setHarga(String harga) {
        this.harga = harga;
    }

    public String getGangguan() {
        return gangguan;
    }

    public void setGangguan(String gangguan) {
        this.gangguan = gangguan;
    }

    public int getFav_int() {
        return fav_int;
    }

    public void setFav_int(int fav_int) {
        this.fav_int = fav_int;
    }

    public int getTerjual() {
        return terjual;
    }

    public void setTerjual(int terjual) {
        this.terjual = terjual;
    }

    int terjual;

    public JsonArray getDetail() {
        return detail;
    }

    public void setDetail(JsonArray detail) {
        this.detail = detail;
    }

    /**
     * detail, menu and textField keep the nested JSON as Gson tree objects rather than mapping it
     * to classes.
     */
    JsonArray detail;
    String poin,tagging,ketentuan;
    JsonArray menu;
    JsonObject textField;
    /**
     * Orders items ascending by fav_int. With 1 for a favourite and 2 for the rest, comparing a
     * favourite with another item gives -1, so favourites come first. Equal values give 0, so a
     * stable sort such as List.sort keeps the original order within each group.
     */
    public static Comparator<DetailNorlaTec_2021_pencarian> sorting_favorit = new Comparator<DetailNorlaTec_2021_pencarian>() {

        public int compareFavorit(DetailNorlaTec_2021_pencarian f1, DetailNorlaTec_2021_pencarian f2) {
            int rating = 0;
            try {
                rating = Integer.valueOf(f1.getFav_int()).compareTo(f2.getFav_int());
            } catch (Exception e) {
            }
            return rating;

        }

        @Override
        public int compare(DetailNorlaTec_2021_pencarian o1, DetailNorlaTec_2021_pencarian o2) {
            return compareFavorit(o1, o2);
        }
    };


    public String getPoin() {
        return poin;
    }

    public void setPoin(String poin) {
        this.poin = poin;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getTagging() {
        return tagging;
    }

    public void setTagging(String tagging) {
        this.tagging = tagging;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getKetentuan() {
        return ketentuan;
    }

    public void setKetentuan(String ketentuan) {
        this.ketentuan = ketentuan;
    }

    /**
     * Must run after kode is set, because the lookup uses getKode() together with the session's
     * getAcUpper() value. A non-empty list of matching codes marks the item as a favourite. A new
     * database helper and a new session helper are created on every call.
     */
    public void checkFavorite(Context context) {
        String note_ = new UserSessionHelper(context).getAcUpper();
        FavoriteProductDatabase dbCart = new FavoriteProductDatabase(context);
        List<String> code_list = new ArrayList<>();
        code_list = dbCart.getCodesByCodeAndNote(getKode(), note_);
        // Favourites sort first: 1 = favourite, 2 = other
        if (code_list.size() > 0) {
            // Both flags change together: the adapter shows the favourite icon from is_favorit,
            // while sorting reads fav_int.
            setIs_favorit(true);
            setFav_int(1);
        } else {
            setIs_favorit(false);
            setFav_int(2);
        }
    }


    public JsonObject getTextField() {
        return textField;
    }

    public void setTextField(JsonObject textField) {
        this.textField = textField;
    }

    public String getHarga_coret() {
        return harga_coret;
    }

    public void setHarga_coret(String harga_coret) {
        this.harga_coret = harga_coret;
    }

    public String getHarga_discount() {
        return harga_discount;
    }

    public void setHarga_discount(String harga_discount) {
        this.harga_discount = harga_discount;
    }

    public boolean getIsCheckHarga() {
        return isCheckHarga;
    }


    public boolean isIs_favorit() {
        return is_favorit;
    }

    public void setIs_favorit(boolean is_favorit) {
        this.is_favorit = is_favorit;
    }

    /**
     * Gson may also fill this from an is_favorit key, but checkFavorite or the observer overwrites
     * it after parsing.
     */
    boolean is_favorit;

    public boolean isIs_discount() {
        return is_discount;
    }

    public void setIs_discount(boolean is_discount) {
        this.is_discount = is_discount;
    }

    public String getTipe_aktif() {
        return tipe_aktif;
    }

    public void setTipe_aktif(String tipe_aktif) {
        this.tipe_aktif = tipe_aktif;
    }

    public String getKet_harga() {
        return ket_harga;
    }

    public void setKet_harga(String ket_harga) {
        this.ket_harga = ket_harga;
    }

    public String getNama() {
        return nama;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public String getKode_opr() {
        return kode_opr;
    }

    public void setKode_opr(String kode_opr) {
        this.kode_opr = kode_opr;
    }

    public String getKode() {
        return kode;
    }

    public void setKode(String kode) {
        this.kode = kode;
    }

    public JsonArray getMenu() {
        return menu;
    }

    public void setMenu(JsonArray menu) {
        this.menu = menu;
    }

    public String getText_color() {
        return text_color;
    }

    public void setText_color(String text_color) {
        this.text_color = text_color;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public String getOpr() {
        return opr;
    }

    public void setOpr(String opr) {
        this.opr = opr;
    }

    public String getMasa_aktif() {
        return masa_aktif;
    }

    public void setMasa_aktif(String masa_aktif) {
        this.masa_aktif = masa_aktif;
    }

    public String getKuota() {
        return kuota;
    }

    public void setKuota(String kuota) {
        this.kuota = kuota;
    }
}
