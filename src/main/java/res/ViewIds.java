/*
 * Holds view ids from R as static ints, for lookups such as findViewById in a layout that declares
 * those ids.
 */
package res;


// View and menu item ids.
public abstract class ViewIds {

    public static int container_layout = com.jalravo.R.id.container_layout;
    public static int loading_layout = com.jalravo.R.id.loading_layout;
    public static int logo_image = com.jalravo.R.id.logo_image;
    public static int subtitle_text = com.jalravo.R.id.subtitle_text;
    public static int title_text = com.jalravo.R.id.title_text;
    public static int web_view = com.jalravo.R.id.web_view;
}
