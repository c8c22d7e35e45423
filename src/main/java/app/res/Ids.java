/*
 * Copies view ids from the generated R class into static fields, read when the class is first
 * used. The fields are not final, so they are not constant expressions: they cannot label switch
 * cases, and any code may reassign them for all readers.
 */
package app.res;


// View and menu item ids.
public abstract class Ids {

    public static int btnCheck = com.jalravo.R.id.btnCheck;
    public static int btnResume = com.jalravo.R.id.btnResume;
    public static int btnSendPin = com.jalravo.R.id.btnSendPin;
    public static int btnSuspend = com.jalravo.R.id.btnSuspend;
    public static int btnTransfer = com.jalravo.R.id.btnTransfer;
    public static int inputNominal = com.jalravo.R.id.inputNominal;
    public static int inputNumber = com.jalravo.R.id.inputNumber;
    public static int inputPin = com.jalravo.R.id.inputPin;
    public static int labelNominal = com.jalravo.R.id.labelNominal;
    public static int progressBar = com.jalravo.R.id.progressBar;
    public static int rssDate = com.jalravo.R.id.rssDate;
    public static int rssImage = com.jalravo.R.id.rssImage;
    public static int rssSubtitle = com.jalravo.R.id.rssSubtitle;
    public static int rssTitle = com.jalravo.R.id.rssTitle;
    /**
     * Holds the same R.id.switchPin as app.resources2.Ids.switchPin.
     */
    public static int switchPin = com.jalravo.R.id.switchPin;
    public static int webView = com.jalravo.R.id.webView;
}
