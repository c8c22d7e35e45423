package com.jalravo.layananPelangganChat.data;

import java.util.ArrayList;

/**
 * One complaint topic of a category, with its questions as children. The parent name is the topic.
 */
public class ParentDataItem {

    private String kategori;
    private String parentName;
    private ArrayList<ChildDataItem> childDataItems;

    public ParentDataItem(String kategori, String parentName, ArrayList<ChildDataItem> childDataItems) {
        this.kategori = kategori;
        this.parentName = parentName;
        this.childDataItems = childDataItems;
    }

    public String getParentName() {
        return parentName;
    }

    public ArrayList<ChildDataItem> getChildDataItems() {
        return childDataItems;
    }
}
