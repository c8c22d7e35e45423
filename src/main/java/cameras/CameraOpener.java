package cameras;

import android.hardware.Camera;

/**
 * Opens the first camera of the asked facing for the KTP / KYC capture screens. Returns null when
 * the device has no such camera or it cannot be opened (in use, no permission).
 */
public class CameraOpener {

    public static Camera openBackCamera() {
        return open(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public static Camera openFrontCamera() {
        return open(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    private static Camera open(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                try {
                    return Camera.open(i);
                } catch (RuntimeException e) {
                    return null;
                }
            }
        }
        return null;
    }
}
