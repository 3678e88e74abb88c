// Stand-in for the device's camera (host side): Robolectric's camera hands the JPEG callback an
// empty array, so this shadow hands it a real 1920x1080 JPEG frame instead. The frame's four
// quadrants are red (top left), green (top right), blue (bottom left) and white (bottom right),
// filled in Robolectric's default graphics mode too.
package com.quarorel.android.canvastutor.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

@Implements(Camera.class)
public class FrameCamera extends ShadowCamera {

	public static final int WIDTH = 1920;
	public static final int HEIGHT = 1080;

	@RealObject
	private Camera camera;

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		super.takePicture(shutter, raw, null);
		// The callback runs before takePicture returns, while a device camera delivers the JPEG
		// later, after the shot is taken.
		if (jpeg != null) jpeg.onPictureTaken(frame(), camera);
	}

	/** One JPEG frame of the scene the camera sees. */
	public static byte[] frame() {
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE};
		for (int i = 0; i < 4; i++) {
			paint.setColor(colors[i]);
			int left = (i % 2) * WIDTH / 2;
			int top = (i / 2) * HEIGHT / 2;
			canvas.drawRect(new Rect(left, top, left + WIDTH / 2, top + HEIGHT / 2), paint);
		}
		ByteArrayOutputStream jpegBytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, jpegBytes);
		return jpegBytes.toByteArray();
	}
}
