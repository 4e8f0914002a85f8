package com.util.File;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an image from the assets into the "img" folder of the app's files, once, where the avatars
 * are read from by path.
 */
public class ImageFromAssetsFile {

    /**
     * @return the copy's path, or null when the asset cannot be read
     */
    public static String getImageFromAssetsFile(Context context, String fileName) {
        File dir = new File(context.getFilesDir(), "img");
        dir.mkdirs();
        File file = new File(dir, fileName);
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        try (InputStream in = context.getAssets().open(fileName);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            file.delete();
            return null;
        }
    }
}
