/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.jalravo.pendaftaran;

public abstract class UnusedAbstractBaseL {
}
