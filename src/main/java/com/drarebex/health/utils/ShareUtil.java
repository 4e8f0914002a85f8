/*
 * Draws a view into a bitmap and writes it as a PNG in the app's cache folder. It then offers the
 * picture to other apps through a FileProvider content uri, with read permission granted to the
 * app the user chooses.
 */
package com.drarebex.health.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares a picture of a view through Android's share sheet.
 */
public class ShareUtil {

    public static void SharedImage(Activity activity, View view) {
        // A view not laid out yet has a width or height of 0, which createBitmap rejects; the
        // floor of 1 gives a blank 1x1 picture instead.
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The same cache file is overwritten on every share.
        File file = new File(activity.getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // If the PNG can't be written, nothing is shared and the caller isn't told.
            return;
        }
        // The authority is the package name plus ".fileprovider", which has to match the provider
        // declared for the app.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/png");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this flag the receiving app can't open the content uri.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(send, null));
    }
}
