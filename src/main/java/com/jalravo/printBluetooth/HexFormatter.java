package com.jalravo.printBluetooth;

/**
 * Two-digit lower-case hex text of a byte, for the printer status dump in StartPrint.
 */
public class HexFormatter {

    public static String byteToHex(byte b) {
        int i = b & 255;
        return i <= 15 ? "0" + Integer.toHexString(i) : Integer.toHexString(i);
    }
}
