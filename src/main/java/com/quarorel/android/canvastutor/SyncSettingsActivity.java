/*
 * Lets the player save or load settings to game services, switch the autosave and autoupload
 * flags, and sync quest pictures with a web service. Cloud save and load share one progress
 * dialog: a button click shows it, and the game-services callbacks close it. A sync first needs a
 * signed-in player and Wi-Fi, or the user's consent to go without it. It then runs SyncTask off
 * the UI thread to list the player's remote pictures, download the missing ones and upload local
 * quest pictures not yet marked synced. The task sends each request on its own and blocks on a
 * CountDownLatch that the listener counts down on success and on failure.
 */
package com.quarorel.android.canvastutor;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.quarorel.android.canvastutor.api.ApiRequest;
import com.quarorel.android.canvastutor.api.ApiResponseListener;
import com.quarorel.android.canvastutor.api.models.PictureItem;
import com.quarorel.android.canvastutor.api.models.SyncItem;
import com.quarorel.android.canvastutor.models.CompletedQuest;
import com.quarorel.android.canvastutor.models.Quest;
import com.quarorel.android.canvastutor.utils.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Inherits actionResolver and the save/load/sign-in callbacks from PlayServicesActivity, and
 * overrides those callbacks to close the shared dialog.
 */
public class SyncSettingsActivity extends PlayServicesActivity {

    /**
     * An intent's "DATA_0" extra must hold this value for onSignInSucceeded to start a sync
     * without a button press.
     */
    public static final int FORCE_START_SYNC = 1;

    /**
     * Shared by cloud save and cloud load: the button handlers show it, and loadSuccess,
     * saveSuccess, loadFailed and saveFailed close it.
     */
    private ProgressDialog dialog;
    private Button buttonSave, buttonLoad, buttonSync;
    private CheckBox checkboxAutosave, checkboxAutoupload;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sync);

        ActionBar ab = getActionBar();
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        ab.setTitle(R.string.action_bar_sync);
        ab.setSubtitle(null);

        // Init progressbar dialogs
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.loading));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setIndeterminate(true);
        // Not cancelable, so the dialog stays up until a save or load callback closes it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setProgress(0);
        // With null number and percent formats, the horizontal bar shows no counter text while it
        // is indeterminate.
        dialog.setProgressNumberFormat(null);
        dialog.setProgressPercentFormat(null);

        // Init activity components
        buttonSave = (Button) findViewById(R.id.button_save);
        buttonLoad = (Button) findViewById(R.id.button_load);
        buttonSync = (Button) findViewById(R.id.button_sync);
        checkboxAutosave = (CheckBox) findViewById(R.id.checkbox_autosave);
        checkboxAutoupload = (CheckBox) findViewById(R.id.checkbox_autoupload);

        buttonSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.show();
                // Sends all current settings as JSON, and the result arrives through saveSuccess
                // or saveFailed.
                actionResolver.gameServicesSaveGame(Settings.toJson());
            }
        });

        buttonLoad.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.show();
                // The data arrives in loadSuccess as raw bytes, or the call ends in loadFailed.
                actionResolver.gameServicesLoadGame();
            }
        });

        // autosave
        checkboxAutosave.setChecked(Settings.get(Settings.FLAG_AUTOSAVE));
        checkboxAutosave.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle writes the flag and saves the settings at once.
                if (isChecked)
                    Settings.setTrue(Settings.FLAG_AUTOSAVE);
                else
                    Settings.setFalse(Settings.FLAG_AUTOSAVE);
                Settings.save();
            }
        });

        // autoupload
        checkboxAutoupload.setChecked(Settings.get(Settings.FLAG_AUTOUPLOAD));
        checkboxAutoupload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    Settings.setTrue(Settings.FLAG_AUTOUPLOAD);
                else
                    Settings.setFalse(Settings.FLAG_AUTOUPLOAD);
                Settings.save();
            }
        });

        // Setup service actions
        buttonSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sync();
            }
        });

    }


    @Override
    public void onSignInSucceeded() {
        // sync() needs a signed-in player, so a forced sync can only start here, after sign-in.
        super.onSignInSucceeded();

        // Check for particular start instructions
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 when the key is missing, so only an explicit value of 1 starts the
            // sync.
            if (bundle.getInt("DATA_0") == FORCE_START_SYNC) {
                sync();
            }
        }
    }


    @Override
    public void loadSuccess(byte[] data) {
        showToast(Assets.bundle().get("message.cloud.loadok"));
        // Decodes the bytes with the platform default charset and replaces the settings from that
        // JSON before closing the dialog.
        Settings.fromJson(new String(data));
        dismissDialog();
    }


    @Override
    public void saveSuccess() {
        showToast(Assets.bundle().get("message.cloud.saveok"));
        dismissDialog();
    }


    @Override
    public void loadFailed(String message) {
        // The base class handles the failure message, and this override then closes the dialog.
        super.loadFailed(message);
        dismissDialog();
    }


    @Override
    public void saveFailed(String message) {
        super.saveFailed(message);
        dismissDialog();
    }

    private void dismissDialog() {
        if (dialog != null) dialog.dismiss();
    }

    /**
     * Accepts only a bare file name with no directory part. "a.jpg" passes, but "x/a.jpg" fails
     * because getName returns "a.jpg". Null, empty, "." and ".." are rejected. The download loop
     * applies it to names from the server before it builds a local path.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && new File(name).getName().equals(name);
    }


    /**
     * Starts SyncTask only when the player is signed in. On Wi-Fi it starts at once. Off Wi-Fi the
     * user must confirm, where "yes" starts the same task and "no" only closes the prompt.
     */
    private void sync() {
        // Check if the player is signed in
        if (actionResolver.gameServicesIsSignedIn()) {

            // Check if the current Wifi is connected
            ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (mWifi.isConnected()) {
                // This one starts a new SyncTask
                new SyncTask(this).execute();

            } else {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_title_warning)
                        .setMessage(R.string.dialog_message_wifi_sync)
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }

                        })
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // This one starts a new SyncTask
                                new SyncTask(SyncSettingsActivity.this).execute();
                            }

                        })
                        .show();
            }


        } else {
            Toast.makeText(this, R.string.toast_client_not_ready, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Marks a completed quest as synced on a successful upload, and releases the upload loop's
     * latch after either outcome.
     */
    class UploadListener extends ApiResponseListener {

        private final CompletedQuest item;
        private final CountDownLatch doneSignal;

        public UploadListener(Context context, CompletedQuest item, CountDownLatch doneSignal) {
            super(context, false);
            this.item = item;
            this.doneSignal = doneSignal;
        }

        @Override
        public void success(Net.HttpResponse httpResponse) {
            try {
                // Set the item as synced
                item.setSynced(true);
                Settings.save();

                // Response should contain the new item
                PictureItem newItem = new Json().fromJson(PictureItem.class, httpResponse.getResultAsString());

                // Holds the callback for one second before it releases the latch, which delays the
                // next upload.
                Thread.sleep(1000);
            } catch (Exception e) {
            }
            // Counted down outside the try, so the waiting loop resumes even when parsing or the
            // sleep fails.
            doneSignal.countDown();
            Log.i("CanvasTutor", "UPLOADED QUEST " + item.getDate());
        }

        @Override
        public void failure(int httpStatusCode) {
            Log.e("CanvasTutor", "UPLOAD FAILED");
            doneSignal.countDown();
        }
    }


    /**
     * Writes a downloaded picture's bytes to the local media file for filename, and releases the
     * download loop's latch after either outcome.
     */
    class DownloadListener extends ApiResponseListener {

        private final String filename;
        private final CountDownLatch doneSignal;

        public DownloadListener(Context context, String filename, CountDownLatch doneSignal) {
            super(context, false);
            this.filename = filename;
            this.doneSignal = doneSignal;
        }

        @Override
        public void success(Net.HttpResponse httpResponse) {
            // The name reaching here has passed isPlainFileName in the download loop.
            File pictureFile = FileUtils.getStorageMediaFile(filename);

            BufferedOutputStream fos = null;
            try {
                fos = new BufferedOutputStream(new FileOutputStream(pictureFile));
                fos.write(httpResponse.getResult());
                fos.flush();
                Thread.sleep(1000);
            } catch (Exception e) {
                Log.e("CanvasTutor", "error saving picture " + e.getMessage());
                // A partly written file is removed, so the next sync downloads it again.
                pictureFile.delete();
            } finally {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
            // Runs after the write succeeds and after it fails, so the download loop never waits
            // on a failed write.
            doneSignal.countDown();
            Log.i("CanvasTutor", "DOWNLOADED IMAGE TO " + pictureFile.getAbsolutePath());
        }

        @Override
        public void failure(int httpStatusCode) {
            Log.e("CanvasTutor", "DOWNLOAD FAILED");
            doneSignal.countDown();
        }
    }


    /**
     * Runs the sync in three blocking phases on a background thread. It reports progress as
     * "msg:", "max:" and "val:" strings, which onProgressUpdate applies to its own dialog on the
     * UI thread.
     */
    class SyncTask extends AsyncTask<Void, String, Void> {

        private Context ctx;
        private ProgressDialog syncDialog;

        public SyncTask(Context context) {
            super();
            this.ctx = context;

            // A determinate dialog for this task alone. Its maximum is reset at the start of each
            // phase.
            syncDialog = new ProgressDialog(ctx);
            syncDialog.setMessage(getString(R.string.loading));
            syncDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            syncDialog.setCancelable(false);
            syncDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Void doInBackground(Void... params) {

            /**
             * Get all synced pictures
             */
            CountDownLatch signal = new CountDownLatch(1);
            final Array<SyncItem> syncedPictures = new Array<>();

            // Send request
            String url = String.format("https://pictures.example/services/pictures/own/%s", actionResolver.gameServicesGetPlayerId());
            ApiRequest.get(
                    ctx,
                    url,
                    new ApiResponseListener(ctx, false)
                    {
                        @Override
                        public void success(Net.HttpResponse httpResponse)
                        {
                            // Response should contain array of SyncItem
                            Array<SyncItem> results = new Json().fromJson(Array.class, SyncItem.class, httpResponse.getResultAsString());
                            syncedPictures.addAll(results);
                            signal.countDown();
                        }

                        @Override
                        public void failure(int httpStatusCode)
                        {
                            signal.countDown();
                        }

                    }
            );

            // Wait
            try {
                // Blocks the worker until the listener fires. An interrupt is only printed, and
                // the task goes on with whatever was collected.
                signal.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }


            /**
             * Download missing pictures if not available locally
             */
            publishProgress("msg:" + "Downloading missing images...");
            // The bar's maximum is the remote item count. Each item then reports its 1-based
            // position, so the third of five shows 3.
            publishProgress("max:" + syncedPictures.size);
            CountDownLatch downloadReady = new CountDownLatch(1);
            for (SyncItem item : syncedPictures) {
                try {
                    String fileName = item.getImage_file_name();
                    // A name that fails the check is logged and skipped, but it still advances the
                    // bar.
                    if (!isPlainFileName(fileName)) {
                        Log.e("CanvasTutor", "skipping item with invalid file name: " + fileName);
                    } else {
                        // Check if already saved
                        File existing = FileUtils.getStorageMediaFile(fileName);
                        // Any existing local file with that name counts as present and is not
                        // downloaded again.
                        if (!existing.exists()) {
                            // Download
                            ApiRequest.get(ctx, item.getImage_url(), new DownloadListener(ctx, fileName, downloadReady));

                            // Wait
                            downloadReady.await();
                        }
                    }
                    // indexOf with identity comparison finds this exact element, so duplicate
                    // equal items still report their own position.
                    publishProgress("val:" + (syncedPictures.indexOf(item, true) + 1));
                } catch (Exception e) {
                    Log.e("CanvasTutor", "error syncing item: " + e.getMessage());
                    // An error still advances the bar, so it reaches its maximum when the loop
                    // ends.
                    publishProgress("val:" + (syncedPictures.indexOf(item, true) + 1));
                }
                // A CountDownLatch cannot be reset, so every iteration gets a fresh one whether or
                // not a download used the last one.
                downloadReady = new CountDownLatch(1);
            }


            /**
             * Upload all local pictures
             */
            Array<CompletedQuest> completedQuests = Settings.getInstance().completedQuests;
            publishProgress("msg:" + "Uploading local images...");
            publishProgress("max:" + completedQuests.size);

            // Add all local pictures on the web service
            CountDownLatch uploadReady = new CountDownLatch(1);
            for (CompletedQuest item : completedQuests) {
                try {
                    // Items without a picture, or already synced, are skipped and only advance the
                    // bar.
                    if (item.hasPicture() && !item.isSynced()) {
                        // We need to upload this one
                        Quest itemQuest = item.isTutorial() ? Quest.getTutorial(item.getTutorial()) : Quest.getQuest(item.getDate());

                        // Load the file and convert it to BASE64
                        File savedFile = FileUtils.getStorageMediaFile(item.getPictureFilename());
                        String base64Code = FileUtils.base64Encode(savedFile);

                        // Skip this item if the file could not be encoded
                        if (base64Code == null)
                            throw new IOException("cannot read " + savedFile.getName());

                        // Upload
                        Map<String, String> postParams = new HashMap<>();
                        postParams.put("user[uid]", actionResolver.gameServicesGetPlayerId());
                        postParams.put("user[name]", actionResolver.gameServicesGetPlayerName());
                        postParams.put("picture[quest_id]", Integer.toString(itemQuest.getId()));
                        // The base64 text is sent as a data URI with a jpg media type.
                        postParams.put("picture[image]", "data:image/jpg;base64," + base64Code);
                        postParams.put("picture[image_file_name]", item.getPictureFilename());

                        ApiRequest.post(
                                ctx,
                                "https://pictures.example/services/pictures/",
                                postParams,
                                new UploadListener(ctx, item, uploadReady)
                        );

                        // Wait
                        uploadReady.await();
                    }
                    publishProgress("val:" + (completedQuests.indexOf(item, true) + 1));
                } catch (Exception e) {
                    Log.e("CanvasTutor", "error syncing item: " + e.getMessage());
                    publishProgress("val:" + (completedQuests.indexOf(item, true) + 1));
                }
                // A fresh latch for the next item, because the used one is stuck at zero.
                uploadReady = new CountDownLatch(1);
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread after both phases return. It closes the dialog and shows the
            // sync toast.
            syncDialog.dismiss();
            Toast.makeText(ctx, R.string.toast_sync_ok, Toast.LENGTH_SHORT).show();
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            syncDialog.show();
        }


        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Split command and value
            String[] parts = values[0].split(":");
            if (parts[0].equals("val")) {
                syncDialog.setProgress(Integer.valueOf(parts[1]));
            } else if (parts[0].equals("max")) {
                syncDialog.setMax(Integer.valueOf(parts[1]));
                syncDialog.setProgress(0);
            } else if (parts[0].equals("msg")) {
                syncDialog.setMessage(parts[1]);
            }
        }
    }

}
