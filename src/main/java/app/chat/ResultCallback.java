/*
 * Callback that receives one response string, such as a cancel request's result.
 */
package app.chat;

public interface ResultCallback {
    void onResult(String response);
}
