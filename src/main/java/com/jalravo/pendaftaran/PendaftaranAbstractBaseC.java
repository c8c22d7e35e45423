/*
 * Empty abstract class in this package, with no fields or methods.
 */
package com.jalravo.pendaftaran;

public abstract class PendaftaranAbstractBaseC {
}
