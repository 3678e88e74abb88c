/*
 * Android side of the game's platform calls: Google Play Games sign-in, achievements, leaderboards
 * and snapshot saves, plus store rating, purchases, social links and UI messages. onCreate must
 * run first to build the sign-in client. onResume and gameServicesLogin try a silent sign-in and
 * fall back to the interactive screen, whose result returns through onActivityResult. onConnected
 * and onDisconnected fill and clear the per-account clients and the mSignedIn flag that the
 * game-service calls check first. Results reach the game through the sign-in and save listeners,
 * and UI work is posted to a Handler bound to the constructing thread.
 */
package com.quarorel.android.canvastutor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.quarorel.games.lib.resolver.ActionResolver;

public class AndroidActionResolver implements ActionResolver {

	/**
	 * Request code that ties the interactive sign-in result in onActivityResult back to
	 * startSignInIntent.
	 */
	private final static int RC_SIGN_IN = 9001;
	/**
	 * Request code for the leaderboard and achievement screens, whose results are not handled.
	 */
	private final static int RC_UNUSED = 5001;
	private final Context ctx;
	/**
	 * Bound to the looper of the thread that builds this object; toasts, dialogs, unlocks and
	 * score submits are posted to it.
	 */
	private final Handler mHandler;
	
	/**
	 * Filled asynchronously after sign-in. These stay null until the current-player lookup
	 * succeeds and are not cleared by onDisconnected.
	 */
	private String mPlayerId;
	private String mPlayerName;
	private GoogleSignInClient mGoogleSignInClient = null;
	private GameServicesSignInListener mSignInListener = null;
	private GameServicesSaveListener mSaveListener = null;
	/**
	 * Last account passed to onConnected, compared there by reference.
	 */
	private GoogleSignInAccount mSignedInAccount = null;
	/**
	 * Set only by onConnected and cleared only by onDisconnected; the achievement, leaderboard and
	 * save methods check it before using any client.
	 */
	private boolean mSignedIn = false;
	/**
	 * Set after a failed interactive sign-in and never reset in this class, so onResume stops
	 * retrying; a direct gameServicesLogin call still runs.
	 */
	private boolean mSignInDeclined = false;
	private PlayersClient mPlayersClient = null;
	private AchievementsClient mAchievementsClient = null;
	private LeaderboardsClient mLeaderboardsClient = null;
	private SnapshotsClient mSnapshotsClient = null;
	
	/**
	 * ctx must be the game Activity, because several methods cast it to Activity or GameActivity.
	 */
	public AndroidActionResolver(Context ctx) {
		this.ctx=ctx;
		this.mHandler = new Handler();
	}
	
	/**
	 * Must run before onResume or any login, since the sign-in client built here is used without a
	 * null check. The Drive app-data scope is the one the saved-game snapshots need.
	 */
	public void onCreate(){
		mGoogleSignInClient = GoogleSignIn.getClient(ctx,
			       new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
			               .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
			               .build());
		FacebookSdk.sdkInitialize(ctx);	
	}
	
	public void onResume(){	
		// Tries a silent sign-in on every resume. If it fails, the interactive sign-in screen is
		// launched, until the player declines that screen; then only a login from the settings
		// tries again.
		if (!mSignInDeclined) gameServicesLogin();
	}
	
	/**
	 * Holds a single listener, so a later call replaces the earlier one. It must be set before any
	 * sign-in, because the callbacks call it directly.
	 */
	public void addSignInListener(GameServicesSignInListener listener) {
		mSignInListener = listener;
	}
	
	/**
	 * Replaces any earlier listener. Save and load report to it in every case, including when the
	 * player is signed out.
	 */
	public void addSaveGameListener(GameServicesSaveListener listener) {
		mSaveListener = listener;
	}
	
	/**
	 * Only the RC_SIGN_IN result is handled. getResult throws ApiException when the player cancels
	 * or sign-in fails; that path reports the failure, clears the clients and marks the sign-in as
	 * declined.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Result returned from launching the sign in intent
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onConnected(account);
            } catch (ApiException apiException) {
                mSignInListener.onSignInFailed();
				onDisconnected();
				// A failed interactive sign-in is not opened again by the next resume.
				mSignInDeclined = true;
            }
        }
	}
	
	/**
	 * Its result comes back through onActivityResult under RC_SIGN_IN.
	 */
	private void startSignInIntent() {
        ((Activity) ctx).startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    /**
     * Binds every game client to the account and reports success. A repeat call with the same
     * account object does nothing, so the listener is not told twice.
     */
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
    	if (mSignedInAccount != googleSignInAccount) {
						
			mSignedInAccount = googleSignInAccount;
	
			// update the clients
			mAchievementsClient = Games.getAchievementsClient(ctx, googleSignInAccount);
			mLeaderboardsClient = Games.getLeaderboardsClient(ctx, googleSignInAccount);
			mPlayersClient = Games.getPlayersClient(ctx, googleSignInAccount);
			mSnapshotsClient = Games.getSnapshotsClient(ctx, mSignedInAccount);
			
			// get the playerId from the PlayersClient
			mPlayersClient.getCurrentPlayer().addOnSuccessListener(
				new OnSuccessListener<Player>() {
					@Override
					public void onSuccess(Player player) {
						mPlayerId = player.getPlayerId();
	                	mPlayerName = player.getName();
					}
				}).addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(@NonNull Exception e) {
					}
				});
			
			// Set before the player lookup completes, so the player can count as signed in while
			// the id and name are still null.
			mSignedIn = true;
	
			// let the listener know: sign-in succeeded!
			mSignInListener.onSignInSucceeded();
    	}
	}
 	
	/**
	 * Drops the four clients and clears the flag. The stored account, player id and name are kept.
	 */
	private void onDisconnected() {
		mAchievementsClient = null;
		mLeaderboardsClient = null;
		mPlayersClient = null;
		mSnapshotsClient = null;
		mSignedIn = false;
	}
	
	/**
	 * Shows only the details text as a long toast on the handler thread; the exception's own
	 * message is not displayed.
	 */
	private void handleException(Exception e, String details) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ctx, details, Toast.LENGTH_LONG).show();	
			}
		});
	}
	
	/**
	 * Checks network connectivity.
	 * @return true if the mobile or wifi network is connected
	 */
	@Deprecated
	public boolean checkConnectivity() {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm==null) return false;
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi =  cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI); 
        NetworkInfo.State mobileState = NetworkInfo.State.DISCONNECTED;
		NetworkInfo.State wifiState = NetworkInfo.State.DISCONNECTED;
        if (mobile!=null) mobileState = mobile.getState();
		if (wifi!=null) wifiState = wifi.getState();
		return(mobileState==NetworkInfo.State.CONNECTED || wifiState==NetworkInfo.State.CONNECTED);
	}
	
	@Override
	public void gameServicesLogin() {
		mGoogleSignInClient.silentSignIn().addOnCompleteListener((Activity) ctx,
            new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                    if (task.isSuccessful()) {
                        // The signed in account is stored in the task's result.
                        GoogleSignInAccount signedInAccount = task.getResult();
                        onConnected(signedInAccount);
                    } else {
                        // Player will need to sign-in explicitly using via UI.
                        // let the listener know: sign-in failed!
                        mSignInListener.onSignInFailed();
						onDisconnected();
						startSignInIntent();
                    }
                }
            });
	}

	@Override
	public void gameServicesLogOut() {
		mGoogleSignInClient.signOut().addOnCompleteListener((Activity) ctx,
            new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    onDisconnected();
                }
            });
	}

	@Override
	public boolean gameServicesIsSignedIn() {
		return mSignedIn;
	}

	@Override
	public String gameServicesGetPlayerId() {
		return mPlayerId;
	}

	@Override
	public String gameServicesGetPlayerName() {
		return mPlayerName;
	}

	@Override
	public void gameServicesSubmitScore(final int score, final String leaderboardId) {
		if (gameServicesIsSignedIn()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mLeaderboardsClient.submitScore(leaderboardId, score);
				}
			});	
		}
	}

	@Override
	public void gameServicesShowLeaderboard(String leaderboardId) {
		if (gameServicesIsSignedIn()) {
			mLeaderboardsClient.getLeaderboardIntent(leaderboardId)
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            ((Activity) ctx).startActivityForResult(intent, RC_UNUSED);
                        }
                    })
                   .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            handleException(e, "Error displaying leaderboard.");
                        }
                    });
		} else {
			showToast("Not signed in to Play Game Services! Please wait or login manually.");
		}
	}

	@Override
	public void gameServicesUnlockAchievement(final String achievementId) {
		if (gameServicesIsSignedIn()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mAchievementsClient.unlock(achievementId);
				}
			});	
		}
	}

	@Override
	public void gameServicesShowAchievements() {
		// Same flow as the leaderboard screen, using the achievements intent.
		if (gameServicesIsSignedIn()) {
			mAchievementsClient.getAchievementsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            ((Activity) ctx).startActivityForResult(intent, RC_UNUSED);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            handleException(e, "Error displaying achievements.");
                        }
                    });
		} else {
			showToast("Not signed in to Play Game Services! Please wait or login manually.");
		}
	}
	
	@Override
	public void gameServicesSaveGame(final String payload) {	
		if (!gameServicesIsSignedIn()) {
			mSaveListener.saveFailed("Please login to Google Play Services first!");
			return;
		}
		mSnapshotsClient.open("Snapshot-CanvasTutor", true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
		        .continueWithTask(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<SnapshotMetadata>>() {
		            @Override
		            public Task<SnapshotMetadata> then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task)  throws Exception {
		                // Modify snapshot data
		                Snapshot snapshot = task.getResult().getData();
		                snapshot.getSnapshotContents().writeBytes(payload.getBytes());
		                // Create the change operation
		                SnapshotMetadataChange metadataChange = SnapshotMetadataChange.EMPTY_CHANGE;
		                // Commit the operation
		                return mSnapshotsClient.commitAndClose(snapshot, metadataChange);
		            }
		        })
		        .continueWith(new Continuation<SnapshotMetadata, Void>() {
		            @Override
		            public Void then(@NonNull Task<SnapshotMetadata> task) throws Exception {
		                // Fails this task too when the open or the commit failed
		                task.getResult();
		                return null;
		            }
		        })
		        .addOnFailureListener(new OnFailureListener() {
		            @Override
		            public void onFailure(@NonNull final Exception e) {
		                mSaveListener.saveFailed(e.getMessage());
		            }
		        })
		        .addOnCompleteListener(new OnCompleteListener<Void>() {
	                @Override
	                public void onComplete(@NonNull Task<Void> task) {
	                    // failures are already reported by the failure listener
	                    if (!task.isSuccessful()) return;
	                    mSaveListener.saveSuccess();
	                }
	            });

	}
	
	@Override
	public void gameServicesLoadGame() {
		if (!gameServicesIsSignedIn()) {
			mSaveListener.saveFailed("Please login to Google Play Services first!");
			return;
		}
		mSnapshotsClient.open("Snapshot-CanvasTutor", true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
		        .continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
		            @Override
		            public byte[] then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
		                Snapshot snapshot;
		                if (task.getResult().isConflict()) {
		                    // Handle conflict
		                    String conflictId = task.getResult().getConflict().getConflictId();
		                    Snapshot mediaSnapshot = task.getResult().getConflict().getSnapshot();
		                    Snapshot deviceSnapshot = task.getResult().getConflict().getConflictingSnapshot();
		                    // Resolve between conflicts by selecting the newest of the conflicting snapshots.
		                    snapshot = mediaSnapshot;
		                    // Keeps the getSnapshot copy unless the conflicting copy is strictly
		                    // newer. For example, timestamps 1000 and 1000 keep the first copy,
		                    // while 1000 and 1001 pick the conflicting one.
		                    if (mediaSnapshot.getMetadata().getLastModifiedTimestamp() < deviceSnapshot.getMetadata().getLastModifiedTimestamp()) {
		                        snapshot = deviceSnapshot;
		                    }
		                    // Resolve the conflict
		                    mSnapshotsClient.resolveConflict(conflictId, snapshot);
		                } else {
		                    snapshot = task.getResult().getData();
		                }
		                // Returns the chosen copy's contents without waiting for resolveConflict
		                // to finish. The snapshot is closed unchanged, so later opens find it free.
		                byte[] bytes = snapshot.getSnapshotContents().readFully();
		                mSnapshotsClient.discardAndClose(snapshot);
		                return bytes;
		            }
		        })
		        .addOnFailureListener(new OnFailureListener() {
		            @Override
		            public void onFailure(@NonNull Exception e) {
		                // Handle failure
		                mSaveListener.loadFailed(e.getMessage());
		            }
		        })
		        .addOnCompleteListener(new OnCompleteListener<byte[]>() {
		            @Override
		            public void onComplete(@NonNull Task<byte[]> task) {
		                // failures are already reported by the failure listener
		                if (!task.isSuccessful()) return;
		                byte[] bytes = task.getResult();
		                mSaveListener.loadSuccess(bytes);
		            }
		        });

	}

	@Override
	public void googlePlayRating() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.quarorel.android.canvastutor"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			ctx.startActivity(intent);
		} catch (Exception e) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.quarorel.android.canvastutor"));
			ctx.startActivity(intent);
		}
	}

	@Override
	public void inAppPurchase(String name) {
		((GameActivity) ctx).buyTutorial(name);
	}

	@Override
	public void openUrl(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));	
		ctx.startActivity(i);
	}

	@Override
	public void facebookShowPage(String fbPageName) {
		String fbUrl = "https://www.facebook.com/"+fbPageName;
		try {
			int versionCode = ctx.getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
			// older versions of the fb app fall back to the browser
			if (versionCode < 3002850) {
				throw new Exception("old facebook version");
			}
			
			Uri uri = Uri.parse("fb://facewebmodal/f?href="+fbUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			ctx.startActivity(intent);
		} catch (Exception e) {
			openUrl(fbUrl);
		}
	}

	@Override
	public void facebookShare(String title, String description, String link) {	
			ShareLinkContent content = new ShareLinkContent.Builder()
			    .setContentUrl(Uri.parse(link))
			    .setContentTitle(title)
			    .setContentDescription(description)
			    .build();
			ShareDialog.show((Activity) ctx, content);
	}

	@Override
	public void twitterShowPage(String twitterUser, String twitterId) {
		try {
			ctx.getPackageManager().getPackageInfo("com.twitter.android", 0);
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id="+twitterId));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(i);
		} catch (Exception e) {
			openUrl("https://twitter.com/"+twitterUser);
		}
	}

	@Override
	public void twitterShare(String text) {
		openUrl("https://twitter.com/intent/tweet?text="+text+"&hashtags=canvastutor&url=https://goo.gl/T3JZKb");
	}

	@Override
	public void startActivity(String name) {
		startActivity(name, null);
	}

	@Override
	public void startActivity(String name, String data) {
		try {
			Class<?> c = Class.forName(name);
			Intent intent = new Intent(ctx, c);
			if (data!=null) {
				Bundle b = new Bundle();
				b.putString("DATA_0", data);
				intent.putExtras(b);
			}
			ctx.startActivity(intent);
		} catch (Exception e) {}
	}

	@Override
	public void showToast(final String text) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();	
			}
		});
	}

	@Override
	public void showAlertDialog(final String title, final String text) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(ctx)
				.setTitle(title)
					.setMessage(text)
			        .setNeutralButton(ctx.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) { 
			                dialog.dismiss();
			            }
			         }).show();
			}
		});
	}
	
	@Override
	public void showErrorDialog(final String title, final String text) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(ctx)
				.setTitle(title)
					.setMessage(text)
			        .setNeutralButton(ctx.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) { 
			                Gdx.app.exit();
			            }
			         }).show();
			}
		});
	}

	@Override
	public boolean gameServicesAvailable() {
		return true;
	}

}
