/*
 * Declares an empty abstract base class with no members of its own.
 */
package com.jalravo.menu_akun;

public abstract class AbstractRecord {
}
