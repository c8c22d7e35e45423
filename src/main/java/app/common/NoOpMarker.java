/*
 * Marker type implementing Tagged, with no state or behavior.
 */
package app.common;

public final class NoOpMarker implements Tagged {
}
