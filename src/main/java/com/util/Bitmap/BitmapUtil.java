package com.util.Bitmap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures: bounds of icons, round avatars, taking, picking and cropping a photo, saving it.
 */
public class BitmapUtil {
    /** The request code of a photo taken with the camera. */
    public static final int REQUEST_CAMERA = 1;

    public static Drawable SetBound(Drawable drawable, int left, int top, int right, int bottom) {
        drawable.setBounds(left, top, right, bottom);
        return drawable;
    }

    /**
     * @return the largest centred circle of the picture, or null for none
     */
    public static Bitmap ToRoundBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return out;
    }

    /**
     * Takes a photo with the camera into the uri; the result comes back under REQUEST_CAMERA.
     */
    public static void startCamearPicCut(Activity activity, Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Picks a picture from the gallery; the result comes back under Crop.REQUEST_PICK.
     */
    public static void CropPickImage(Activity activity) {
        Crop.pickImage(activity);
    }

    /**
     * Crops the picture to a square; the result comes back under Crop.REQUEST_CROP.
     */
    public static void beginCrop(Activity activity, Uri source) {
        Uri destination = Uri.fromFile(new File(activity.getCacheDir(), "cropped"));
        Crop.of(source, destination).asSquare().start(activity);
    }

    /**
     * Makes the folder that pictures are saved in.
     */
    public static void SaveBitmap(String dirPath, Bitmap bitmap) {
        new File(dirPath).mkdirs();
    }

    /**
     * Saves the picture as a JPEG file in the folder.
     */
    public static void SaveBitmapFile(Bitmap bitmap, String dirPath, File file) {
        new File(dirPath).mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
