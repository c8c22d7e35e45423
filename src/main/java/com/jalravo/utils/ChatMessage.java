/*
 * Holds one chat message as a mutable bean. Every field except tipeChat is public, and most fields
 * have a plain getter and setter that read or write the field with no checks or conversion.
 * Callers can fill and read it through the accessors or by direct field access, and both routes
 * see the same value. Date, time and all other values are kept as the raw strings given, and
 * nothing here parses or validates them.
 */
package com.jalravo.utils;

public class ChatMessage {
    public String body;

    /**
     * The field name is capitalised. setDate assigns it without this. because the parameter date
     * differs in case, so there is no shadowing.
     */
    public String Date;

    public String app;
    public String topik;
    public String fcm;

    /**
     * The getter isMine() shares this field's name, which Java allows because methods and fields
     * live in separate namespaces.
     */
    public boolean isMine;

    public String getBody() {
        return body;
    }

    public String getDate() {
        return Date;
    }

    public boolean isMine() {
        return isMine;
    }

    public String getMsgid() {
        return msgid;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getSender() {
        return sender;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSessiID() {
        return sessiID;
    }

    /**
     * Fields declared below the getters that read them are still in scope there, since Java
     * resolves members regardless of declaration order.
     */
    public String kategori;

    public String msgid;
    public String receiver;
    public String sender;
    public String senderName;
    public String sessiID;
    public String subtopik;
    public String tag;
    public String Time;
    /**
     * Package-private, unlike the other fields, so classes outside com.jalravo.utils reach it only
     * through getTipeChat and setTipeChat.
     */
    String tipeChat;
    public String tutup;
    public String versi;

    public void setTutup(String tutup) {
        this.tutup = tutup;
    }

    public void setVersi(String versi) {
        this.versi = versi;
    }

    public String lap;
    public String thum;


    public void setApp(String app) {
        this.app = app;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDate(String date) {
        Date = date;
    }

    public void setFcm(String fcm) {
        this.fcm = fcm;
    }

    public void setMine(boolean mine) {
        isMine = mine;
    }

    public void setKategori(String kategori) {
        this.kategori = kategori;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setSessiID(String sessiID) {
        this.sessiID = sessiID;
    }

    public void setSubtopik(String subtopik) {
        this.subtopik = subtopik;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTime(String time) {
        Time = time;
    }

    public void setTipeChat(String tipeChat) {
        this.tipeChat = tipeChat;
    }

    public void setTopik(String topik) {
        this.topik = topik;
    }

    public String getTime() {

        return Time;
    }

    public String getTutup() {
        return tutup;
    }


    public String getKategori() {
        return kategori;
    }

    public String getTipeChat() {
        return tipeChat;
    }

    public String getTopik() {
        return topik;
    }

    public String getSubtopik() {
        return subtopik;
    }
}
