/*
 * Lets a picture shown in an ImageView be sent to other apps. getBitmapUriFromView writes its
 * bitmap as a JPEG into the app's external-storage folder and returns a file Uri, which
 * shareImageStream wraps in an ACTION_SEND chooser.
 */
package com.quarorel.android.canvastutor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Sharing pictures with other apps.
 */
public final class ShareUtils {

    private ShareUtils() {
    }

    /**
     * Writes the picture shown by the view as the JPEG "&lt;name&gt;_share.jpg" in the app's
     * external-storage folder (see {@link FileUtils#getStorageMediaFile(String)}), replacing any
     * earlier one.
     *
     * @return a file Uri of the JPEG, or null when the view shows no bitmap or writing fails
     */
    public static Uri getBitmapUriFromView(Context context, ImageView imageView, String name) {
        if (imageView == null) return null;
        Drawable drawable = imageView.getDrawable();
        // Only bitmap drawables can be written; any other drawable, or none, gives null.
        if (!(drawable instanceof BitmapDrawable)) return null;
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (bitmap == null || bitmap.isRecycled()) return null;

        // The file name is fixed for each picture name, so sharing that picture again overwrites
        // the earlier file.
        File file = FileUtils.getStorageMediaFile(name + "_share.jpg");
        if (file == null) return null;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Uses quality 90 of 100; a failed compress gives null, and the stream is still closed
            // in finally.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) return null;
            out.flush();
            return Uri.fromFile(file);
        } catch (Exception e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Opens the system chooser to send the image. Does nothing when uri is null.
     */
    public static void shareImageStream(Context context, Uri uri) {
        if (context == null || uri == null) return;
        Intent send = new Intent(Intent.ACTION_SEND);
        // A generic image type, so any app that accepts images is offered.
        send.setType("image/*");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the Uri.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(send, null);
        // Starting from a non-activity context needs a new task.
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
