/*
 * Describes one train trip offered in a ticket search: train identity, departure and arrival dates
 * and times, class, availability, prices per passenger type, start and end stations and cities,
 * and ticket counts. It is a Serializable value holder with @Keep so that shrinking leaves its
 * members intact. Instances are filled either by the long all-arguments constructor or by the
 * empty constructor followed by setters. No value is computed or validated here.
 */
package com.jalravo.produk_tiket_kereta;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class DetailTrain implements Serializable{

    private String idStasuinAwal,idStasuinTujuan,trainNumber,trainName,departureDate,arrivalDate;
    private String departureTime,arrivalTime,duration,trainClass,availability,grade,tujuanKereta;
    /**
     * The adult price is an int, while the child and infant prices are strings, so callers must
     * convert those two before doing arithmetic.
     */
    private int priceAdult;
    private String priceChild,priceInfant;
    private String namaKotaAwal,namaKotaTujuan,namaStasiunAwal,namaStasiunTujuan, ketersediaanKursi,trainNametrainName;
    /**
     * Ticket counts per passenger type. They default to 0 when not supplied.
     */
    private int totalTiketDewasa,totalTiketChilren,totalTiketBayi;

    /**
     * Leaves every string null and every int 0, for callers that fill the object through setters.
     */
    public DetailTrain(){

    }
    /**
     * Assigns each argument to the field of the same name, whatever order the fields are declared
     * in. Many neighbouring parameters are Strings, so swapped arguments still compile and end up
     * in the wrong fields. For example, the 14th and 15th arguments are the start and end station
     * ids, and the seat-availability text comes right after them, before the two int counts. The
     * counts are adult then infant; there is no child count in this list.
     */
    public DetailTrain(String trainNumber,String trainName,String departureDate,String arrivalDate, String departureTime,
                       String arrivalTime,String duration,String trainClass,String availability,String grade,int priceAdult, String priceChild,
                       String priceInfant, String idStasuinAwal, String idStasuinTujuan, String ketersediaanKursi,int totalTiketDewasa,
                       int totalTiketBayi, String tujuanKereta, String namaKotaAwal, String namaKotaTujuan, String namaStasiunAwal,
                       String namaStasiunTujuan){
        this.trainNumber = trainNumber;
        this.trainName = trainName;
        this.departureDate = departureDate;
        this.arrivalDate = arrivalDate;
        this.departureTime = departureTime;
        this.arrivalTime = arrivalTime;
        this.duration = duration;
        this.trainClass = trainClass;
        this.availability = availability;
        this.grade = grade;
        this.priceAdult = priceAdult;
        this.priceChild = priceChild;
        this.priceInfant = priceInfant;
        this.ketersediaanKursi = ketersediaanKursi;
        this.idStasuinAwal = idStasuinAwal;
        this.idStasuinTujuan = idStasuinTujuan;
        this.totalTiketDewasa = totalTiketDewasa;
        this.totalTiketBayi = totalTiketBayi;
        this.tujuanKereta = tujuanKereta;
        this.namaKotaAwal = namaKotaAwal;
        this.namaKotaTujuan = namaKotaTujuan;
        this.namaStasiunAwal = namaStasiunAwal;
        this.namaStasiunTujuan = namaStasiunTujuan;
    }

    public String getArrivalDate() {
        return arrivalDate;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public String getAvailability() {
        return availability;
    }

    public String getDepartureDate() {
        return departureDate;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public String getGrade() {
        return grade;
    }

    public String getIdStasuinAwal() {
        return idStasuinAwal;
    }

    public String getIdStasuinTujuan() {
        return idStasuinTujuan;
    }

    public String getKetersediaanKursi() {
        return ketersediaanKursi;
    }

    public String getNamaKotaAwal() {
        return namaKotaAwal;
    }

    public String getNamaKotaTujuan() {
        return namaKotaTujuan;
    }

    public String getNamaStasiunAwal() {
        return namaStasiunAwal;
    }

    public String getNamaStasiunTujuan() {
        return namaStasiunTujuan;
    }

    /**
     * Returns the int price as stored; no currency or formatting is applied.
     */
    public int getPriceAdult() {
        return priceAdult;
    }

    /**
     * Returned as the raw string, unlike the int adult price.
     */
    public String getPriceChild() {
        return priceChild;
    }

    public String getPriceInfant() {
        return priceInfant;
    }

    public int getTotalTiketBayi() {
        return totalTiketBayi;
    }

    public int getTotalTiketChilren() {
        return totalTiketChilren;
    }

    /**
     * Returns the adult count from the constructor or setTotalTiketDewasa, or 0 otherwise.
     */
    public int getTotalTiketDewasa() {
        return totalTiketDewasa;
    }

    public String getTrainClass() {
        return trainClass;
    }

    public String getTrainName() {
        return trainName;
    }

    public String getTrainNumber() {
        return trainNumber;
    }

    public String getTujuanKereta() {
        return tujuanKereta;
    }

    public void setArrivalDate(String arrivalDate) {
        this.arrivalDate = arrivalDate;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public void setAvailability(String availability) {
        this.availability = availability;
    }

    public void setDepartureDate(String departureDate) {
        this.departureDate = departureDate;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setIdStasuinAwal(String idStasuinAwal) {
        this.idStasuinAwal = idStasuinAwal;
    }

    public void setIdStasuinTujuan(String idStasuinTujuan) {
        this.idStasuinTujuan = idStasuinTujuan;
    }

    public void setKetersediaanKursi(String ketersediaanKursi) {
        this.ketersediaanKursi = ketersediaanKursi;
    }

    public void setNamaKotaAwal(String namaKotaAwal) {
        this.namaKotaAwal = namaKotaAwal;
    }

    public void setNamaKotaTujuan(String namaKotaTujuan) {
        this.namaKotaTujuan = namaKotaTujuan;
    }

    public void setNamaStasiunAwal(String namaStasiunAwal) {
        this.namaStasiunAwal = namaStasiunAwal;
    }

    public void setNamaStasiunTujuan(String namaStasiunTujuan) {
        this.namaStasiunTujuan = namaStasiunTujuan;
    }

    /**
     * Takes an int, unlike setPriceChild and setPriceInfant, which take strings.
     */
    public void setPriceAdult(int priceAdult) {
        this.priceAdult = priceAdult;
    }

    public void setPriceChild(String priceChild) {
        this.priceChild = priceChild;
    }

    public void setPriceInfant(String priceInfant) {
        this.priceInfant = priceInfant;
    }

    public void setTotalTiketBayi(int totalTiketBayi) {
        this.totalTiketBayi = totalTiketBayi;
    }

    /**
     * Sets the adult count read by getTotalTiketDewasa.
     */
    public void setTotalTiketDewasa(int totalTiketDewasa) {
        this.totalTiketDewasa = totalTiketDewasa;
    }

    public void setTrainClass(String trainClass) {
        this.trainClass = trainClass;
    }

    public void setTrainName(String trainName) {
        this.trainName = trainName;
    }

    public void setTrainNumber(String trainNumber) {
        this.trainNumber = trainNumber;
    }

    public void setTujuanKereta(String tujuanKereta) {
        this.tujuanKereta = tujuanKereta;
    }

}
