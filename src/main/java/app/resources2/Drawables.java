/*
 * Holds three drawable resource ids from R; they are ints, not loaded drawables.
 */
package app.resources2;


// Drawable resource ids.
public abstract class Drawables {

    public static int statusDefault = com.jalravo.R.drawable.status_default;
    public static int statusRead = com.jalravo.R.drawable.status_read;
    public static int statusSent = com.jalravo.R.drawable.status_sent;
}
