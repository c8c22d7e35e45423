package com.jalravo.layananPelangganChat.data;

/**
 * One complaint question: its text (pertanyaan), the solution shown for it (solusi) and the tipe
 * that picks the screen it opens.
 */
public class ChildDataItem {

    private String childName;
    private String childSolusi;
    private String tipe;

    public ChildDataItem(String childName, String childSolusi, String tipe) {
        this.childName = childName;
        this.childSolusi = childSolusi;
        this.tipe = tipe;
    }

    public String getChildName() {
        return childName;
    }

    public String getChildSolusi() {
        return childSolusi;
    }

    public String getTipe() {
        return tipe;
    }
}
