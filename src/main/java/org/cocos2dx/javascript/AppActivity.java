/*
 * Starts the game's activity. onCreate stores the activity in Util.context, fills in DeviceUtil's
 * UUID and model, and then shows the splash. Every activity result goes first to the Facebook
 * login and then to the photo picker.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import org.cocos2dx.javascript.fb.FbSdk;
import org.cocos2dx.javascript.util.DeviceUtil;
import org.cocos2dx.javascript.util.UploadPhotoUtil;
import org.cocos2dx.javascript.util.Util;
import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.UUID;

public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FbSdk, UploadPhotoUtil and FirebaseSdk reach the activity only through this static
        // field, so it must be set before any of them runs.
        Util.context = this;
        // nameUUIDFromBytes hashes the id into a name-based UUID, so the same id always gives the
        // same UUID; String.valueOf turns a null id into the text "null" before hashing.
        DeviceUtil.deviceUuid = UUID.nameUUIDFromBytes(String.valueOf(DeviceUtil.getDeviceID(this)).getBytes());
        DeviceUtil.deviceModel = Build.MODEL;
        Util.showSplash();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both get every result; UploadPhotoUtil returns at once for codes other than its
        // REQUEST_ALBUM and REQUEST_CAMERA.
        FbSdk.getInstance().onActivityResult(requestCode, resultCode, data);
        UploadPhotoUtil.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
