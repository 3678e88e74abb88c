// Stand-in for Google Play services' PlayersClient (not served here): only the members this app calls.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Player details of the account the client was made for. */
public final class PlayersClient {

	private final GoogleSignInAccount account;

	PlayersClient(GoogleSignInAccount account) {
		this.account = account;
	}

	public Task<Player> getCurrentPlayer() {
		// The player id is the account id here, unlike Play services, where a player id is
		// distinct from the account id.
		final String id = account.getId();
		final String name = account.getDisplayName();
		return Tasks.forResult(new Player() {
			@Override
			public String getPlayerId() {
				return id;
			}

			@Override
			public String getName() {
				return name;
			}
		});
	}
}
