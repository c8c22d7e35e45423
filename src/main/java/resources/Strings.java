/*
 * Copies six string ids from R into static ints; errorMessage reads the same R field as
 * resources.StringIds.errorMessage.
 */
package resources;


// String resource ids.
public abstract class Strings {

    public static int contactPickCancelled = com.jalravo.R.string.contactPickCancelled;
    public static int errorMessage = com.jalravo.R.string.errorMessage;
    public static int instruksiMintaOTP = com.jalravo.R.string.instruksiMintaOTP;
    public static int switch_failed_info = com.jalravo.R.string.switch_failed_info;
    public static int switch_on_info = com.jalravo.R.string.switch_on_info;
    public static int termsHtml = com.jalravo.R.string.termsHtml;
}
