package com.jalravo.chatnew;

import java.util.ArrayList;

/** One titled group of support lines in MainCall's expandable list. */
public class CallGroup {

    private String title;
    private ArrayList<CallItem> items;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<CallItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<CallItem> items) {
        this.items = items;
    }
}
