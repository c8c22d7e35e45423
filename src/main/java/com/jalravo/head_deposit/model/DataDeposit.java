/*
 * Mutable record for one deposit, with every value kept as a String, including the amount and the
 * unique code. No parsing or checks happen here, so a caller that needs a number must convert the
 * value itself and handle a null or non-numeric string. @Keep stops the Android shrinker from
 * removing or renaming it.
 */
package com.jalravo.head_deposit.model;

import androidx.annotation.Keep;

@Keep
public class DataDeposit {
    /**
     * Package-private, so classes in this package can read or set these directly; sessionID,
     * status and sisaWaktu have setters but no getters.
     */
    String iddeposit, sessionID, kategori, status, waktuServer, sisaWaktu;
    /**
     * The only private field; it is reached through getKodeUnik and setKodeUnik.
     */
    private String kodeUnik;
    String isi;
    /**
     * The amount is text, so comparing or adding it needs an explicit conversion by the caller.
     */
    String nominal, idMerchant;

    public String getIdMerchant() {
        return idMerchant;
    }

    public String getIddeposit() {
        return iddeposit;
    }

    public String getIsi() {
        return isi;
    }

    public String getKategori() {
        return kategori;
    }

    public String getKodeUnik() {
        return kodeUnik;
    }

    public String getNominal() {
        return nominal;
    }

    public String getWaktuServer() {
        return waktuServer;
    }

    public void setIdMerchant(String idMerchant) {
        this.idMerchant = idMerchant;
    }

    public void setIddeposit(String iddeposit) {
        this.iddeposit = iddeposit;
    }

    public void setIsi(String isi) {
        this.isi = isi;
    }

    public void setKategori(String kategori) {
        this.kategori = kategori;
    }

    public void setKodeUnik(String kodeUnik) {
        this.kodeUnik = kodeUnik;
    }

    public void setNominal(String nominal) {
        this.nominal = nominal;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public void setSisaWaktu(String sisaWaktu) {
        this.sisaWaktu = sisaWaktu;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setWaktuServer(String waktuServer) {
        this.waktuServer = waktuServer;
    }
}
