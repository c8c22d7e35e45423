package com.jalravo.menu_historitrx.model;

import java.util.List;

/**
 * One page of the transaction history as the server sends it: {"data":[DataHistory...]}.
 */
public class modelHistory {

    private List<DataHistory> data;

    public List<DataHistory> getData() {
        return data;
    }
}
