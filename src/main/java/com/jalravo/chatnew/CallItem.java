package com.jalravo.chatnew;

/** One support phone line of MainCall: the number, its shown name, status text and colour. */
public class CallItem {

    private String number;
    private String name;
    private String status;
    private int color;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
