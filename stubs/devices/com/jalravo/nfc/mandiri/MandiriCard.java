// Stand-in for a device (an NFC card can't be had here): the Mandiri e-money card, as a Robolectric shadow registered
// for every run and test in src/test/resources/robolectric.properties.
package com.jalravo.nfc.mandiri;

import android.nfc.tech.IsoDep;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

/**
 * Stand-in for a Mandiri e-money card on Robolectric's IsoDep shadow: it answers the APDUs Emoney_mandiri sends with
 * its number, attributes and balance (4 bytes, least significant first), takes the top-up request (00E5) and the
 * finish (00E0), and adds an amount to its balance only when the issuer's write command (00E6, from the server)
 * arrives.
 */
@Implements(IsoDep.class)
public class MandiriCard extends ShadowIsoDep {

    public static final String NUMBER = "6032984012345678";
    public static long balance;

    @Implementation
    protected byte[] transceive(byte[] apdu) {
        synchronized (MandiriCard.class) {
            int ins = apdu[1] & 0xff;
            switch (ins) {
                case 0xB3: // card info: the number first
                    return ok(hex(NUMBER + "0101000000000000"));
                case 0xB5: // balance
                    return ok(ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN).putInt((int) balance).array());
                case 0xE6: // issuer's write: the amount, most significant byte first
                    balance += ByteBuffer.wrap(apdu, 5, 4).getInt();
                    return ok(new byte[0]);
                case 0xE5: // top-up request: the card's cryptogram
                    return ok(hex("A1B2C3D4"));
                case 0xF2: // attributes
                    return ok(hex("0000000000000000000001"));
                default: // select, finish, reverse data
                    return ok(new byte[0]);
            }
        }
    }

    private static byte[] ok(byte[] data) {
        byte[] r = new byte[data.length + 2];
        System.arraycopy(data, 0, r, 0, data.length);
        r[data.length] = (byte) 0x90;
        return r;
    }

    private static byte[] hex(String s) {
        return Emoney_mandiri.hexStringToByteArray(s);
    }
}
