/*
 * Holds mutable display state for one entry: enabled, expanded and selected flags, text and label
 * strings, a position and a count. Each value is read and written through its own getter and
 * setter, with no checks.
 */
package app.bookinghistory;

public class PassengerState {
    /**
     * Until a setter runs, the flags are false, the strings are null and the numbers are 0.
     */
    private boolean enabled;
    private String text;
    private String label;

    private boolean expanded;
    private int position;

    private int count;
    private boolean selected;

    public boolean isEnabled() {
        return enabled;
    }

    public String getText() {
        return text;
    }

    public String getLabel() {
        return label;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public int getPosition() {
        return position;
    }

    public int getCount() {
        return count;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
