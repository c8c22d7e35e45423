/*
 * Plain holder for one history row. Each of its twelve fields is a String with one getter and one
 * setter, and nothing is checked, trimmed or converted on the way in or out. A field whose setter
 * never ran reads as null.
 */
package com.jalravo.v2_histori_transaksi;

/** One row of the older transaction history (history_list reply). */
public class TransactionItem {

    private String productCode;
    private String destination;
    private String productName;
    private String description;
    private String message;
    /**
     * Kept in whatever text form the reply gives, and nothing here parses it into a date.
     */
    private String date;
    private String transactionCode;
    private String type;
    /**
     * Free text from the reply, stored and returned as given.
     */
    private String status;
    private String printFlag;
    /**
     * The price is text too and may carry any format the reply uses, so convert it before doing
     * arithmetic.
     */
    private String price;
    private String serialNumber;

    /**
     * Each getter returns the stored reference as is, including null.
     */
    public String getProductCode() { return productCode; }
    public void setProductCode(String productCode) { this.productCode = productCode; }
    public String getDestination() { return destination; }
    public void setDestination(String destination) { this.destination = destination; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getTransactionCode() { return transactionCode; }
    public void setTransactionCode(String transactionCode) { this.transactionCode = transactionCode; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    /** "on" when a receipt can be printed. */
    public String getPrintFlag() { return printFlag; }
    public void setPrintFlag(String printFlag) { this.printFlag = printFlag; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getSerialNumber() { return serialNumber; }
    public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }
}
