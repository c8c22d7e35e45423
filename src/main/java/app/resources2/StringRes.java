/*
 * Mirrors fourteen ids of the generated R.string class as static int fields, so code in other
 * packages can name these strings without importing R; each field gets its value once, when the
 * class is first loaded.
 */
package app.resources2;


// String resource ids.
public abstract class StringRes {

    public static int contactNotSelected = com.jalravo.R.string.contactNotSelected;
    public static int dataUnavailable = com.jalravo.R.string.dataUnavailable;
    public static int dialog_title = com.jalravo.R.string.dialog_title;
    public static int empty_title = com.jalravo.R.string.empty_title;
    public static int error_message = com.jalravo.R.string.error_message;
    public static int noConnection = com.jalravo.R.string.noConnection;
    public static int no_connection_message = com.jalravo.R.string.no_connection_message;
    public static int no_internet_message = com.jalravo.R.string.no_internet_message;
    public static int pinInvalidInfo = com.jalravo.R.string.pinInvalidInfo;
    /**
     * Strings.pinSavedInfo holds this same id, so either field names one string resource.
     */
    public static int pinSavedInfo = com.jalravo.R.string.pinSavedInfo;
    public static int productDisrupted = com.jalravo.R.string.productDisrupted;
    public static int productSlow = com.jalravo.R.string.productSlow;
    public static int timeout_message = com.jalravo.R.string.timeout_message;
    public static int timeout_title = com.jalravo.R.string.timeout_title;
}
