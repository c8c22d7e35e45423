/*
 * Copies string resource ids from R into static int fields in ASCII order of field name; each
 * class keeps its own copy even where names repeat elsewhere.
 */
package resources;


// String resource ids.
public abstract class StringRes {

    /**
     * connection_time_out has an underscore between time and out, unlike the timeout fields
     * further down.
     */
    public static int connection_time_out = com.jalravo.R.string.connection_time_out;
    /**
     * Seven fields here also appear in resources.StringIds with the same R field:
     * empty_data_message, noInternetMessage, no_connection_message, no_connection_title,
     * timeoutMessage, timeout_message and timeout_title.
     */
    public static int empty_data_message = com.jalravo.R.string.empty_data_message;
    public static int empty_data_title = com.jalravo.R.string.empty_data_title;
    public static int errorDescription = com.jalravo.R.string.errorDescription;
    public static int error_default = com.jalravo.R.string.error_default;
    public static int error_no_internet = com.jalravo.R.string.error_no_internet;
    public static int error_timeout = com.jalravo.R.string.error_timeout;
    public static int error_timeout_title = com.jalravo.R.string.error_timeout_title;
    public static int general_error_message = com.jalravo.R.string.general_error_message;
    public static int general_error_title = com.jalravo.R.string.general_error_title;
    /**
     * info_pin_failed and info_pin_saved are separate from the PIN strings in resources.StringIds.
     */
    public static int info_pin_failed = com.jalravo.R.string.info_pin_failed;
    public static int info_pin_saved = com.jalravo.R.string.info_pin_saved;
    public static int message_connection_timeout = com.jalravo.R.string.message_connection_timeout;
    public static int message_error = com.jalravo.R.string.message_error;
    public static int message_no_internet = com.jalravo.R.string.message_no_internet;
    public static int message_reset_pin = com.jalravo.R.string.message_reset_pin;
    public static int noInternetMessage = com.jalravo.R.string.noInternetMessage;
    public static int no_connection_message = com.jalravo.R.string.no_connection_message;
    public static int no_connection_title = com.jalravo.R.string.no_connection_title;
    public static int no_internet_connection = com.jalravo.R.string.no_internet_connection;
    public static int operatorInfo = com.jalravo.R.string.operatorInfo;
    /**
     * requestFailed and requestFailedMessage are two separate string ids.
     */
    public static int requestFailed = com.jalravo.R.string.requestFailed;
    public static int requestFailedMessage = com.jalravo.R.string.requestFailedMessage;
    public static int timeoutMessage = com.jalravo.R.string.timeoutMessage;
    public static int timeout_message = com.jalravo.R.string.timeout_message;
    public static int timeout_title = com.jalravo.R.string.timeout_title;
    public static int title_connection_timeout = com.jalravo.R.string.title_connection_timeout;
    public static int title_error = com.jalravo.R.string.title_error;
    public static int title_no_internet = com.jalravo.R.string.title_no_internet;
}
