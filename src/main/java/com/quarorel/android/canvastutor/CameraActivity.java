/*
 * Screen where the user produces a quest's picture, either by shooting with the CameraPreview view
 * or by picking an image and cropping it square with the Crop library. The source field, set by
 * the shutter or upload click, tells the OK button which CameraPreview save to call. save hands a
 * SavePhotoBean to SavePhotoTask, which on a background thread turns it into an upright,
 * watermarked 1024x1024 JPEG at the completed quest's picture file. Its result then goes to
 * onPhotoSaved, which may upload the file before closing the activity. An orientation listener
 * keeps the last device orientation bucket, which the task reads to rotate camera shots.
 */
package com.quarorel.android.canvastutor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.quarorel.android.canvastutor.api.ApiRequest;
import com.quarorel.android.canvastutor.api.ApiResponseListener;
import com.quarorel.android.canvastutor.models.CompletedQuest;
import com.quarorel.android.canvastutor.models.Quest;
import com.quarorel.android.canvastutor.utils.FileUtils;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CameraActivity extends PlayServicesActivity {

	private CameraPreview mPreview;
	private OrientationEventListener orientationListener;
	private int mCurrentOrientation;
	private ImageView mImageShutter;
	private ImageView mImageUpload;
	private ImageView mImageCropped;
	private ImageView mImagePhotoOk;
	private ImageView mImagePhotoCancel;

	/**
	 * Written by the shutter and upload clicks, read by the OK button to pick the save path.
	 */
	private int source; // 0 - camera, 1 - image

	private Quest quest;
	private CompletedQuest completedQuest;

	private Bitmap croppedBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		
		// retrieve passed quest
		try {
			// The DATA_0 extra is "code:" plus a tutorial code or "date:" plus a quest date; any
			// other prefix leaves quest null and leads to finish().
			String[] data = this.getIntent().getExtras().getString("DATA_0", "").split(":"); // for tutorials, identify with tutorial_code
			if (data[0].equals("code")) {
				String code = data[1];
				quest = Quest.getTutorial(code);
				completedQuest = Settings.getCompletedTutorial(code);
			} else if (data[0].equals("date")) { // for quests, identify with date
				String date = data[1];
				quest = Quest.getQuest(date);
				completedQuest = Settings.getCompletedQuest(date);
			}
			
			// Both lookups must succeed; this and any GdxRuntimeException from the lookups end in
			// finish().
			if (quest == null || completedQuest == null) throw new GdxRuntimeException("reload");
		} catch (GdxRuntimeException e) {
			finish();
		}
		
		// resize the mask to a square
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;

		View mask = findViewById(R.id.mask);
		LinearLayout.LayoutParams parmsMask = new LinearLayout.LayoutParams(width, width);
		mask.setLayoutParams(parmsMask);

		mPreview = (CameraPreview) findViewById(R.id.camera_preview);

		mImageShutter = (ImageView) findViewById(R.id.button_capture);
		mImageShutter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Camera path: the shutter shows its shooting image and stays unclickable until
				// cancel or onResume resets it.
				source = 0;
				mImageShutter.setImageResource(R.drawable.shutter_shooting);
				mImageShutter.setClickable(false);
				mImageUpload.setVisibility(View.GONE);
				mPreview.shoot();
			}
		});

		mImagePhotoOk = (ImageView) findViewById(R.id.button_photo_ok);
		mImagePhotoOk.setVisibility(View.GONE);
		mImagePhotoOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (source == 0)
					mPreview.save();
				else if (source == 1)
					mPreview.save(croppedBitmap);
				// Blocks a second tap on either button while the save is in progress.
				mImagePhotoOk.setClickable(false);
				mImagePhotoCancel.setClickable(false);
			}
		});

		mImagePhotoCancel = (ImageView) findViewById(R.id.button_photo_cancel);
		mImagePhotoCancel.setVisibility(View.GONE);
		mImagePhotoCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel returns the screen to its idle state so the user can shoot or pick again.
				mPreview.cancel();
				mImagePhotoOk.setVisibility(View.GONE);
				mImagePhotoCancel.setVisibility(View.GONE);
				mImageCropped.setVisibility(View.GONE);
				mImageUpload.setVisibility(View.VISIBLE);
				mImageShutter.setVisibility(View.VISIBLE);
				mImageShutter.setImageResource(R.drawable.shutter_idle);
				mImageShutter.setClickable(true);
			}
		});

		mImageUpload = (ImageView) findViewById(R.id.button_upload);
		mImageUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Upload path: the picked image comes back through onActivityResult and is cropped
				// before OK is offered.
				source = 1;
				Crop.pickImage(CameraActivity.this);
			}
		});

		mImageCropped = (ImageView) findViewById(R.id.cropped_picture);

		// native orientation listener, to know what orientation the device is in
		orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public void onOrientationChanged(int orientation) {
				// Buckets the angle: 315 to 45 gives 1, 45 to 135 gives 2, 135 to 225 gives 3 and
				// 225 to 315 gives 0. An unknown orientation (-1) matches no branch, so the last
				// value is kept.
				if (orientation >= 315 || (orientation >= 0 && orientation < 45)) {
					mCurrentOrientation = 1;
				} else if (orientation >= 45 && orientation < 135) {
					mCurrentOrientation = 2;
				} else if (orientation >= 135 && orientation < 225) {
					mCurrentOrientation = 3;
				} else if (orientation >= 225 && orientation < 315) {
					mCurrentOrientation = 0;
				}
			}
		};
		orientationListener.enable();
	}

	@Override
	public void onResume() {
		super.onResume();

		mImageShutter.setImageResource(R.drawable.shutter_idle);
		mImageShutter.setClickable(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		orientationListener.disable();
		if (croppedBitmap != null) croppedBitmap.recycle();
	}

	/**
	 * Reached after a picked image has been cropped and decoded; it swaps the capture controls for
	 * OK and cancel.
	 */
	public void onPhotoTaken() {
		mImageShutter.setVisibility(View.GONE);
		mImageUpload.setVisibility(View.GONE);

		mImagePhotoOk.setVisibility(View.VISIBLE);
		mImagePhotoCancel.setVisibility(View.VISIBLE);
	}

	public void onPhotoSaved() {
		// Uploads only when signed in and autoupload is on. Otherwise the activity closes right
		// away.
		if (actionResolver.gameServicesIsSignedIn() && Settings.get(Settings.FLAG_AUTOUPLOAD)) {
			try {
				// The same file SavePhotoTask just wrote for this quest.
				File pic = FileUtils.getStorageMediaFile(completedQuest.getPictureFilename());
				String pictureEncoded = FileUtils.base64Encode(pic);
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("user[uid]", actionResolver.gameServicesGetPlayerId());
				params.put("user[name]", actionResolver.gameServicesGetPlayerName());
				params.put("picture[quest_id]", Integer.toString(quest.getId()));
				// The image is sent inline as a base64 data URI.
				params.put("picture[image]", "data:image/jpg;base64," + pictureEncoded);
				params.put("picture[image_file_name]", pic.getName());
				
				// On success the quest is marked synced and settings are saved; on failure the
				// activity just closes, leaving it unsynced.
				ApiRequest.post(this, "https://canvas-tutor.example/services/pictures/", params, new ApiResponseListener(this, getString(R.string.uploading)) {
					@Override
					public void success(Net.HttpResponse response) {
						completedQuest.setSynced(true);
						Settings.save();
						CameraActivity.this.finish();
					}
					
					@Override
					public void failure(int status) {
						CameraActivity.this.finish();
					}
				});
				
			} catch (NullPointerException e) {
				// On this path the activity stays open and only the toast is shown.
				Toast.makeText(this, "Cannot upload picture. Try again later or restart the app.", Toast.LENGTH_SHORT).show();
			}
		} else {
			finish();
		}
	}

	/**
	 * Runs SavePhotoTask so decoding, scaling and writing stay off the UI thread.
	 */
	public void save(CameraPreview.SavePhotoBean data) {
		(new SavePhotoTask()).execute(data);
	}

	/**
	 * 
	 * @return the LAST registered orientation of the device
	 */
	public int getCurrentOrientation() {
		// Holds 0 until the listener reports its first angle.
		return mCurrentOrientation;
	}

	class SavePhotoTask extends AsyncTask<CameraPreview.SavePhotoBean, String, String> {
		/**
		 * Set on the background thread and read in onPostExecute; null means the picture was
		 * written.
		 */
		private String error = null;

		@Override
		protected String doInBackground(CameraPreview.SavePhotoBean... data) {
			File file = FileUtils.getStorageMediaFile(completedQuest.getPictureFilename());
			FileOutputStream out = null;
			ByteArrayOutputStream bos = null;

			// Without a file nothing is written and onPostExecute reports the failure and
			// finishes.
			if (file == null) {
				Log.e("CanvasTutor", "error creating a file on storage");
				error = "Cannot create a file on device.";
			} else {
				Log.d("CanvasTutor", "saving picture - " + file.getAbsolutePath());
				Bitmap scaledBitmap = null;
				try {
					int orientation = getCurrentOrientation();
					scaledBitmap = dataToBitmap(data[0], orientation);

					/* Save bitmap to file */
					out = new FileOutputStream(file);
					bos = new ByteArrayOutputStream();
					// Compressed at JPEG quality 90 into memory, then written to the file in one
					// call.
					scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
					out.write(bos.toByteArray());
				} catch (Exception e) {
					Log.e("CanvasTutor", "error saving picture " + e.getMessage());
					error = e.getMessage();
				} finally {
					// Any exception during cleanup is ignored, so the error recorded in the try
					// block is the one reported.
					try {
						out.flush();
						out.close();
						bos.flush();
						bos.close();
						scaledBitmap.recycle();
					} catch (Exception e) { }
				}
			}
			// The outcome travels through the error field, not through the return value.
			return null;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			// Runs on the UI thread, so it may show toasts and continue with onPhotoSaved.
			if (error == null) {
				Toast.makeText(CameraActivity.this, getResources().getString(R.string.toast_quest_picture_ok), Toast.LENGTH_SHORT).show();
				onPhotoSaved();
			} else {
				Toast.makeText(CameraActivity.this, getResources().getString(R.string.toast_quest_picture_ko) + error, Toast.LENGTH_LONG).show();
				finish();
			}
		}

		/**
		 * For camera shots: decode the JPEG into a bitmap, crop the central
		 * square, scale it to 1024x1024 and rotate it with a matrix according
		 * to the device orientation. Uploaded pictures are only scaled.
		 * A watermark is added in both cases.
		 * 
		 * @param data the picture taken with the camera or picked from the device
		 * @param orientation the orientation of the device
		 * @return the upright, watermarked 1024x1024 bitmap
		 */
		private Bitmap dataToBitmap(CameraPreview.SavePhotoBean data, int orientation) {
			// For picked images this is already the cropped bitmap; camera shots replace it below.
			Bitmap bitPicRotated = data.getUploadedPicture();
			int source = data.getSource();
			int degrees = 0;

			if (source == 0) {
				byte[] bitPicData = data.getCameraPicture();
				Log.d("CanvasTutor", "converting " + bitPicData.length + " bytes");
				BitmapFactory.Options options = new BitmapFactory.Options();
				// RGB_565 takes two bytes per pixel instead of four, halving the memory of a large
				// shot.
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				Bitmap bitmap = BitmapFactory.decodeByteArray(bitPicData, 0, bitPicData.length, options);
				Log.d("CanvasTutor", "decoded bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight());

				// The height is taken as the square's side, e.g. a 4000x3000 shot gives side 3000
				// and a crop starting at x = 2000 - 1500 = 500.
				int width = bitmap.getHeight();
				Log.d("CanvasTutor", "photo size is " + width + " pixel");

				bitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2 - width / 2, 0, width, width);
				// Scaled without filtering to the fixed 1024 output size.
				bitmap = Bitmap.createScaledBitmap(bitmap, 1024, 1024, false);

				// Turns the listener's bucket into a rotation; an unexpected value falls back to
				// 90 degrees.
				switch (orientation) {
				case 0:
					degrees = 0;
					break;
				case 1:
					degrees = 90;
					break;
				case 2:
					degrees = 180;
					break;
				case 3:
					degrees = 270;
					break;
				default:
					degrees = 90;
					break;
				}

				if (degrees != 0) {
					Matrix matrix = new Matrix();
					matrix.postRotate(degrees);
					// Rotating a square by a multiple of 90 degrees keeps it 1024x1024.
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, 1024, 1024, matrix, true);
				}

				bitPicRotated = bitmap;
			} else {
				// The crop was made square, so scaling to 1024x1024 keeps its proportions.
				bitPicRotated = Bitmap.createScaledBitmap(bitPicRotated, 1024, 1024, false);
			}

			bitPicRotated = addWatermark(bitPicRotated);
			Log.d("CanvasTutor", "finished working on bitmap");

			return bitPicRotated;
		}

		private Bitmap addWatermark(Bitmap bitmap) {
			int w, h;
			Canvas c;
			Bitmap bmp, watermark;

			w = bitmap.getWidth();
			h = bitmap.getHeight();

			// A new bitmap with the same size and config receives the picture and then the
			// watermark.
			bmp = Bitmap.createBitmap(w, h, bitmap.getConfig());
			c = new Canvas(bmp);

			c.drawBitmap(bitmap, 0, 0, null);

			watermark = BitmapFactory.decodeResource(
				CameraActivity.this.getResources(), R.drawable.watermark);
			// At 500x230 drawn from (524, 794), the watermark ends at 1024 on both axes, filling
			// the bottom-right corner of the 1024 picture.
			watermark = Bitmap.createScaledBitmap(watermark, 500, 230, false);
			c.drawBitmap(watermark, 524, 794, null);
			watermark.recycle();

			return bmp;
		}
	}

	/*
	 * Activity START FOR RESULT
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// A pick result starts the crop; a crop result is handled whatever its code so that crop
		// errors can be shown.
		if (requestCode == Crop.REQUEST_PICK && resultCode == Activity.RESULT_OK) {
			beginCrop(result.getData());
		} else if (requestCode == Crop.REQUEST_CROP) {
			handleCrop(resultCode, result);
		}
	}

	private void beginCrop(Uri source) {
		// The crop is always written to the same "cropped" file in the cache directory, replacing
		// any earlier one.
		Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
		Crop.of(source, destination).asSquare().start(this);
	}

	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == Activity.RESULT_OK) {
			// The OK and cancel buttons are shown only once the crop has decoded.
			Uri uri = Crop.getOutput(result);
			try {
				// Kept for the OK button, which passes it to CameraPreview, and recycled in
				// onDestroy.
				croppedBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
				mImageCropped.setImageBitmap(croppedBitmap);
				mImageCropped.setVisibility(View.VISIBLE);
				onPhotoTaken();
			} catch (IOException e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
			
		} else if (resultCode == Crop.RESULT_ERROR) {
			// Other results, such as a cancelled crop, leave the screen unchanged.
			Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

}
