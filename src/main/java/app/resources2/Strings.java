/*
 * Mirrors four more R.string ids as static ints; pinSavedInfo repeats the id that StringRes also
 * holds.
 */
package app.resources2;


// String resource ids.
public abstract class Strings {

    public static int pinSavedInfo = com.jalravo.R.string.pinSavedInfo;
    public static int pinTooShortInfo = com.jalravo.R.string.pinTooShortInfo;
    public static int requestFailed = com.jalravo.R.string.requestFailed;
    public static int txt_poin_not_enough = com.jalravo.R.string.txt_poin_not_enough;
}
