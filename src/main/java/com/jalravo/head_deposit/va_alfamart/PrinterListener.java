/*
 * Declares an empty abstract class with no fields, methods or behavior.
 */
package com.jalravo.head_deposit.va_alfamart;

public abstract class PrinterListener {
}
