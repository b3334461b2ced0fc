// Stand-in for Google Play services, which only talk to Google's servers: the share is a plain ACTION_SEND intent.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class PlusShare {
    public static class Builder {
        private final Intent intent = new Intent(Intent.ACTION_SEND);
        private CharSequence text;
        private Uri url;

        public Builder(Activity activity) {}

        public Builder setType(String type) { intent.setType(type); return this; }

        public Builder setText(CharSequence text) { this.text = text; return this; }

        public Builder setContentUrl(Uri url) { this.url = url; return this; }

        /**
         * Gives a plain send intent with text and URL joined, not one for the Google+ share box.
         */
        public Intent getIntent() {
            String extra = text == null ? "" : text.toString();
            if (url != null) extra = extra.isEmpty() ? url.toString() : extra + " " + url;
            return new Intent(intent).putExtra(Intent.EXTRA_TEXT, extra);
        }
    }
}
