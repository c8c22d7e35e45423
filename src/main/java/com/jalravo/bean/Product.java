/*
 * Holds a product's numeric id, name and image URL and carries them between Android components as
 * a Parcelable. writeToParcel writes an int and then two strings, and the private Parcel
 * constructor reads them back in that same order, so the two must change together. Equality and
 * hash code use the id alone.
 */
package com.jalravo.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Product implements Parcelable {

    private int productId;
    private String productName;
    private String  imageUrl;

    public Product() {}

    // Constructor using Parcel for deserialization
    private Product(Parcel in) {
        // Reads mirror the write order in writeToParcel; swapping the two string reads would put
        // the name into imageUrl.
        productId = in.readInt();
        productName = in.readString();
        imageUrl = in.readString();
    }

    // Getters and Setters
    public int getId() { return productId; }
    public void setId(int id) { this.productId = id; }

    public void setName(String name) { this.productName = name; }
    public String getName() { return productName; }

    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getImageUrl() { return imageUrl; }

    // Parcelable implementation
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getId());
        dest.writeString(getName());
        dest.writeString(getImageUrl());
    }

    // Use CREATOR for creating the object from Parcel
    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    // equals() and hashCode() for object comparison
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Product product = (Product) o;
        // Name and imageUrl are ignored, so two products with id 5 and different names are equal.
        return productId == product.productId; // Compare based on ID
    }

    @Override
    public int hashCode() {
        // Agrees with equals because it uses only productId; for id 5 the hash is 36.
        return productId + 31;
    }

    @Override
    public String toString() {
        return "Product [id=" + productId + ", name=" + productName + ", imageUrl=" + imageUrl + "]";
    }
}
