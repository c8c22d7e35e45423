/*
 * Holds raw printer command byte sequences as public static arrays that callers write straight to
 * a printer's output stream. Every user shares the same arrays, so callers must not change their
 * elements. The fields without final can also be reassigned from anywhere.
 */
package com.jalravo.printBluetooth;

public abstract class PrinterCommands {

    /**
     * Mencetak baris baru
     */
    public static byte[] LINE_FEED = new byte[]{0x0A};
    /**
     * Hapus printer ke nilai berfitur pabrik default
     */
    public static final byte[] INIT = new byte[]{27, 64};

    public static byte[] SEQ_C = new byte[]{};
    public static byte[] SEQ_D = new byte[]{};
    public static byte[] SEQ_E = new byte[]{};

    public static byte[] SEQ_G = new byte[]{};
    public static byte[] SEQ_H = new byte[]{};
    public static byte[] SEQ_I = new byte[]{};
    public static byte[] SEQ_J = new byte[]{};
    public static byte[] SEQ_K = new byte[]{};
    public static byte[] SEQ_L = new byte[]{};
    public static byte[] SEQ_M = new byte[]{};
    public static byte[] SEQ_N = new byte[]{};
    public static byte[] SEQ_O = new byte[]{};
    public static byte[] SEQ_P = new byte[]{};
    public static final byte[] SEQ_Q = new byte[]{};
    public static final byte[] SEQ_R = new byte[]{};
    public static final byte[] SEQ_S = new byte[]{};
    public static final byte[] SEQ_T = new byte[]{};
    public static final byte[] SEQ_U = new byte[]{};
    public static final byte[] SEQ_V = new byte[]{};
    public static final byte[] SEQ_W = new byte[]{};
    public static final byte[] SEQ_X = new byte[]{};
    public static final byte[] SEQ_Y = new byte[]{};
    public static final byte[] SEQ_Z = new byte[]{};
    public static final byte[] SEQ_A2 = new byte[]{};
    public static final byte[] SEQ_B2 = new byte[]{};
    public static final byte[] SEQ_C2 = new byte[]{};
    public static final byte[] SEQ_D2 = new byte[]{};
    public static final byte[] SEQ_E2 = new byte[]{};

    public static byte[] NUL = new byte[]{0x00};

    // ESC/POS sequences the receipt screen (MainStruk) prints with.
    public static final byte[] ALIGN_LEFT = new byte[]{27, 97, 0};
    /**
     * Alignment and style settings stay in force for all following text until another command, the
     * matching OFF, or INIT changes them.
     */
    public static final byte[] ALIGN_CENTER = new byte[]{27, 97, 1};
    public static final byte[] BOLD_ON = new byte[]{27, 69, 1};
    public static final byte[] BOLD_OFF = new byte[]{27, 69, 0};
    public static final byte[] UNDERLINE_ON = new byte[]{27, 45, 1};
    /**
     * DOUBLE_HEIGHT and DOUBLE_WIDTH are the same command with a whole mode byte, so sending one
     * replaces the other instead of adding to it. Getting both at once needs the two values OR-ed
     * into one command.
     */
    public static final byte[] DOUBLE_HEIGHT = new byte[]{27, 33, 16};
    public static final byte[] DOUBLE_WIDTH = new byte[]{27, 33, 32};
    public static final byte[] FONT_SIZE_LARGE = new byte[]{29, 33, 17};
    /**
     * Undoes the character size set by FONT_SIZE_LARGE, which is the same command with a different
     * last byte.
     */
    public static final byte[] FONT_SIZE_NORMAL = new byte[]{29, 33, 0};
    public static final byte[] FEED_PAPER = new byte[]{27, 100, 3};

}
