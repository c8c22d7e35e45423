/*
 * Empty abstract base type for print jobs, declaring no members.
 */
package com.jalravo.printBluetooth;

public abstract class PrintJobBase {
}
