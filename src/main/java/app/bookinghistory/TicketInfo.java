/*
 * Plain holder for one ticket entry: name, code, index, count and total, each set and read through
 * its own accessor without checks.
 */
package app.bookinghistory;

public class TicketInfo {
    /**
     * The int fields stay 0 and the strings stay null until their setters run.
     */
    private int index;
    private String name;
    private String code;
    private int count;

    private int total;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public int getCount() {
        return count;
    }

    public int getIndex() {
        return index;
    }

    public int getTotal() {
        return total;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
