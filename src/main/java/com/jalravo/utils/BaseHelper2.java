/*
 * Abstract class with no members, so it gives subclasses no state or behavior.
 */
package com.jalravo.utils;

public abstract class BaseHelper2 {
}
