/*
 * Builds an invite link and hands it to the share sheet. buildShortDynamicLink appends the target
 * link, this app's package, the minimum Android version code, the iOS bundle id and the minimum
 * iOS version code as Dynamic Links query parameters to the given domain. It then asks Firebase to
 * shorten the result. This object is its own listener: it shares the short link when the task
 * succeeds and only logs a failure, and the script gets no callback in either case.
 */
package org.cocos2dx.javascript.firebase;

import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import org.cocos2dx.javascript.util.Util;
import org.cocos2dx.javascript.util.XLog;

public class FirebaseSdk implements OnCompleteListener<ShortDynamicLink> {
    private static final FirebaseSdk instance = new FirebaseSdk();

    public static FirebaseSdk getInstance() {
        return instance;
    }

    public void buildShortDynamicLink(String shortLink, String longLink, String iosAppBundleId, int androidVersionCode, int iosVersionCode) {
        // appendQueryParameter percent-encodes each value, so a long link ending in ?u=1 travels
        // as %3Fu%3D1, and version codes 3 and 4 become amv=3 and imv=4.
        Uri dynamicLink = Uri.parse(shortLink).buildUpon()
                .appendQueryParameter("link", longLink)
                .appendQueryParameter("apn", Util.context.getPackageName())
                .appendQueryParameter("amv", "" + androidVersionCode)
                .appendQueryParameter("ibi", iosAppBundleId)
                .appendQueryParameter("imv", "" + iosVersionCode).build();
        FirebaseDynamicLinks.getInstance().createDynamicLink().setLongLink(dynamicLink).buildShortDynamicLink().addOnCompleteListener(this);
    }

    @Override
    public void onComplete(Task<ShortDynamicLink> task) {
        if (task.isSuccessful()) {
            Util.intentShare(task.getResult().getShortLink().toString(), "");
        } else {
            // On failure nothing is shared and nothing is reported to the script, so the log line
            // is the only trace.
            XLog.e("buildShortDynamicLink failed: " + task.getException());
        }
    }
}
