// Stand-in for the Facebook SDK, which can't reach Facebook from here.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Unlike the real class, this one has no getters, so built content can't be read back.
 */
public final class ShareLinkContent extends ShareContent {
    private final String title, description;
    private final Uri url;

    private ShareLinkContent(Builder b) {
        title = b.title;
        description = b.description;
        url = b.url;
    }

    public static class Builder {
        private String title, description;
        private Uri url;

        public Builder setContentTitle(String title) { this.title = title; return this; }

        public Builder setContentDescription(String description) { this.description = description; return this; }

        public Builder setContentUrl(Uri url) { this.url = url; return this; }

        public ShareLinkContent build() { return new ShareLinkContent(this); }
    }
}
