// Stand-in for Facebook's ShareLinkContent.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    public final Uri contentUrl;

    ShareLinkContent(Uri contentUrl) { this.contentUrl = contentUrl; }

    public static class Builder {
        private Uri contentUrl;

        public Builder setContentUrl(Uri contentUrl) { this.contentUrl = contentUrl; return this; }

        public ShareLinkContent build() { return new ShareLinkContent(contentUrl); }
    }
}
