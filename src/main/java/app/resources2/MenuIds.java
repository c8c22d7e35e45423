/*
 * Keeps menu resource ids as non-final static ints: fourteen literal fields with rising values,
 * and menu_schedule, which copies R.menu.menu_schedule at class initialization.
 */
package app.resources2;


// Menu resource ids.
public abstract class MenuIds {

    /**
     * Values skip one number after e, h and k, so f is 2131623946, not 2131623945.
     */
    public static int a = 2131623940;
    public static int b = 2131623941;
    public static int c = 2131623942;
    public static int d = 2131623943;
    public static int e = 2131623944;
    public static int f = 2131623946;
    public static int g = 2131623947;
    public static int h = 2131623948;
    public static int i = 2131623950;
    public static int j = 2131623951;
    public static int k = 2131623952;
    public static int l = 2131623954;
    public static int m = 2131623955;
    public static int n = 2131623956;

    // Names the code reads, aliases of R.
    public static int menu_schedule = com.jalravo.R.menu.menu_schedule;
}
