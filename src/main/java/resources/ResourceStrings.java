/*
 * Two string ids from R; app_name repeats resources.StringIds.app_name.
 */
package resources;


// String resource ids.
public abstract class ResourceStrings {

    public static int app_name = com.jalravo.R.string.app_name;
    public static int notification_title = com.jalravo.R.string.notification_title;
}
