// Stand-in for the Facebook SDK's ShareLinkContent (a social service, not rebuilt here): only the members this app calls.
package com.facebook.share.model;

import android.net.Uri;

/**
 * A link to share, with a title. The description is accepted but not kept: the plain share
 * intent the stand-in sends has no place for it.
 */
public final class ShareLinkContent {

	private final Uri contentUrl;
	private final String contentTitle;

	private ShareLinkContent(Uri contentUrl, String contentTitle) {
		this.contentUrl = contentUrl;
		this.contentTitle = contentTitle;
	}

	public Uri getContentUrl() {
		return contentUrl;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public static final class Builder {

		private Uri contentUrl;
		private String contentTitle;

		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		public Builder setContentTitle(String contentTitle) {
			this.contentTitle = contentTitle;
			return this;
		}

		public Builder setContentDescription(String contentDescription) {
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(contentUrl, contentTitle);
		}
	}
}
