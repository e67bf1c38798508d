/*
 * Stateless singleton that reads a picture's EXIF orientation and, for a plain 90, 180 or 270
 * degree rotation, decodes the full bitmap. It rotates it with a Matrix, overwrites the same path
 * with a quality-100 JPEG and then writes the orientation tag back. The Uri overload only resolves
 * a file path through BitmapUtil before doing the same. IOException and OutOfMemoryError are
 * logged and not rethrown.
 */
package com.rallador.rec.custom.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import com.rallador.rec.utils.BitmapUtil;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Turns a camera or gallery picture upright: when its EXIF orientation says it is rotated, the
 * pixels are rotated and written back to the same file, and the tag is set to normal.
 */
public class ImageRotateUtil {

    private static final String TAG = "ImageRotateUtil";
    private static ImageRotateUtil instance;

    /**
     * Created lazily on first call; synchronized so two threads do not both create one.
     */
    public static synchronized ImageRotateUtil of() {
        if (instance == null) {
            instance = new ImageRotateUtil();
        }
        return instance;
    }

    public void correctImage(Context context, Uri uri) {
        correctImage(context, BitmapUtil.getRealFilePath(context, uri));
    }

    public void correctImage(Context context, String path) {
        // Also covers a Uri that BitmapUtil could not resolve to a file path.
        if (path == null) {
            return;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            // Only the three rotate tags map to a degree. Mirrored, normal or missing tags give 0
            // and leave the file untouched.
            int degree = getDegree(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL));
            if (degree == 0) {
                return;
            }
            // Decodes at full size, which can throw OutOfMemoryError for large photos; that is
            // caught below. null means the file could not be decoded.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                return;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            // For 90 and 270 the width and height swap, e.g. 4000x3000 becomes 3000x4000. The
            // filter flag smooths the resampled pixels.
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // Overwrites the original file and always encodes JPEG, whatever the source format
            // was.
            FileOutputStream fos = new FileOutputStream(path);
            try {
                rotated.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } finally {
                fos.close();
            }
            // createBitmap can return its input unchanged; the check avoids recycling the same
            // bitmap twice.
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            rotated.recycle();
            // The new file carries no tag of its own; write "normal" so it is not turned again.
            ExifInterface newExif = new ExifInterface(path);
            newExif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
            newExif.saveAttributes();
        } catch (IOException e) {
            Log.e(TAG, "correctImage " + path, e);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "correctImage " + path, e);
        }
    }

    private int getDegree(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
