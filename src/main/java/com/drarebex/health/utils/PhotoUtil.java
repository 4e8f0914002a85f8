/*
 * Makes an upright JPEG copy of a photo behind a content uri. It reads the EXIF orientation from
 * one stream, decodes the picture from a second, rotates it when needed and writes it over one
 * fixed file under the app's files folder. It returns that file's path, or null when decoding or
 * any read or write fails.
 */
package com.drarebex.health.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Turns a camera photo upright.
 */
public class PhotoUtil {

    /**
     * Reads the photo, rotates it as its EXIF orientation says and saves it beside the app's files.
     *
     * @return the path of the upright copy
     */
    public static String amendRotatePhoto(Uri photoUri, Activity activity) {
        // The name is fixed, so each call overwrites the copy the last call made; mkdirs makes the
        // image folder on first use.
        File out = new File(activity.getFilesDir(), "image/_rotated_head.jpg");
        out.getParentFile().mkdirs();
        try {
            int degrees = 0;
            // This first stream is read for the EXIF tags only and then closed, so decoding opens
            // a fresh stream from the start.
            try (InputStream in = activity.getContentResolver().openInputStream(photoUri)) {
                int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                // Only the three pure rotations count; mirrored or transposed orientations and a
                // missing tag give 0 and leave the picture as decoded. For example,
                // ORIENTATION_ROTATE_90 gives 90, and a 4000x3000 picture comes out 3000x4000.
                degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                        : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                        : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            }
            Bitmap photo;
            try (InputStream in = activity.getContentResolver().openInputStream(photoUri)) {
                photo = BitmapFactory.decodeStream(in);
            }
            // Data that isn't a picture decodes to null, and null is returned before any file is
            // written.
            if (photo == null) {
                return null;
            }
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
            }
            try (FileOutputStream stream = new FileOutputStream(out)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return out.getAbsolutePath();
    }
}
