/*
 * Keeps the device UUID and model that AppActivity.onCreate sets, both null until then, and reads
 * the Android ID from secure settings.
 */
package org.cocos2dx.javascript.util;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class DeviceUtil {
    public static UUID deviceUuid;
    public static String deviceModel;

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
