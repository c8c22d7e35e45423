/*
 * Keeps view ids from R in static fields that are filled once when the class initializes. Being
 * non-final, they are not constant expressions, so they cannot label switch cases, and a
 * reassignment is seen by every reader. The class shares its simple name with app.res.Ids, so the
 * import decides which set a caller gets.
 */
package app.resources2;


// View and menu item ids.
public abstract class Ids {

    /**
     * Every field here reads R.id, so each is a view id to look up, not a layout to inflate.
     */
    public static int btnTopUp = com.jalravo.R.id.btnTopUp;
    public static int cancelButton = com.jalravo.R.id.cancelButton;
    public static int confirmButton = com.jalravo.R.id.confirmButton;
    public static int flexMethod = com.jalravo.R.id.flexMethod;
    public static int flexProduct = com.jalravo.R.id.flexProduct;
    public static int layoutAdminNote = com.jalravo.R.id.layoutAdminNote;
    public static int layoutBank = com.jalravo.R.id.layoutBank;
    public static int layoutHint = com.jalravo.R.id.layoutHint;
    public static int layoutSpinnerItem = com.jalravo.R.id.layoutSpinnerItem;
    public static int mineHeader = com.jalravo.R.id.mineHeader;
    public static int mineImage = com.jalravo.R.id.mineImage;
    public static int mineMessage = com.jalravo.R.id.mineMessage;
    public static int mineStatus = com.jalravo.R.id.mineStatus;
    public static int mineTime = com.jalravo.R.id.mineTime;
    public static int otherImage = com.jalravo.R.id.otherImage;
    public static int otherMessage = com.jalravo.R.id.otherMessage;
    public static int otherTime = com.jalravo.R.id.otherTime;
    public static int spinnerMethod = com.jalravo.R.id.spinnerMethod;
    /**
     * Holds the same R.id.switchPin as app.res.Ids.switchPin.
     */
    public static int switchPin = com.jalravo.R.id.switchPin;
    public static int txtAdminNote = com.jalravo.R.id.txtAdminNote;
    public static int txtBalance = com.jalravo.R.id.txtBalance;
    public static int txtBalanceDate = com.jalravo.R.id.txtBalanceDate;
    public static int txtMethodLabel = com.jalravo.R.id.txtMethodLabel;
    public static int txtMinDepositInfo = com.jalravo.R.id.txtMinDepositInfo;
    public static int txtNominal = com.jalravo.R.id.txtNominal;
    public static int txtNominalLabel = com.jalravo.R.id.txtNominalLabel;
    public static int txtPin = com.jalravo.R.id.txtPin;
}
