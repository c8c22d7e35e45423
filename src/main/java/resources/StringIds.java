/*
 * Copies string resource ids from R into static int fields, one per string name. Many names come
 * in several spellings of one idea, such as camelCase and snake_case forms or Message and Title
 * pairs. Each spelling is its own string resource, so fields whose names look alike can yield
 * different text.
 */
package resources;


// String resource ids.
public abstract class StringIds {

    /**
     * resources.ResourceStrings also copies app_name; both read R.string.app_name.
     */
    public static int app_name = com.jalravo.R.string.app_name;
    public static int contact_not_selected = com.jalravo.R.string.contact_not_selected;
    public static int defaultErrorMessage = com.jalravo.R.string.defaultErrorMessage;
    /**
     * default_empty_message, emptyDefaultMessage and empty_data_message are three separate
     * resources, not aliases.
     */
    public static int default_empty_message = com.jalravo.R.string.default_empty_message;
    public static int emptyDataMessage = com.jalravo.R.string.emptyDataMessage;
    public static int emptyDataTitle = com.jalravo.R.string.emptyDataTitle;
    public static int emptyDefaultMessage = com.jalravo.R.string.emptyDefaultMessage;
    public static int emptyHistoryMessage = com.jalravo.R.string.emptyHistoryMessage;
    public static int emptyResultMessage = com.jalravo.R.string.emptyResultMessage;
    public static int emptyResultTitle = com.jalravo.R.string.emptyResultTitle;
    /**
     * resources.StringRes also copies empty_data_message from the same R field.
     */
    public static int empty_data_message = com.jalravo.R.string.empty_data_message;
    /**
     * errorMessage and error_message are distinct resources; resources.Strings.errorMessage copies
     * the same id as the first.
     */
    public static int errorMessage = com.jalravo.R.string.errorMessage;
    public static int errorTitle = com.jalravo.R.string.errorTitle;
    public static int error_message = com.jalravo.R.string.error_message;
    public static int initialStatusMessage = com.jalravo.R.string.initialStatusMessage;
    /**
     * The load strings also come in two spellings: loadFailedTitle and load_failed_title are
     * separate ids, as are loadErrorMessage and load_error_message.
     */
    public static int loadErrorMessage = com.jalravo.R.string.loadErrorMessage;
    public static int loadFailedMessage = com.jalravo.R.string.loadFailedMessage;
    public static int loadFailedTitle = com.jalravo.R.string.loadFailedTitle;
    public static int load_error_message = com.jalravo.R.string.load_error_message;
    public static int load_failed_title = com.jalravo.R.string.load_failed_title;
    /**
     * Five fields name internet or connection messages, messageNoInternet, noConnectionMessage,
     * noInternetMessage, no_connection_message and no_internet_message, and each is a different
     * resource.
     */
    public static int messageNoInternet = com.jalravo.R.string.messageNoInternet;
    public static int messageTimeout = com.jalravo.R.string.messageTimeout;
    public static int noConnectionMessage = com.jalravo.R.string.noConnectionMessage;
    public static int noConnectionTitle = com.jalravo.R.string.noConnectionTitle;
    public static int noInternetMessage = com.jalravo.R.string.noInternetMessage;
    public static int noInternetTitle = com.jalravo.R.string.noInternetTitle;
    public static int no_connection_message = com.jalravo.R.string.no_connection_message;
    public static int no_connection_title = com.jalravo.R.string.no_connection_title;
    public static int no_internet_message = com.jalravo.R.string.no_internet_message;
    public static int notificationLabel = com.jalravo.R.string.notificationLabel;
    public static int permissionMessage = com.jalravo.R.string.permissionMessage;
    public static int photoFilePrefix = com.jalravo.R.string.photoFilePrefix;
    /**
     * pinSaveFailed, pinSavedInfo, pin_saved and pin_too_short are four separate PIN string ids.
     */
    public static int pinSaveFailed = com.jalravo.R.string.pinSaveFailed;
    public static int pinSavedInfo = com.jalravo.R.string.pinSavedInfo;
    public static int pin_saved = com.jalravo.R.string.pin_saved;
    public static int pin_too_short = com.jalravo.R.string.pin_too_short;
    public static int printConfirmMessage = com.jalravo.R.string.printConfirmMessage;
    public static int productOutage = com.jalravo.R.string.productOutage;
    public static int productSlow = com.jalravo.R.string.productSlow;
    public static int scheduleEmptyGuide = com.jalravo.R.string.scheduleEmptyGuide;
    public static int shortcutSaldo = com.jalravo.R.string.shortcutSaldo;
    /**
     * The timeout strings follow the same pattern: messageTimeout, timeoutMessage, timeoutTitle,
     * timeout_message, timeout_title and titleTimeout are six separate ids.
     */
    public static int timeoutMessage = com.jalravo.R.string.timeoutMessage;
    public static int timeoutTitle = com.jalravo.R.string.timeoutTitle;
    public static int timeout_message = com.jalravo.R.string.timeout_message;
    public static int timeout_title = com.jalravo.R.string.timeout_title;
    public static int titleNoInternet = com.jalravo.R.string.titleNoInternet;
    public static int titleTimeout = com.jalravo.R.string.titleTimeout;
    /**
     * Same name and R field as res.StringIds.txt_action_error.
     */
    public static int txt_action_error = com.jalravo.R.string.txt_action_error;
    public static int txt_action_relogin = com.jalravo.R.string.txt_action_relogin;
    public static int txt_tab_poin_balance = com.jalravo.R.string.txt_tab_poin_balance;
    public static int txt_tab_poin_exchange = com.jalravo.R.string.txt_tab_poin_exchange;
    public static int txt_title_poin_count = com.jalravo.R.string.txt_title_poin_count;
    public static int txt_title_poin_mutation = com.jalravo.R.string.txt_title_poin_mutation;
    public static int txt_title_poin_price = com.jalravo.R.string.txt_title_poin_price;
}
