/*
 * Single-method listener that receives one piece of text from its caller.
 */
package app.listener;

public interface TextListener {
    void onText(String text);
}
