/*
 * Empty abstract base type for printers, declaring no members.
 */
package com.jalravo.printBluetooth;

public abstract class PrinterBase  {
}
