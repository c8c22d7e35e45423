/*
 * Holds two string resource ids from R, not the texts themselves.
 */
package app.res;


// String resource ids.
public abstract class Strings {

    public static int pinFailedInfo = com.jalravo.R.string.pinFailedInfo;
    public static int pinSavedInfo = com.jalravo.R.string.pinSavedInfo;
}
