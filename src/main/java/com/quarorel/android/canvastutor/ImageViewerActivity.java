/*
 * Shows one picture full screen with pinch zoom. The "DATA_0" extra is a path relative to external
 * storage. The image loads asynchronously, a PhotoViewAttacher is attached only after loading
 * completes, and onDestroy cleans it up.
 */
package com.quarorel.android.canvastutor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quarorel.android.canvastutor.utils.BitmapDecoder;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Display an image full-screen, with zooming capabilities.
 */
public class ImageViewerActivity extends Activity {

    private ImageView photoView;
    private PhotoViewAttacher photoViewAttacher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer);

        String filepath = this.getIntent().getExtras().getString("DATA_0");
        filepath = "file://" + Environment.getExternalStorageDirectory() + File.separator + filepath;

        photoView = (ImageView) findViewById(R.id.iv_photo);
        ImageLoader.getInstance().displayImage(filepath, photoView, BitmapDecoder.defaultDisplayImageOptions().build(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Attached once the bitmap is in the view, so zoom works on the loaded image.
                photoViewAttacher = new PhotoViewAttacher(photoView);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Need to call clean-up
        if (photoViewAttacher != null) {
            photoViewAttacher.cleanup();
        }
    }
}
