/*
 * Holds one operator's price-list entry: a name plus three string lists, filled by setters and
 * read by GsmDatabase.insert, which joins each list with commas. The lists are kept by reference,
 * and any of them may stay null.
 */
package com.jalravo.gsm;

import java.util.List;

/** One operator of a price list: its name, HLR prefixes, prices and selling prices. */
public class GsmOperator {

    private String name;
    private List<String> hlr;
    private List<String> prices;
    private List<String> sellPrices;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getHlr() {
        return hlr;
    }

    public void setHlr(List<String> hlr) {
        this.hlr = hlr;
    }

    public List<String> getPrices() {
        return prices;
    }

    public void setPrices(List<String> prices) {
        this.prices = prices;
    }

    public List<String> getSellPrices() {
        return sellPrices;
    }

    public void setSellPrices(List<String> sellPrices) {
        this.sellPrices = sellPrices;
    }
}
