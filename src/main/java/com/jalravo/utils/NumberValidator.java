package com.jalravo.utils;

/**
 * Tells whether a text from a server reply is a plain number, so it can be shown as an amount.
 */
public class NumberValidator {

    /** True for digits only, with an optional leading minus; false for null or empty text. */
    public static boolean isNumeric(String text) {
        if (text == null) {
            return false;
        }
        return text.trim().matches("-?\\d+");
    }
}
