package com.jalravo.downline;

/**
 * One downline of the older lists (kode, nama, saldo, status, level, index in its page), also
 * used for a parallel number of NomorParalelList (nomor, urutan).
 */
public class DownlineItem {

    private String kode;
    private String saldo;
    private String nama;
    private String status;
    private String level;
    private int index;
    private String nomor;
    private int urutan;

    public String getKode() { return kode; }
    public void setKode(String kode) { this.kode = kode; }
    public String getSaldo() { return saldo; }
    public void setSaldo(String saldo) { this.saldo = saldo; }
    public String getNama() { return nama; }
    public void setNama(String nama) { this.nama = nama; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getLevel() { return level; }
    public void setLevel(String level) { this.level = level; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public String getNomor() { return nomor; }
    public void setNomor(String nomor) { this.nomor = nomor; }
    public int getUrutan() { return urutan; }
    public void setUrutan(int urutan) { this.urutan = urutan; }
}
