/*
 * Base Android activity that creates an AndroidActionResolver bound to itself, registers itself
 * for both sign-in and save-game callbacks, and forwards resume and activity-result events to the
 * resolver. Save data loaded from game services replaces the stored Settings. Load, save and
 * sign-in failures are shown to the user as long toasts.
 */
package com.quarorel.android.canvastutor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.quarorel.games.lib.resolver.ActionResolver;

/**
 * An Activity that implements sign-in and save for game services.
 */
public class PlayServicesActivity extends Activity implements
    ActionResolver.GameServicesSignInListener,
    ActionResolver.GameServicesSaveListener {

  /**
   * Null until onCreate runs, which is why onResume and onActivityResult check it before
   * forwarding.
   */
  protected AndroidActionResolver actionResolver;
  
  public PlayServicesActivity() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The resolver is created and its own onCreate is run before this activity registers as a
    // listener, so listeners are added to an initialized resolver.
    actionResolver = new AndroidActionResolver(this);
    actionResolver.onCreate();
    actionResolver.addSignInListener(this);
    actionResolver.addSaveGameListener(this);
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    if (actionResolver != null) {
      actionResolver.onResume();
    }
  }

  @Override
  public void onActivityResult(int request, int response, Intent data) {
      if (actionResolver != null) {
          // Results go to the resolver first, then the default Activity handling runs.
          actionResolver.onActivityResult(request, response, data);
      }
      super.onActivityResult(request, response, data);
  }

  // If the sign in failed, display an error
  @Override
  public void onSignInFailed() {
      showToast("Sign in failed. Please try again later.");
  }

  @Override
  public void onSignInSucceeded() {
  }

  @Override
  public void loadSuccess(byte[] data) {
      // The bytes are decoded with the platform default charset into JSON. Settings.fromJson
      // replaces the in-memory settings and writes them to local storage at once.
      Settings.fromJson(new String(data));
  }

  @Override
  public void loadFailed(String message) {
      showToast(message);
  }

  @Override
  public void saveSuccess() {
  }

  @Override
  public void saveFailed(String message) {
      showToast(message);
  }
  
  protected void showToast(String message) {
      Toast.makeText(this, message, Toast.LENGTH_LONG).show();
  }
}
