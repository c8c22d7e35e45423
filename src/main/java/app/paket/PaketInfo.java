/*
 * Holds one package entry: code, name, price, detail, note and title are fixed by the constructor,
 * and only the checked and selected flags can change afterwards.
 */
package app.paket;

public class PaketInfo {
    private String code;
    private String name;
    private String price;
    private String detail;
    private String note;
    private String title;
    private boolean checked;
    private boolean selected;

    /**
     * checked and selected are boxed Booleans unboxed on assignment, so passing null throws
     * NullPointerException; the parameter order puts note before detail.
     */
    public PaketInfo(String code, String name, String price, String note, String detail, String title, Boolean checked, Boolean selected) {
        this.code = code;
        this.name = name;
        this.price = price;
        this.detail = detail;
        this.note = note;
        this.title = title;
        this.checked = checked;
        this.selected = selected;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getDetail() {
        return detail;
    }

    public String getNote() {
        return note;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setChecked(boolean value) {
        checked = value;
    }

    public void setSelected(boolean value) {
        selected = value;
    }

}
