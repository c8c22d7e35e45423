/*
 * Declares an empty abstract class that has no members.
 */
package com.jalravo.printBluetooth;

public abstract class PrintBluetoothStubS {
}
