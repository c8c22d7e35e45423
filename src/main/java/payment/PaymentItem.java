/*
 * Gson model of one payment entry received as JSON. Each @SerializedName binds a JSON key to a
 * field, e.g. the key "imgmethodpembayaran" fills img_method_pembayaran. All fields are boxed or
 * String and marked @Nullable, so a key missing from the JSON leaves its field null, except
 * shimer. Getters and setters pass values through unchanged.
 */
package payment;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public final class PaymentItem {
    /**
     * Boxed, so an absent price arrives as null, and unboxing getHarga() into an int then throws
     * NullPointerException.
     */
    @SerializedName("harga")
    @Nullable
    private Integer harga;
    @SerializedName("id")
    @Nullable
    private Integer id;
    @SerializedName("idsql")
    @Nullable
    private String idsql;
    @SerializedName("imgmethodpembayaran")
    @Nullable
    private String img_method_pembayaran;
    @SerializedName("keterangan")
    @Nullable
    private String keterangan;
    @SerializedName("kodeproduk")
    @Nullable
    private String kodeproduk;
    @SerializedName("produk")
    @Nullable
    private String produk;
    @SerializedName("response")
    @Nullable
    private String response;
    @SerializedName("service")
    @Nullable
    private String service;
    @SerializedName("status")
    @Nullable
    private String status;
    /**
     * Starts as true. Gson builds the object through this class's implicit no-argument
     * constructor, so a response without the "shimer" key keeps the value true.
     */
    @SerializedName("shimer")
    @Nullable
    private Boolean shimer = true;



    public final Integer getHarga() {
        return this.harga;
    }

    public final String getIdsql() {
        return this.idsql;
    }

    public final String getImgMethodPembayaran() {
        return this.img_method_pembayaran;
    }

    public final String getKeterangan() {
        return this.keterangan;
    }

    public final String getProduk() {
        return this.produk;
    }

    public final String getService() {
        return this.service;
    }

    public final Boolean getShimer() {
        return this.shimer;
    }

    public final String getStatus() {
        return this.status;
    }



    public final void setHarga(Integer harga) {
        this.harga = harga;
    }

    public final void setIdsql(String idsql) {

        this.idsql = idsql;
    }

    public final void setImgMethodPembayaran(String imgMethodPembayaran) {

        this.img_method_pembayaran = imgMethodPembayaran;
    }

    public final void setKeterangan(String keterangan) {

        this.keterangan = keterangan;
    }

    public final void setProduk(String produk) {

        this.produk = produk;
    }

    public final void setService(String service) {

        this.service = service;
    }

    public final void setShimer(Boolean shimer) {

        this.shimer = shimer;
    }

    public final void setStatus(String status) {

        this.status = status;
    }
}
