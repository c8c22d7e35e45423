/*
 * Gson-mapped set of eight nullable Boolean flags, each read from the JSON key of the same name
 * and exposed through a getter and setter pair. The flags arrive as the nested aksiButton object
 * of a DataHistory entry. @Keep stops code shrinking from renaming or removing the fields that
 * Gson finds by reflection. Serializable lets an instance travel inside a serialized DataHistory,
 * for example in a Bundle.
 */
package com.jalravo.menu_historitrx.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class AksiButton implements Serializable {

    /**
     * Boxed Boolean rather than boolean, so a key absent from the JSON leaves null; unboxing such
     * a value into a primitive boolean throws a NullPointerException.
     */
    @SerializedName("isHiddenEditHargaJual")
    @Expose
    private Boolean isHiddenEditHargaJual;
    @SerializedName("isBagikan")
    @Expose
    private Boolean isBagikan;
    @SerializedName("isCetak")
    @Expose
    private Boolean isCetak;
    @SerializedName("isLihatBuktiBayar")
    @Expose
    private Boolean isLihatBuktiBayar;
    @SerializedName("isProsesUlang")
    @Expose
    private Boolean isProsesUlang;
    @SerializedName("isSimpanFavorit")
    @Expose
    private Boolean isSimpanFavorit;
    @SerializedName("isSimpanPDF")
    @Expose
    private Boolean isSimpanPDF;
    @SerializedName("isSimpanTerjadwal")
    @Expose
    private Boolean isSimpanTerjadwal;

    public Boolean getHiddenEditHargaJual() {
        return isHiddenEditHargaJual;
    }

    public void setHiddenEditHargaJual(Boolean isHiddenEditHargaJual) {
        this.isHiddenEditHargaJual = isHiddenEditHargaJual;
    }

    public Boolean getIsBagikan() {
        return isBagikan;
    }

    /**
     * The parameter name differs from the field, but the value is stored in isBagikan, the field
     * read and written under the "isBagikan" key.
     */
    public void setIsBagikan(Boolean isShareData) {
        this.isBagikan = isShareData;
    }

    public Boolean getIsCetak() {
        return isCetak;
    }

    public void setIsCetak(Boolean isCetak) {
        this.isCetak = isCetak;
    }

    public Boolean getIsLihatBuktiBayar() {
        return isLihatBuktiBayar;
    }

    public void setIsLihatBuktiBayar(Boolean isLihatBuktiBayar) {
        this.isLihatBuktiBayar = isLihatBuktiBayar;
    }

    public Boolean getIsProsesUlang() {
        return isProsesUlang;
    }

    public void setIsProsesUlang(Boolean isProsesUlang) {
        this.isProsesUlang = isProsesUlang;
    }

    public Boolean getIsSimpanFavorit() {
        return isSimpanFavorit;
    }

    public void setIsSimpanFavorit(Boolean isSimpanFavorit) {
        this.isSimpanFavorit = isSimpanFavorit;
    }

    public Boolean getIsSimpanPDF() {
        return isSimpanPDF;
    }

    public void setIsSimpanPDF(Boolean isSimpanPDF) {
        this.isSimpanPDF = isSimpanPDF;
    }

    public Boolean getIsSimpanTerjadwal() {
        return isSimpanTerjadwal;
    }

    public void setIsSimpanTerjadwal(Boolean isSimpanTerjadwal) {
        this.isSimpanTerjadwal = isSimpanTerjadwal;
    }

}
