/*
 * Holds an immutable width and height pair and does size arithmetic on it: ordering by pixel area,
 * swapping the axes, and scaling this size's aspect ratio to fit inside or to cover another size.
 * Ordering uses area alone, while equality needs both sides to match, so 2x3 and 3x2 compare as 0
 * yet are not equal.
 */
package image.yuv;

public class Size implements Comparable {
    
    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public int compareTo(Object other) {
        // Casts, so comparing with anything but a Size throws ClassCastException.
        return compareArea((Size) other);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && getClass() == o.getClass()) {
            Size other = (Size) o;
            return width == other.width && height == other.height;
        } else {
            return false;
        }
    }

    public int compareArea(Size other) {
        // Areas are int products: 640x480 is 307200 and 800x600 is 480000, so comparing the first
        // with the second gives -1.
        int thisArea = height * width;
        int thatArea = other.height * other.width;
        if (thatArea < thisArea) {
            return 1;
        } else if (thatArea > thisArea) {
            return -1;
        } else {
            return 0;
        }
    }

    public Size transpose() {
        // Swaps the axes, so 640x480 becomes 480x640.
        return new Size(height, width);
    }

    @Override
    public int hashCode() {
        // Uses both fields, as equals does, so equal sizes hash alike; 640x480 hashes to
        // 31*640+480 = 20320.
        return 31 * width + height;
    }

    public Size scaleToFit(Size other) {
        int w1 = width;
        int h2 = other.height;
        int w2 = other.width;
        int h1 = height;
        // Keeps this aspect ratio, with truncating division. For 4x3 against 16x9, 36 >= 48 is
        // false, so height 9 and width 4*9/3 = 12: 12x9 lies inside 16x9.
        if (w1 * h2 >= w2 * h1) {
            return new Size(w2, h1 * w2 / w1);
        } else {
            return new Size(w1 * h2 / h1, h2);
        }
    }

    public Size scaleToFill(Size other) {
        int w1 = width;
        int h2 = other.height;
        int w2 = other.width;
        int h1 = height;
        // The test is the reverse of scaleToFit. For 4x3 against 16x9, 36 <= 48, giving width 16
        // and height 3*16/4 = 12: 16x12 covers 16x9.
        if (w1 * h2 <= w2 * h1) {
            return new Size(w2, h1 * w2 / w1);
        } else {
            return new Size(w1 * h2 / h1, h2);
        }
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }

}
