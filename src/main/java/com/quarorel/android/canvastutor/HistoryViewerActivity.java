/*
 * Shows one completed quest's picture with a title built from the quest date and title. For
 * roulette quests it adds a subtitle listing the three roulette results. The quest is resolved
 * from the "DATA_0" extra, and the activity finishes at once if either the quest or its completion
 * record is missing. The options menu offers share only for synced pictures and sync only for
 * unsynced ones. upload() and delete() change the synced flag, persist it with Settings.save(),
 * and then either refresh the menu or finish.
 */
package com.quarorel.android.canvastutor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quarorel.android.canvastutor.api.ApiRequest;
import com.quarorel.android.canvastutor.api.ApiResponseListener;
import com.quarorel.android.canvastutor.models.CompletedQuest;
import com.quarorel.android.canvastutor.models.Quest;
import com.quarorel.android.canvastutor.utils.BitmapDecoder;
import com.quarorel.android.canvastutor.utils.FileUtils;
import com.quarorel.android.canvastutor.utils.ShareUtils;
import com.quarorel.games.lib.utils.StringUtils;
import com.quarorel.games.lib.utils.Utils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HistoryViewerActivity extends PlayServicesActivity {

    private ImageView photoView;
    private TextView textTitle;
    private TextView textSubtitle;
    private Quest quest;
    private String filepath;
    private String tutorialCode;
    private String questDate;
    private CompletedQuest completedQuest;
    private String filename;
    /**
     * Set by the image loader callback once the picture is shown; share() does nothing until then
     * because it takes the image from the view.
     */
    private boolean loaded;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.history_viewer);

        // initialize with bundle data
        try {
            // Expects "code:<tutorial code>" or "date:<quest date>"; an empty string splits to one
            // empty part, matches neither branch and leaves quest null, which ends in finish()
            // below.
            String[] data = getIntent().getExtras().getString("DATA_0", "").split(":");
            if (data[0].equals("code")) {
                tutorialCode = data[1];
                quest = Quest.getTutorial(tutorialCode);
                completedQuest = Settings.getCompletedTutorial(tutorialCode);
                // For tutorials the date comes from the completion record, since the extra carries
                // only the code.
                if (completedQuest != null) questDate = completedQuest.getDate();
            } else if (data[0].equals("date")) {
                questDate = data[1];
                quest = Quest.getQuest(questDate);
                completedQuest = Settings.getCompletedQuest(questDate);
            }
            if (quest == null || completedQuest == null) {
                // Routes both missing cases into the single finish path of the catch block.
                throw new GdxRuntimeException("reload");
            }
        } catch (GdxRuntimeException e) {
            finish();
            // Returns so none of the layout or loading code runs on a finishing activity.
            return;
        }

        // assign layout components
        textTitle = (TextView) findViewById(R.id.text_quest_title);
        textSubtitle = (TextView) findViewById(R.id.text_quest_subtitle);
        photoView = (ImageView) findViewById(R.id.photo);
        
        loaded = false;
        
        // set quest title
        DateFormat df = SimpleDateFormat.getDateInstance();
        Date d = Utils.stringToDate(questDate);
        // Gives "<date> - <title>", or the date alone when the title is empty; the date uses the
        // default locale's format.
        String qt = StringUtils.isNotEmpty(quest.getTitle()) ? df.format(d) + " - " + quest.getTitle() : df.format(d);
        textTitle.setText(qt);
        
        // set quest subtitle and photo
        if (quest.getType() == Quest.TYPE_CHARA_ROULETTE) {
            // Each result is used as part of a string bundle key; a first roulette value of 4, for
            // example, reads key "roulette.0.4".
            String str0 = Assets.bundle().get("roulette.0." + completedQuest.getRoulette0());
            String str1 = Assets.bundle().get("roulette.1." + completedQuest.getRoulette1());
            String str2 = Assets.bundle().get("roulette.2." + completedQuest.getRoulette2());
            textSubtitle.setText(str0 + ", " + str1 + ", " + str2);
            
        } else {
            textSubtitle.setVisibility(View.GONE);
        }
        
        filename = completedQuest.getPictureFilename();
        // Absolute path, reused for display, for the base64 upload and for deletion.
        filepath = Environment.getExternalStorageDirectory() + File.separator + completedQuest.getPicturePath();
        ImageLoader.getInstance().displayImage(
                "file://" + filepath, 
                photoView, 
                BitmapDecoder.defaultDisplayImageOptions().build(),
                new SimpleImageLoadingListener() {
                    @Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        loaded = true;
                    } 
                });
    }
    
    @Override 
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.history_viewer, menu);
        
        menu.findItem(R.id.action_bar_button_share).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Handled here with a true result, so this click does not reach
                // onOptionsItemSelected.
                share();
                return true;
            }
        });
        // invalidateOptionsMenu() after a successful upload reruns this method, so share appears
        // and sync is hidden.
        if (completedQuest.isSynced()) {
            menu.findItem(R.id.action_bar_button_sync).setVisible(false);
        } else {
            menu.findItem(R.id.action_bar_button_share).setVisible(false);
        }
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	if (item.getItemId() == R.id.action_bar_button_delete) {
    		delete();
    	} else if (item.getItemId() == R.id.action_bar_button_sync) {
    		upload();
    	} 
        // Returns true for every item, including ones not matched above.
        return true;
    }
    
    /**
     * Delete the image file, and the uploaded copy when synced
     * 
     */
    private void delete() {
        new AlertDialog.Builder(this)
        .setTitle(getString(R.string.action_bar_delete))
        .setMessage(getString(R.string.dialog_confirm_delete))
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A synced picture is removed from the server first; nothing local is touched
                // unless the success callback runs.
                if (completedQuest.isSynced()) {
                    // delete synced picture only when signed in
                    if (actionResolver.gameServicesIsSignedIn()) {
                    	// Targets the picture by player id and the quest's date.
                    	ApiRequest.delete(HistoryViewerActivity.this, 
                                String.format("https://app.example/services/pictures/%s/%s", 
                                        actionResolver.gameServicesGetPlayerId(), 
                                        completedQuest.getDate()),
                                new ApiResponseListener(HistoryViewerActivity.this) {
                        			@Override
                        			public void success(Net.HttpResponse httpResponse) {
                        				// delete file and cached images
				                        File file = new File(filepath);
				                        // Both image caches are cleared so the loader cannot serve
				                        // the deleted picture from cache when the history list is
				                        // rebuilt.
				                        file.delete();
				                        // Clearing the flag and saving keeps Settings in step with
				                        // the server.
				                        completedQuest.setSynced(false);
				                        Settings.save();
				                        ImageLoader.getInstance().clearDiskCache();
				                		ImageLoader.getInstance().clearMemoryCache();
				                        finish();
                        			}
								});
                    } else {
                    	// Without sign-in nothing is deleted, neither on the server nor locally.
                    	runOnUiThread(new Runnable() {
                    		public void run() {
				                Toast.makeText(HistoryViewerActivity.this, R.string.toast_client_not_ready, Toast.LENGTH_SHORT).show();
                    		}
                    	});
                    }
                } else {
                    // just delete local file
                    File file = new File(filepath);
                    // An unsynced picture exists only on the device, so no request is made.
                    file.delete();
                    ImageLoader.getInstance().clearDiskCache();
            		ImageLoader.getInstance().clearMemoryCache();
                    finish();
                }
            }
        }).show();
    }
    
    /**
     * Upload picture to server using a REST API
     * 
     */
    private void upload() {
    	if (actionResolver.gameServicesIsSignedIn()) {
            try {
                // encode image in base64
                String encoded = FileUtils.base64Encode(new File(filepath));
                Map<String, String> mapParams = new HashMap<String, String>();
                // The form fields identify the player by game-services id and name, and the quest
                // by its numeric id.
                mapParams.put("user[uid]", actionResolver.gameServicesGetPlayerId());
                mapParams.put("user[name]", actionResolver.gameServicesGetPlayerName());
                mapParams.put("picture[quest_id]", Integer.toString(quest.getId()));
                mapParams.put("picture[image]", "data:image/jpg;base64," + encoded);
                mapParams.put("picture[image_file_name]", filename);
                ApiRequest.post(HistoryViewerActivity.this, 
                        "https://app.example/services/pictures/",
                        mapParams,
                        new ApiResponseListener(HistoryViewerActivity.this) {
                            @Override
                            public void success(Net.HttpResponse httpResponse) {
                            	// Marks the picture synced and saves before refreshing the menu,
                            	// so onCreateOptionsMenu sees the new state.
                            	completedQuest.setSynced(true);
                            	Settings.save();
                            	invalidateOptionsMenu();
				                // Toasts are posted with runOnUiThread so they show on the UI
				                // thread, whatever thread runs this callback.
				                runOnUiThread(new Runnable() {
				                    public void run() {
				                        Toast.makeText(HistoryViewerActivity.this, R.string.toast_upload_picture_ok, Toast.LENGTH_SHORT).show();
				                    }
				                });
                            }
                            @Override 
                            public void failure(int statusCode) {
                            	if (statusCode == 400) {
                            		/**
                					 * An error 400 is treated as a valid situation,
                            		 * marking the picture as synced.
                            		 */
        							completedQuest.setSynced(true);
        	                    	Settings.save();
        	                    	invalidateOptionsMenu();
        			                runOnUiThread(new Runnable() {
        			                    public void run() {
        			                        Toast.makeText(HistoryViewerActivity.this, R.string.toast_upload_picture_ok, Toast.LENGTH_SHORT).show();
        			                    }
        			                });
                            	} else {
                            		// Any other status leaves the picture unsynced, so the sync
                            		// button stays available for another try.
                            		runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(HistoryViewerActivity.this, R.string.toast_upload_picture_ko, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                            	}
                            }
                        });
            } catch (NullPointerException e) {
                // A NullPointerException while encoding or building the request is caught and
                // reported here.
                Toast.makeText(HistoryViewerActivity.this, "Cannot upload picture. Try again later or restart the app.", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Upload needs game-services sign-in; without it only a toast is shown.
            Toast.makeText(HistoryViewerActivity.this, R.string.toast_client_not_ready, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Share picture using Intent.
     * 
     */
	private void share() {
		if (!loaded) {
			return;
		}
		// Shares the bitmap taken from photoView, that is, the decoded image as displayed rather
		// than the original file.
		Uri bmpUri = ShareUtils.getBitmapUriFromView(this, photoView, "CanvasTutor");
		ShareUtils.shareImageStream(this, bmpUri);
	}
}
