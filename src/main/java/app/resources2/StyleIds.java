package app.resources2;

// Style resource ids.
public abstract class StyleIds {

    public static int a = 2131951618;
    public static int b = 2131951619;
    public static int c = 2131951620;
    public static int d = 2131951621;
    public static int e = 2131951622;
    public static int f = 2131951623;
    public static int g = 2131951631;
    public static int h = 2131951632;
    /**
     * Steps here are uneven and large: h is 2131951632 while i is 2131951867.
     */
    public static int i = 2131951867;
    public static int j = 2131952404;
    public static int k = 2131952419;
}
