/*
 * Callbacks for a finished image, a detected field value, or cancellation.
 */
package kyc.capture;

public interface KycResultListener {
    void onResultReady(String base64Result, String imageName);
    void onFieldDetected(String text, String fieldName);
    void onCancel();
}
