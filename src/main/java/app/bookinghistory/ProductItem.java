/*
 * Plain holder for one product's price, code, name and id, which ProductAdapter reads to fill and
 * filter rows. It is package-private, so only this package can use it.
 */
package app.bookinghistory;

class ProductItem {

    private String price;
    private String code;
    private String name;
    /**
     * Stays 0 until setId runs, so such a row shows "0".
     */
    private int id;

    public String getPrice() {
        return price;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
