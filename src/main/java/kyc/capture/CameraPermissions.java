/*
 * Checks and requests the camera and storage permissions a capture screen needs. The class holds
 * only static helpers, and being abstract it cannot be instantiated.
 */
package kyc.capture;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public abstract class CameraPermissions {
    private static final String[] requiredPermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static boolean hasCameraPermissions(Activity thisActivity) {
        int camera = ContextCompat.checkSelfPermission(thisActivity, Manifest.permission.CAMERA);
        int writeExternalStorage = ContextCompat.checkSelfPermission(thisActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Storage write counts only below VERSION_CODES.Q; from Q onward the camera grant alone
        // makes this true.
        return camera == PackageManager.PERMISSION_GRANTED &&
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
                        writeExternalStorage == PackageManager.PERMISSION_GRANTED);
    }

    public static void requestCameraPermissions(Activity activity) {
        // When the system says a rationale is due, only a toast is shown and nothing is requested;
        // otherwise both permissions are requested together, with 103 as the code the activity's
        // result callback receives.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
            Toast.makeText(activity,
                    "Camera permission needed. Please allow in App Settings for additional functionality.",
                    Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(activity, requiredPermissions,
                    103);
        }
    }
}
