/*
 * Resolves files in the CanvasTutor folder at the root of external storage and reads them as
 * Base64. getStorageMediaFile creates the folder on demand and is the path ShareUtils writes
 * through. base64Encode reads the whole file into memory before encoding it.
 */
package com.quarorel.android.canvastutor.utils;

import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Files of the app's folder on external storage.
 */
public final class FileUtils {

    /**
     * The folder under external storage that holds pictures. libGDX's Gdx.files.external resolves
     * "CanvasTutor/..." to the same place.
     */
    public static final String MEDIA_FOLDER = "CanvasTutor";

    private FileUtils() {
    }

    /**
     * Returns the file of that name in the CanvasTutor folder of external storage, creating the
     * folder if needed. The file itself is not created.
     *
     * @return the file, or null when the name is null or the folder cannot be made
     */
    public static File getStorageMediaFile(String name) {
        if (name == null) return null;
        File dir = new File(Environment.getExternalStorageDirectory(), MEDIA_FOLDER);
        // isDirectory is checked again after a failed mkdirs because the folder may have been
        // created in the meantime, in which case mkdirs returns false.
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            return null;
        }
        return new File(dir, name);
    }

    /**
     * @return the file's bytes as Base64 on one line (no line breaks), or null when the file is
     *         null or cannot be read
     */
    public static String base64Encode(File file) {
        if (file == null || !file.isFile()) return null;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // Sized to the file length, and at least 32 bytes, so the buffer seldom has to grow.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(32, file.length()));
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Any read failure returns null, and the stream is closed in finally either way.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
