/*
 * Mutable holder for one product's display data and amount limits; each getter returns exactly
 * what the matching setter stored, with no validation or conversion.
 */
package com.jalravo.utils;

public class ProductDetail {
    private String name;
    private String category;
    private String description;
    private String note;
    /**
     * imageUrl is kept as a plain string and is not parsed here.
     */
    private String imageUrl;
    private String code;
    /**
     * maxAmount and minAmount start at 0 and are stored as given, so nothing here keeps minAmount
     * at or below maxAmount; callers that read them as a range must set both.
     */
    private int maxAmount;
    private int minAmount;


    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public int getMaxAmount() {
        return maxAmount;
    }

    public int getMinAmount() {
        return minAmount;
    }

    public String getNote() {
        return note;
    }

    public String getCode() {
        return code;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setMaxAmount(int maxAmount) {
        this.maxAmount = maxAmount;
    }

    public void setMinAmount(int minAmount) {
        this.minAmount = minAmount;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
