// Stand-in for the Facebook SDK's ShareDialog (a social service, not rebuilt here): only the members this app calls.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

/**
 * Shares a link. The stand-in starts a chooser (Intent.createChooser, titled with the content
 * title) around a plain ACTION_SEND intent of type text/plain with EXTRA_TEXT = the link and
 * EXTRA_SUBJECT = the title; the inner intent is the chooser's Intent.EXTRA_INTENT.
 */
public final class ShareDialog {

	private ShareDialog() {
	}

	public static void show(Activity activity, ShareLinkContent content) {
		Intent send = new Intent(Intent.ACTION_SEND)
				.setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, content.getContentUrl() == null ? null : content.getContentUrl().toString())
				.putExtra(Intent.EXTRA_SUBJECT, content.getContentTitle());
		activity.startActivity(Intent.createChooser(send, content.getContentTitle()));
	}
}
