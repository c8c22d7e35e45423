/*
 * Empty abstract class in this package; it declares no members.
 */
package com.jalravo.pendaftaran;

public abstract class PendaftaranAbstractBaseB {
}
