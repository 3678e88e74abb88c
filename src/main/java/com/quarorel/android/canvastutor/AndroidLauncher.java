package com.quarorel.android.canvastutor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Launcher that shows a blank white screen, makes sure every permission the manifest requests is
 * granted, then starts the next activity and finishes itself.
 */
public class AndroidLauncher extends Activity {

	private static final int PERMISSIONS_REQUEST = 1234;
	private boolean answered = false;

	// Change this method to return the class of your Activity
	public Class getNextActivityClass() {
		return GameActivity.class;
	}

	// Change this method to return the list of required permissions
	// Can be read from the manifest
	public String[] getRequiredPermissions() {
		String[] result;

		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
			result = packageInfo.requestedPermissions;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			result = null;
		}

		// requestedPermissions is null when the manifest declares none. The empty array lets
		// callers loop without a null check, and the clone keeps callers from altering the
		// PackageInfo array.
		return result != null ? result.clone() : new String[] {};
	}

	@Override
	@TargetApi(23)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Add a LinearLayout to cover the screen
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setBackgroundColor(Color.WHITE);
		setContentView(layout);

		// Below API 23 permissions are granted at install time, so there is nothing to ask for.
		if (Build.VERSION.SDK_INT >= 23)
			checkPermissions();
		else
			startNextActivity();
	}

	@Override
	@TargetApi(23)
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Rechecks everything instead of reading grantResults. A denied permission is therefore
		// requested again while the system may still ask for it; one it may not ask for (don't ask
		// again, or not grantable at run time) is left out, and the next activity starts without it.
		if(requestCode == PERMISSIONS_REQUEST) {
			answered = true;
			checkPermissions();
		}
	}

	private void startNextActivity() {
		Intent intent = new Intent(this, getNextActivityClass());
		AndroidLauncher.this.startActivity(intent);
		AndroidLauncher.this.finish();
	}

	@TargetApi(23)
	private void checkPermissions() {
		String[] permissionsStillNeeded = requiredPermissionsStillNeeded();
		if(permissionsStillNeeded.length == 0) {
			startNextActivity();
		} else {
			requestPermissions(permissionsStillNeeded, PERMISSIONS_REQUEST);
		}
	}

	@TargetApi(23)
	private String[] requiredPermissionsStillNeeded() {
		// The set drops duplicate entries, so each permission is checked and requested once.
		Set<String> permissions = new HashSet<String>();
		for (String permission : getRequiredPermissions()) {
			permissions.add(permission);
		}
		for(Iterator<String> i = permissions.iterator(); i.hasNext();) {
			String permission = i.next();
			if(checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
				Log.d(AndroidLauncher.class.getSimpleName(), "Permission: " + permission + " already granted.");
				i.remove();
			} else if (answered && !shouldShowRequestPermissionRationale(permission)) {
				Log.d(AndroidLauncher.class.getSimpleName(), "Permission: " + permission + " denied, not to be asked again.");
				i.remove();
			} else {
				Log.d(AndroidLauncher.class.getSimpleName(), "Permission: " + permission + " not yet granted.");
			}
		}
		return permissions.toArray(new String[permissions.size()]);
	}
}
