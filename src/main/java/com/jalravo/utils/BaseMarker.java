/*
 * Abstract class with no members, so only subclasses can be instantiated.
 */
package com.jalravo.utils;

public abstract class BaseMarker {
}
