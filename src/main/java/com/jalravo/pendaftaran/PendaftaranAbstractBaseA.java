/*
 * Empty abstract class in this package, with no members or behavior.
 */
package com.jalravo.pendaftaran;

public abstract class PendaftaranAbstractBaseA {
}
