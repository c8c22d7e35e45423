package com.jalravo.game;

import java.util.List;

/** One game voucher of the list in game.MainActivity; prices and selling prices are index-aligned. */
public class Voucher {

    private String name;
    private String code;
    private String status;
    private String image;
    private String category;
    private List<String> prices;
    private List<String> sellingPrices;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public List<String> getPrices() {
        return prices;
    }

    public void setPrices(List<String> prices) {
        this.prices = prices;
    }

    public List<String> getSellingPrices() {
        return sellingPrices;
    }

    public void setSellingPrices(List<String> sellingPrices) {
        this.sellingPrices = sellingPrices;
    }
}
