/*
 * Holds string resource ids from R, plus one field copied from StringIds. Each is an int id to be
 * resolved to text through resources, not the text itself. The fields are non-final statics, set
 * once at class initialization.
 */
package app.resources2;


// String resource ids.
public abstract class IdsC {

    /**
     * Copied from StringIds when IdsC initializes.
     */
    public static int a = StringIds.a;
    public static int account_required_message = com.jalravo.R.string.account_required_message;
    public static int account_saved_message = com.jalravo.R.string.account_saved_message;
    public static int chat_domain = com.jalravo.R.string.chat_domain;
    /**
     * connection_timeout, timeoutMessage and timeout_message read three separate R.string entries,
     * so changing one text leaves the others as they were.
     */
    public static int connection_timeout = com.jalravo.R.string.connection_timeout;
    public static int contactPickCancelled = com.jalravo.R.string.contactPickCancelled;
    /**
     * default_error_message, errorMessage and error_general are likewise distinct resources.
     */
    public static int default_error_message = com.jalravo.R.string.default_error_message;
    public static int default_message = com.jalravo.R.string.default_message;
    public static int errorMessage = com.jalravo.R.string.errorMessage;
    public static int errorTitle = com.jalravo.R.string.errorTitle;
    public static int error_general = com.jalravo.R.string.error_general;
    public static int favorite_empty_message = com.jalravo.R.string.favorite_empty_message;
    public static int hint_token_wa = com.jalravo.R.string.hint_token_wa;
    public static int info_keterangan_gagal = com.jalravo.R.string.info_keterangan_gagal;
    public static int info_keterangan_on = com.jalravo.R.string.info_keterangan_on;
    public static int load_failed = com.jalravo.R.string.load_failed;
    public static int load_failed_message = com.jalravo.R.string.load_failed_message;
    public static int load_failed_title = com.jalravo.R.string.load_failed_title;
    /**
     * noInternetMessage, no_connection_message and no_internet are also separate entries, as are
     * noInternetTitle and no_connection_title.
     */
    public static int noInternetMessage = com.jalravo.R.string.noInternetMessage;
    public static int noInternetTitle = com.jalravo.R.string.noInternetTitle;
    public static int noVoucherMessage = com.jalravo.R.string.noVoucherMessage;
    public static int noVoucherTitle = com.jalravo.R.string.noVoucherTitle;
    public static int no_connection_message = com.jalravo.R.string.no_connection_message;
    public static int no_connection_title = com.jalravo.R.string.no_connection_title;
    public static int no_internet = com.jalravo.R.string.no_internet;
    public static int pinSavedNotice = com.jalravo.R.string.pinSavedNotice;
    public static int pinTooShortNotice = com.jalravo.R.string.pinTooShortNotice;
    public static int productDisrupted = com.jalravo.R.string.productDisrupted;
    public static int productSlowNotice = com.jalravo.R.string.productSlowNotice;
    public static int timeoutMessage = com.jalravo.R.string.timeoutMessage;
    public static int timeoutTitle = com.jalravo.R.string.timeoutTitle;
    public static int timeout_message = com.jalravo.R.string.timeout_message;
    public static int timeout_title = com.jalravo.R.string.timeout_title;
    public static int transaction_channel_description = com.jalravo.R.string.transaction_channel_description;
    public static int transfer_blocked_message = com.jalravo.R.string.transfer_blocked_message;
    public static int wagon_title_template = com.jalravo.R.string.wagon_title_template;
}
