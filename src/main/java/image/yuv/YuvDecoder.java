/*
 * Wraps one frame of YUV bytes with its format and rotation. It turns the frame into either a
 * rotated, cropped frame wrapped in h8.n_2, or a rotated Bitmap made through a JPEG round trip.
 * setCropRect needs to come before mapPoint, which reads cropRect directly; mapPoint scales a
 * point by scale, shifts it by the crop's top-left corner and can mirror x across the frame width.
 */
package image.yuv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

public class YuvDecoder {

    private YuvFrame frame;
    private int format;
    private int rotation;
    private Rect cropRect;
    private int scale = 1;
    private boolean mirrored;

    public YuvDecoder(byte[] data, int width, int height, int format, int rotation) {
        frame = new YuvFrame(data, width, height);
        this.rotation = rotation;
        this.format = format;
        // Rejects buffers smaller than width*height bytes; 640x480 needs at least 307200.
        if (width * height > data.length) {
            throw new IllegalArgumentException("Image data does not match the resolution. " + width + "x" + height + " > " + data.length);
        }
    }

    public h8.n_2 cropBounds() {
        YuvFrame transpose = frame.rotate(rotation);
        // The crop is taken from the already rotated frame, not from the original.
        YuvFrame crop = transpose.crop(this.cropRect, this.scale);
        return new h8.n_2(crop.getData(), crop.getWidth(), crop.getHeight(), 0, 0, crop.getWidth(), crop.getHeight(), false);
    }

    public Bitmap decode(Rect cropHint, int sampleSize) {
        Rect rect;
        if (cropHint != null) {
            // For 90 or 270 degrees the hint's axes are swapped: left 10, top 20, right 110,
            // bottom 220 becomes left 20, top 10, right 220, bottom 110.
            rect = isQuarterTurn() ? new Rect(cropHint.top, cropHint.left, cropHint.bottom, cropHint.right) : cropHint;
        } else {
            rect = new Rect(0, 0, frame.getWidth(), frame.getHeight());
        }
        YuvImage yuv = new YuvImage(frame.getData(), this.format, frame.getWidth(), frame.getHeight(), null);

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // JPEG at quality 90; inSampleSize then lets BitmapFactory decode it at a reduced size.
        yuv.compressToJpeg(rect, 90, output);
        byte[] data = output.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        }
        return bitmap;
    }

    public boolean isQuarterTurn() {
        return rotation % 180 != 0;
    }

    public void setCropRect(Rect rect) {
        this.cropRect = rect;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public h8.s_2 mapPoint(h8.s_2 src) {
        // With scale 2 and cropRect.left 100, a c() of 10 gives x = 120; mirrored across a
        // 640-wide frame, x becomes 520.
        float x = (src.c() * scale + cropRect.left);
        float y = (src.d() * scale + cropRect.top);
        if (mirrored) {
            x = frame.getWidth() - x;
        }
        return new h8.s_2(x,y);
    }
}
