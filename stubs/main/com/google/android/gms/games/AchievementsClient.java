// Stand-in for Google Play services' AchievementsClient (not served here): only the members this app calls.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** Records unlocked achievement ids for this process (cleared by {@link Games#reset()}). */
public final class AchievementsClient {

	static final Set<String> UNLOCKED = new LinkedHashSet<>();

	AchievementsClient() {
	}

	public void unlock(String id) {
		UNLOCKED.add(id);
	}

	/** The achievements screen: action "com.google.android.gms.games.SHOW_ACHIEVEMENTS". */
	public Task<Intent> getAchievementsIntent() {
		return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
	}

	/** Test hook: read-only view of the ids unlocked so far, in unlock order. */
	public static Set<String> unlocked() {
		return Collections.unmodifiableSet(UNLOCKED);
	}
}
