/*
 * Holds one pending chat row as a plain bean: every field is set and read through its own getter
 * and setter pair, with no checks or conversion, so a setter stores null or any string exactly as
 * given.
 */
package com.jalravo.layananPelangganChat.data;

/**
 * One pending complaint chat row: its session, topic, detail, unread count and the time limits.
 */
public class Modellayananchatpending {

    /**
     * The four time values (max_time, mining_time, sisa_waktu and sla) are kept as strings, so any
     * parsing or arithmetic on them falls to the code that reads them.
     */
    private String sessiID, tipeChat, topik, subTopik, detail, max_time, mining_time, sisa_waktu, sla;
    /**
     * belum_dibaca is the only int field; it stays 0 until setBelum_dibaca is called.
     */
    private int belum_dibaca;

    public String getSessiID() { return sessiID; }
    public void setSessiID(String sessiID) { this.sessiID = sessiID; }
    public String getTipeChat() { return tipeChat; }
    public void setTipeChat(String tipeChat) { this.tipeChat = tipeChat; }
    public String getTopik() { return topik; }
    public void setTopik(String topik) { this.topik = topik; }
    public String getSubTopik() { return subTopik; }
    public void setSubTopik(String subTopik) { this.subTopik = subTopik; }
    public String getDetail() { return detail; }
    public void setDetail(String detail) { this.detail = detail; }
    public int getBelum_dibaca() { return belum_dibaca; }
    public void setBelum_dibaca(int belum_dibaca) { this.belum_dibaca = belum_dibaca; }
    public String getMax_time() { return max_time; }
    public void setMax_time(String max_time) { this.max_time = max_time; }
    public String getMining_time() { return mining_time; }
    public void setMining_time(String mining_time) { this.mining_time = mining_time; }
    public String getSisa_waktu() { return sisa_waktu; }
    public void setSisa_waktu(String sisa_waktu) { this.sisa_waktu = sisa_waktu; }
    public String getSla() { return sla; }
    public void setSla(String sla) { this.sla = sla; }
}
