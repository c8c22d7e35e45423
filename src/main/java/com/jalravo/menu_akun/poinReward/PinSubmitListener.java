/*
 * A callback that receives the PIN the user entered, as a string.
 */
package com.jalravo.menu_akun.poinReward;

public interface PinSubmitListener {
              void submitPin(String sPin);
}
