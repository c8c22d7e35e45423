/*
 * Shows a live camera preview for photographing an identity card, lets the user switch between
 * back and front cameras and tap to focus, and captures a still that is unmirrored and rotated for
 * portrait, stamped with two lines of text, scaled and written to the public Pictures directory.
 * The shared camera field is opened by startCameraPreview on resume or on a switch, and released
 * by releaseCamera on pause and on view or fragment destruction. takePicture opens a default
 * camera if none is held. It then does the image work on a background thread while advancing a
 * progress dialog. Finally it hands the saved file's URI to the host activity's filePathCallback,
 * clears that callback and goes back.
 */
package com.jalravo.verifikasiktp;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.jalravo.utils.DateUtils;
import com.jalravo.utils.UserSessionHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.resources2.ColorIds;
import resources.LayoutIds;
import app.resources2.ResourceIds;
import resources.StringIds;

import cameras.CameraOpener;
import cameras.CameraPreview;

public class KtpCameraFragment extends Fragment {

    /**
     * Either "back" or "front". It picks the opener, the panel to show, and whether the captured
     * image is unmirrored. The switch button flips it.
     */
    String cameraFacing;
    RelativeLayout backPanel, frontPanel;
    ImageView switchButton, captureButton, previewImage;
    /**
     * Set on the capture thread to the rotated image and recycled once the watermarked copy has
     * been saved.
     */
    Bitmap capturedBitmap = null;
    UserSessionHelper infoProvider;
    ProgressDialog progressDialog;
    RelativeLayout hintPanel;

    FrameLayout previewContainer;
    Camera camera;
    /**
     * "file:" plus the absolute path of the last saved photo. It stays null until a save succeeds
     * and is not cleared between captures.
     */
    private String photoUri;
    /**
     * Created only inside the delayed task of startCameraPreview, so it is null until that task
     * has run once.
     */
    private CameraPreview preview;

    /**
     * Any facing other than "back" or "front" matches no case in startCameraPreview, so no camera
     * is opened.
     */
    public KtpCameraFragment(String facing) {
        cameraFacing = facing;
    }

    // Re-created by the system without its facing: "back", the only one the host passes.
    public KtpCameraFragment() {
        this("back");
    }

    // Maps a touch point on the preview to the camera's -1000..1000 focus coordinates
    private Rect getTapArea(float x, float y) {
        // Scales the touch point to the -1000..1000 range. For example, a tap at x 750 in a
        // 1000-wide container gives 0.75 * 2000 - 1000 = 500. clamp turns that into 350, so the
        // box spans 350 to 650, centred on the tap.
        x = x / previewContainer.getWidth() * 2000 - 1000;
        x = clamp(Float.valueOf(x).intValue(), 300);
        y = y / previewContainer.getHeight() * 2000 - 1000;
        y = clamp(Float.valueOf(y).intValue(), 300);
        return new Rect(
                (int) x,
                (int) y,
                (int) x + 300,
                (int) y + 300
        );
    }

    /**
     * Turns a centre coordinate into the left or top edge of a box of the given size by
     * subtracting half the size. When the centre plus half the size passes 1000 in magnitude, it
     * pins the value to ±(1000 - size/2) instead. For example, -960 with size 300 gives 960 + 150
     * = 1110 > 1000, so the result is -850.
     */
    private int clamp(int x, int size) {
        int re = Math.abs(x);
        if (re + size / 2 > 1000) {
            if (x > 0) x = 1000 - size / 2;
            else x = -1000 + size / 2;
        } else x = x - size / 2;

        return x;
    }

    /**
     * Switches to auto focus with one focus area around the tap. Any exception from reading or
     * applying the parameters is ignored, so the preview carries on with its earlier settings.
     */
    private void focusOnTouch(MotionEvent e) {
        try {
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters.getMaxNumMeteringAreas() > 0) {
                    Rect rect = getTapArea(e.getX(), e.getY());
                    String currentFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
                    parameters.setFocusMode(currentFocusMode);
                    List<Camera.Area> areH = new ArrayList<>();
                    // The weight 800 sits on Camera.Area's 1..1000 scale.
                    areH.add(new Camera.Area(rect, 800));
                    parameters.setFocusAreas(areH);

                    camera.setParameters(parameters);
                }
            }
        } catch (Exception exc) {
            String message = exc + "!";
        }
    }

    /**
     * Draws the image onto a new bitmap of the same size and config. It adds the current date and
     * time on the lower line and infoProvider.getAcUpper() on the upper line, both at 100 px, then
     * scales and writes the result and returns the scaled copy. The dialog moves from 70 to 90
     * along the way.
     */
    private Bitmap addWatermarkAndSave(Bitmap b) {
        progressDialog.setProgress(70);

        Bitmap bitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight(), b.getConfig());
        Canvas canvas = new Canvas(bitmap);

        canvas.drawBitmap(b, 0, 0, null);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(getResources().getColor(ColorIds.watermarkText));


        paint.setTextSize(100);
        paint.setAntiAlias(true);
        progressDialog.setProgress(75);


        int upperOffset = canvas.getWidth() * 20 / 100;
        int margin = canvas.getWidth() * 10 / 100;

        progressDialog.setProgress(80);

        // ascent is negative and larger than descent, so subtracting a third of their sum moves
        // each baseline a little further down.
        int upperY = (int) (canvas.getHeight() - upperOffset - ((paint.descent() + paint.ascent()) / 3));
        int lowerY = (int) (canvas.getHeight() - margin - ((paint.descent() + paint.ascent()) / 3));
        progressDialog.setProgress(85);


        String DateTimeNow = DateUtils.formatDateTimeShort();

        canvas.drawText(DateTimeNow, margin, lowerY, paint);
        canvas.drawText(infoProvider.getAcUpper(), margin, upperY, paint);

        // The longer side becomes 2500. A 3000 x 4000 portrait image becomes 1875 x 2500.
        b = scaleBitmap(bitmap, 2500);
        progressDialog.setProgress(87);

        final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);

        File picturesDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String extStorageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        File directory = new File(extStorageDirectory);
        // Created if absent so the output stream below can open a file inside it.
        if (!directory.exists()) directory.mkdirs();

        String namaFile = getResources().getString(StringIds.photoFilePrefix);
        // The name is the prefix, an underscore, a timestamp to the second and ".jpg". Two saves
        // within the same second use the same name.
        File annotatedPhotoFile = new File(picturesDirectory, namaFile + "_" + DATE_FORMAT.format(new Date()).concat(".").concat("jpg"));
        File photo = annotatedPhotoFile;
        progressDialog.setProgress(90);

        try {

            final FileOutputStream fos = new FileOutputStream(photo);
            // Quality 100 is the highest setting Bitmap.compress accepts.
            b.compress(Bitmap.CompressFormat.PNG, 100, fos);

            fos.flush();
            fos.close();

            // Set only after the stream has closed without error. On an IOException photoUri keeps
            // its earlier value.
            photoUri = "file:" + photo.getAbsolutePath();

        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return b;
    }

    /**
     * The wanted width becomes the longer side, and the other side follows the aspect ratio.
     * Landscape divides the height by the ratio; portrait multiplies the width by it.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth) {
        float aspectRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();

        int width = wantedWidth;
        int height = width;

        if (aspectRatio > 1) height = (int) ((float) height / aspectRatio);
        else width = (int) ((float) width * aspectRatio);

        Bitmap output = Bitmap.createScaledBitmap(bitmap, width, height, true);
        return output;
    }

    void takePicture() {
        if (camera == null) {
            try {
                // Camera.open() with no argument opens the first back-facing camera. It returns
                // null when there is none, which leads to the else branch below.
                camera = Camera.open();
            } catch (Exception e) {
                progressDialog.dismiss();
                Toast.makeText(getContext(), "Failed to open the camera", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (camera != null) {
            try {
                camera.startPreview();
                // Only the JPEG callback is given, so data holds JPEG-encoded bytes.
                camera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(final byte[] data, final Camera camera) {
                        // Decoding, transforming, drawing and writing a full-size image all run on
                        // this new thread. The dialog is updated from here.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    progressDialog.setProgress(20);
                                    Bitmap bitmap;

                                    // This uses the fragment's field, not the callback's camera
                                    // parameter. If the camera has been released in the meantime,
                                    // this throws into the catch below.
                                    KtpCameraFragment.this.camera.stopPreview();

                                    if (data != null) {
                                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                                        progressDialog.setProgress(30);

                                        // The transform and save happen only in portrait. In
                                        // landscape the decoded image is not saved, and photoUri
                                        // keeps whatever an earlier capture left in it.
                                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                            Matrix matrix = new Matrix();
                                            progressDialog.setProgress(40);
                                            if (cameraFacing.equalsIgnoreCase("front")) {
                                                //remove default mirror image
                                                float[] mirrorY = {-1, 0, 0, 0, 1, 0, 0, 0, 1};
                                                Matrix matrixMirrorY = new Matrix();
                                                progressDialog.setProgress(60);
                                                matrixMirrorY.setValues(mirrorY);
                                                matrix.postConcat(matrixMirrorY);
                                            }
                                            //preview portrait size, whereas the picture is not.
                                            //rotate the image accordingly
                                            if (bitmap.getWidth() > bitmap.getHeight())
                                                matrix.postRotate(90);

                                            // Passing true filters the pixels while the matrix
                                            // rotates and flips them.
                                            capturedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                            progressDialog.setProgress(50);
                                            progressDialog.setProgress(55);
                                            progressDialog.setProgress(60);

                                            addWatermarkAndSave(capturedBitmap);
                                            progressDialog.setProgress(90);

                                            // Safe to free here because addWatermarkAndSave has
                                            // already drawn this image onto its own copy.
                                            capturedBitmap.recycle();
                                        }
                                    }

                                    progressDialog.setProgress(95);
                                    progressDialog.setProgress(100);

                                    // Uri.parse throws on a null photoUri. That exception ends up
                                    // in the catch below, which ends the capture as back does.
                                    Uri[] results = {Uri.parse(photoUri)};

                                    // Reset to 0 before dismissing, so the next capture starts
                                    // from an empty bar.
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.setProgress(0);
                                        progressDialog.dismiss();
                                    }

                                    ((mainVerifikasiKTP) getActivity()).filePathCallback.onReceiveValue(results);
                                    ((mainVerifikasiKTP) getActivity()).filePathCallback = null;

                                    // Leaves the camera screen the same way the system back key
                                    // would.
                                    requireActivity().onBackPressed();

                                } catch (Exception e) {
                                    String test = e.getMessage();
                                    // The dialog closes and back hands the page no file, so the
                                    // page can ask again.
                                    progressDialog.dismiss();
                                    if (getActivity() != null) getActivity().onBackPressed();
                                }
                            }
                        }).start();
                    }

                });
            } catch (RuntimeException ex) {
                // Release the camera when taking the picture fails
                String message = "takePicture failed: " + ex.getMessage();
                // The dialog is dismissed and the camera released and nulled. The next takePicture
                // therefore reopens a camera with Camera.open().
                progressDialog.dismiss();
                if (camera != null) {
                    camera.release();
                    camera = null;
                }
            }
        } else {
            progressDialog.dismiss();
            Toast.makeText(getContext(), "Camera is not available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the camera for the current facing. 500 ms later, on the calling thread's looper, it
     * attaches a new preview, shows the matching panel, hides the other and shows the hint. When
     * no camera opens, the views stay as they are. Exceptions are ignored.
     */
    public void startCameraPreview() {
        try {
            switch (cameraFacing) {
                case "back":
                    camera = CameraOpener.openBackCamera();
                    break;
                case "front":
                    camera = CameraOpener.openFrontCamera();
                    break;
            }

            if (camera != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        preview = new CameraPreview(getContext(), camera, cameraFacing);
                        // Clears any earlier preview so only one surface is attached to the
                        // container.
                        previewContainer.removeAllViews();
                        previewContainer.addView(preview);
                        switch (cameraFacing) {
                            case "back":
                                try {
                                    backPanel.setVisibility(View.VISIBLE);
                                    frontPanel.setVisibility(View.GONE);
                                } catch (Exception ex) {
                                    String message = ex + "!";
                                }
                                break;

                            case "front":
                                try {
                                    backPanel.setVisibility(View.GONE);
                                    frontPanel.setVisibility(View.VISIBLE);
                                } catch (Exception ex) {
                                    String message = ex + "!";
                                }
                                break;
                        }

                        hintPanel.setVisibility(View.VISIBLE);
                    }
                }, 500);

            }
        } catch (Exception ex) {
            String message = ex + "<--error";
        }
    }

    /**
     * Stops the preview, drops the preview callback, detaches the surface callback, empties the
     * container, then releases and nulls the camera. It runs on pause, view destruction and
     * destruction; once camera is null the later calls do nothing.
     */
    public void releaseCamera() {
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                // Paused before the delayed task made the preview: there is none to detach.
                if (preview != null) preview.getHolder().removeCallback(preview);
                previewContainer.removeAllViews();
                camera.release();
                camera = null;
            } catch (Exception ex) {
                ex.getMessage();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(LayoutIds.ktpCameraFragment, container, false);

        // Kept across view re-creation, because it is only built when absent.
        if (infoProvider == null) infoProvider = new UserSessionHelper(getContext());
        captureButton = (ImageView) view.findViewById(ResourceIds.captureButton);
        previewContainer = (FrameLayout) view.findViewById(ResourceIds.cameraPreview);
        switchButton = (ImageView) view.findViewById(ResourceIds.switchCameraButton);
        previewImage = (ImageView) view.findViewById(ResourceIds.previewImage);
        backPanel = (RelativeLayout) view.findViewById(ResourceIds.backCameraPanel);
        frontPanel = (RelativeLayout) view.findViewById(ResourceIds.frontCameraPanel);
        hintPanel = (RelativeLayout) view.findViewById(ResourceIds.hintPanel);
        hintPanel.setVisibility(View.GONE);
        // A new dialog is made each time the view is created. It is shown per capture and
        // dismissed by the capture path.
        progressDialog = new ProgressDialog(getActivity());

        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.setMax(100);
                progressDialog.setMessage("sedang memproses data...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.show();
                // Not cancelable, so the dialog stays up until the capture thread, or a capture that
                // can't start, dismisses it.
                progressDialog.setCancelable(false);

                takePicture();
            }
        });

        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The old camera is released first, because startCameraPreview opens a new one.
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
                hintPanel.setVisibility(View.GONE);

                // The facing flips based on which panel is visible. If neither is visible, for
                // example when no camera opened, it falls through to the back camera. The new
                // panel is shown later by the delayed task.
                if (backPanel.getVisibility() == View.VISIBLE) {
                    backPanel.setVisibility(View.GONE);
                    cameraFacing = "front";
                } else {
                    frontPanel.setVisibility(View.GONE);
                    cameraFacing = "back";
                }
                startCameraPreview();

            }
        });

        previewContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                focusOnTouch(event);
                // Returning false leaves the touch unconsumed.
                return false;
            }
        });


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseCamera();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Frees the camera whenever the fragment leaves the foreground. onResume opens it again.
        releaseCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the camera and rebuilds the preview on every resume, pairing with the release in
        // onPause.
        startCameraPreview();
    }
}
