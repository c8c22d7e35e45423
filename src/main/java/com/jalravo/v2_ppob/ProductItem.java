package com.jalravo.v2_ppob;

import java.util.List;

/** One PPOB product of the "ppob" list: name, code and its prices. */
public class ProductItem {

    private String name;
    private String code;
    private List<String> prices;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public List<String> getPrices() { return prices; }
    public void setPrices(List<String> prices) { this.prices = prices; }
}
