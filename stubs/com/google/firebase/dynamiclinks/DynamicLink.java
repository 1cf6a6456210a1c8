// Stand-in for Firebase Dynamic Links: with no network, a long link is "shortened" to itself at once;
// a link without a domain fails.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

public final class DynamicLink {
    public static final class Builder {
        private Uri longLink;

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (longLink.getHost() == null) {
                return new Task<>(null, new IllegalArgumentException("no domain in " + longLink));
            }
            return new Task<>(() -> longLink, null);
        }
    }
}
