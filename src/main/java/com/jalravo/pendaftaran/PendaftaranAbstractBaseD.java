/*
 * Empty abstract class in this package, without any members at all.
 */
package com.jalravo.pendaftaran;

public abstract class PendaftaranAbstractBaseD {
}
