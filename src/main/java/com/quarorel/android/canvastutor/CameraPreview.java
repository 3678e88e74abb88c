/*
 * Shows the back camera's preview on this surface and captures one JPEG at a time for its host
 * CameraActivity. The SurfaceHolder callbacks own the camera's lifetime: surfaceCreated opens it
 * and starts the preview, and surfaceDestroyed stops and releases it, so every other method must
 * cope with a null camera. shoot() sets mTakingPicture and asks for a JPEG. The callback stores
 * the bytes, stops the preview and tells the activity, which later calls save() or cancel(). A
 * picture held in mPictureData keeps the preview stopped, even across surface re-creation, until
 * cancel() clears it.
 */
package com.quarorel.android.canvastutor;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * The live preview of the back camera, shown in the camera layout. The camera is opened when the
 * surface is created and released when it is destroyed. shoot() takes a JPEG and freezes the
 * preview until save() or cancel(). Must live inside a CameraActivity.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	/** Source of a picture taken with the camera: the bean holds JPEG bytes. */
	private static final int SOURCE_CAMERA = 0;
	/** Source of a picture picked and cropped from the device: the bean holds a bitmap. */
	private static final int SOURCE_UPLOAD = 1;

	/**
	 * Null before the surface exists, after it is destroyed, and when opening failed; every method
	 * checks it first.
	 */
	private Camera mCamera;
	/** The last JPEG taken, kept until it is saved or cancelled. */
	private byte[] mPictureData;
	/** True from shoot() until the picture arrives, so a second shot cannot start. */
	private boolean mTakingPicture;

	private final Camera.PictureCallback mJpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// Cleared first so that a later shoot() is accepted once this shot has been handled.
			mTakingPicture = false;
			mPictureData = data;
			// The preview stops by itself after a picture, stopping it again is harmless.
			stopPreview();
			// When no CameraActivity is found, the bytes are still kept for save() or cancel().
			CameraActivity activity = getCameraActivity();
			if (activity != null) activity.onPhotoTaken();
		}
	};

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		// Needed before Android 3.0, ignored after.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// The first back-facing camera, or null when the device has none.
			mCamera = Camera.open();
			if (mCamera == null) return;
			// The rotation comes from getDisplayOrientation, which combines the back camera's
			// sensor orientation with the current display rotation.
			mCamera.setDisplayOrientation(getDisplayOrientation());
			mCamera.setPreviewDisplay(holder);
			// A picture waiting for save or cancel keeps the preview stopped.
			if (mPictureData == null) mCamera.startPreview();
		} catch (Exception e) {
			Log.e("CanvasTutor", "cannot open the camera: " + e.getMessage());
			// Any failure, such as the camera being held elsewhere or the display not attaching,
			// leaves mCamera null, so shoot() reports the camera as unavailable.
			releaseCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// While a shot is in flight the preview is left as it is, so the capture is not
		// interrupted.
		if (mCamera == null || holder.getSurface() == null || mTakingPicture) return;
		// The preview must be restarted for a changed surface.
		stopPreview();
		try {
			mCamera.setPreviewDisplay(holder);
			if (mPictureData == null) mCamera.startPreview();
		} catch (Exception e) {
			Log.e("CanvasTutor", "cannot restart the camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the camera is dropped; a waiting picture in mPictureData survives and keeps the
		// preview stopped when the surface returns.
		releaseCamera();
	}

	/**
	 * Takes a JPEG. When it arrives the preview stops and the activity's onPhotoTaken() is called.
	 */
	public void shoot() {
		if (mCamera == null) {
			Toast.makeText(getContext(), "Camera not available.", Toast.LENGTH_SHORT).show();
			return;
		}
		// A second tap before the JPEG arrives is ignored.
		if (mTakingPicture) return;
		try {
			mTakingPicture = true;
			// Only the JPEG callback is given, with no shutter or raw callback.
			mCamera.takePicture(null, null, mJpegCallback);
		} catch (RuntimeException e) {
			// Thrown for instance when the preview is not running.
			mTakingPicture = false;
			Log.e("CanvasTutor", "cannot take a picture: " + e.getMessage());
			Toast.makeText(getContext(), "Cannot take a picture.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Hands the last JPEG taken to the activity to be saved.
	 */
	public void save() {
		CameraActivity activity = getCameraActivity();
		// The bean carries mPictureData as it stands, which is null when no shot is waiting;
		// neither the field nor the preview is reset here, which cancel() does.
		if (activity != null) activity.save(new SavePhotoBean(SOURCE_CAMERA, mPictureData, null));
	}

	/**
	 * Hands a picked and cropped picture to the activity to be saved.
	 */
	public void save(Bitmap bitmap) {
		CameraActivity activity = getCameraActivity();
		if (activity != null) activity.save(new SavePhotoBean(SOURCE_UPLOAD, null, bitmap));
	}

	/**
	 * Drops the picture taken and restarts the preview.
	 */
	public void cancel() {
		// Cleared before the camera check so that, even with no camera now, the next
		// surfaceCreated starts the preview.
		mPictureData = null;
		if (mCamera == null || mTakingPicture) return;
		try {
			mCamera.startPreview();
		} catch (RuntimeException e) {
			Log.e("CanvasTutor", "cannot restart the camera preview: " + e.getMessage());
		}
	}

	/**
	 * Swallows the exception thrown when the preview is not running, so callers may stop it
	 * unconditionally.
	 */
	private void stopPreview() {
		if (mCamera == null) return;
		try {
			mCamera.stopPreview();
		} catch (RuntimeException e) {
			// not running
		}
	}

	private void releaseCamera() {
		if (mCamera == null) return;
		stopPreview();
		try {
			mCamera.release();
		} catch (RuntimeException e) {
		}
		mCamera = null;
		// A shot in flight is lost with the camera.
		mTakingPicture = false;
	}

	/**
	 * The rotation that shows the back camera's preview upright for the current display rotation.
	 * Assumes the usual sensor orientation of 90 degrees when the camera cannot be asked.
	 */
	private int getDisplayOrientation() {
		int sensorOrientation = 90;
		try {
			Camera.CameraInfo info = new Camera.CameraInfo();
			// Picks the first back-facing camera id, the same camera that Camera.open() with no
			// argument opens.
			for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
				Camera.getCameraInfo(id, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					sensorOrientation = info.orientation;
					break;
				}
			}
		} catch (RuntimeException e) {
			// keep the default
		}

		int degrees = 0;
		try {
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			switch (wm.getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
			default:
				degrees = 0;
				break;
			}
		} catch (RuntimeException e) {
			// keep 0
		}
		// With a 90 degree sensor, display rotation 0 gives 90 and rotation 90 gives 0; rotation
		// 270 gives (90 - 270 + 360) % 360 = 180. Adding 360 keeps the result non-negative.
		return (sensorOrientation - degrees + 360) % 360;
	}

	/**
	 * The CameraActivity this view lives in, looking through context wrappers; null if none.
	 */
	private CameraActivity getCameraActivity() {
		Context context = getContext();
		// Walks base contexts so that a themed wrapper around the activity still resolves; stops
		// at the first context that is not a wrapper.
		while (context instanceof ContextWrapper) {
			if (context instanceof CameraActivity) return (CameraActivity) context;
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	/**
	 * A picture to save: JPEG bytes from the camera (source 0) or a bitmap picked from the device
	 * (source 1).
	 */
	public static class SavePhotoBean {
		/**
		 * Decides which of the two picture fields is set; as the save methods build the bean, the
		 * other one is null.
		 */
		private final int source;
		private final byte[] cameraPicture;
		private final Bitmap uploadedPicture;

		public SavePhotoBean(int source, byte[] cameraPicture, Bitmap uploadedPicture) {
			this.source = source;
			this.cameraPicture = cameraPicture;
			this.uploadedPicture = uploadedPicture;
		}

		/**
		 * @return 0 for a camera shot, 1 for a picked picture
		 */
		public int getSource() {
			return source;
		}

		/**
		 * @return the JPEG bytes of a camera shot, null for a picked picture
		 */
		public byte[] getCameraPicture() {
			return cameraPicture;
		}

		/**
		 * @return the picked picture, null for a camera shot
		 */
		public Bitmap getUploadedPicture() {
			return uploadedPicture;
		}
	}
}
