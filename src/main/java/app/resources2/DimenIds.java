/*
 * Holds two dimension resource ids from R, not pixel sizes.
 */
package app.resources2;


// Dimension resource ids.
public abstract class DimenIds {

    public static int fabScrollThreshold = com.jalravo.R.dimen.fabScrollThreshold;
    public static int itemSpacing = com.jalravo.R.dimen.itemSpacing;
}
