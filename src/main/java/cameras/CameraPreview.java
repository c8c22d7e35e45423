package cameras;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Live preview of an opened camera (front or back, as cameraFacing says), shown in portrait. The owner opens and releases the camera;
 * before releasing it the owner removes this callback from the holder (getHolder().removeCallback).
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private final Camera camera;

    public CameraPreview(Context context, Camera camera, String cameraFacing) {
        super(context);
        this.camera = camera;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e("CameraPreview", "Error starting camera preview", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder.getSurface() == null) {
            return;
        }
        try {
            camera.stopPreview();
        } catch (RuntimeException e) {
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
