/*
 * Holds the details of one train booking as plain strings, plus the list of passengers on it.
 * Callers fill it through setters and read it through getters; no value is parsed, checked or
 * derived here. Being Serializable, it can be written with Java serialization only while every
 * element in the passenger list can be too, which DetailDataPenumpang allows. @Keep tells
 * Android's shrinker to keep the class and its members as they are.
 */
package com.jalravo.produk_tiket_kereta;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;

@Keep
public class DataDetailPemesanan implements Serializable{
    /**
     * Every field, including prices, fees and dates, is a raw string. Each getter returns null
     * until its setter is called. The field extaFee is written by setExtaFee and read by
     * getExtraFee.
     */
    private String wagonCode,productCode,extaFee,discount,date,tglKeberangkatan,
        transactionId,bookingStatus,normalSales,tglExpired,tglExpired2,trainClass,
        tanggalPesan,origin,destination,time,bookBalance,komisi,nominalAdmin,
        kategori,kereta,grand_total,bookingCode;
    /**
     * Stores the caller's list by reference. Later changes the caller makes to that list show up
     * here, and the reverse is true as well.
     */
    private ArrayList <DetailDataPenumpang> passanger;
    /**
     * Written only by setNomorKereta and read only by getTrainNumber, so those two names refer to
     * the same value.
     */
    private String train_number;

    public String getBookBalance() {
        return bookBalance;
    }

    public String getBookingCode() {
        return bookingCode;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    public String getDate() {
        return date;
    }

    public String getDestination() {
        return destination;
    }

    /**
     * Returns the value stored by setDiscount. The getter and setter names differ, but they share
     * the one field.
     */
    public String getDiskon() {
        return discount;
    }

    /**
     * Paired with setExtaFee, whose name is spelled differently from this getter.
     */
    public String getExtraFee() {
        return extaFee;
    }

    /**
     * Paired with setGrandTotal, both backed by the grand_total field.
     */
    public String getGrandTotal() {
        return grand_total;
    }

    public String getKategori() {
        return kategori;
    }

    public String getKereta() {
        return kereta;
    }

    public String getNominalAdmin() {
        return nominalAdmin;
    }

    public String getOrigin() {
        return origin;
    }

    /**
     * Returns the stored list instance itself, not a copy, or null if setPassanger was never
     * called.
     */
    public ArrayList<DetailDataPenumpang> getPassanger() {
        return passanger;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getTglExpired() {
        return tglExpired;
    }

    public String getTglExpired2() {
        return tglExpired2;
    }

    public String getTglKeberangkatan() {
        return tglKeberangkatan;
    }

    public String getTime() {
        return time;
    }

    public String getTrainClass() {
        return trainClass;
    }

    public String getTrainNumber() {
        return train_number;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getWagonCode() {
        return wagonCode;
    }

    public void setBookBalance(String bookBalance) {
        this.bookBalance = bookBalance;
    }

    public void setBookingCode(String bookingCode) {
        this.bookingCode = bookingCode;
    }

    public void setBookingStatus(String bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setExtaFee(String extaFee) {
        this.extaFee = extaFee;
    }

    public void setGrandTotal(String grand_total) {
        this.grand_total = grand_total;
    }

    public void setKategori(String kategori) {
        this.kategori = kategori;
    }

    public void setKereta(String kereta) {
        this.kereta = kereta;
    }

    public void setKomisi(String komisi) {
        this.komisi = komisi;
    }

    public void setNominalAdmin(String nominalAdmin) {
        this.nominalAdmin = nominalAdmin;
    }

    /**
     * Stores the train number under the name that getTrainNumber reads.
     */
    public void setNomorKereta(String nomor) {
        this.train_number = nomor;
    }

    public void setNormalSales(String normalSales) {
        this.normalSales = normalSales;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    /**
     * No copy is made and null is accepted, so getPassanger returns exactly what was passed here.
     */
    public void setPassanger(ArrayList<DetailDataPenumpang> passanger) {
        this.passanger = passanger;
    }

    public void setTanggalPesan(String tanggalPesan) {
        this.tanggalPesan = tanggalPesan;
    }

    public void setTglExpired(String tglExpired) {
        this.tglExpired = tglExpired;
    }

    public void setTglExpired2(String tglExpired2) {
        this.tglExpired2 = tglExpired2;
    }

    public void setTglKeberangkatan(String tglKeberangkatan) {
        this.tglKeberangkatan = tglKeberangkatan;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTrainClass(String trainClass) {
        this.trainClass = trainClass;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

}
