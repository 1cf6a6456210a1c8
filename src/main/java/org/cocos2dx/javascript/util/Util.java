/*
 * Static helpers that the JavaScript game layer calls to reach Android. They cover clipboard,
 * sharing, splash screen, device and locale info, photos, APK install, restart and the AppsFlyer,
 * Facebook and Firebase SDKs. Every helper works through the shared `context` activity, so it must
 * be set before any call. Results go back to the game through callCocos, which queues script
 * evaluation on the GL thread. A single background thread pings a host every 3 seconds for all
 * registered callback ids.
 */
package org.cocos2dx.javascript.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.appsflyer.AppsFlyerLib;
import com.creator.liteenrummy.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.WebActivity;
import org.cocos2dx.javascript.fb.FbSdk;
import org.cocos2dx.javascript.firebase.FirebaseSdk;
import org.cocos2dx.javascript.receiver.NetworkChangeReceiver;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class Util {
    /**
     * Shared activity used by every helper; callCocos also casts it to AppActivity, so any other
     * Activity subclass fails there with a ClassCastException.
     */
    public static Activity context;
    /**
     * Copy-on-write so the ping thread can iterate while the game thread adds or clears ids
     * without a ConcurrentModificationException.
     */
    private static List<Integer> netWorkTimeCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Set once when the ping thread starts and never cleared in this class, so later registrations
     * reuse the same thread.
     */
    private static boolean netWorkTimeThreadRunning = false;
    /**
     * Held so hideSplash can find the view that showSplash added.
     */
    public static ImageView sSplashBgImageView;
    public static int SHARE_TYPE_OTHER = 0;
    public static int SHARE_TYPE_FACEBOOK = 1;
    public static int SHARE_TYPE_WHATSAPP = 2;
    public static int SHARE_TYPE_COPY = 3;

    public static void appFlyStatistics(String eventName, String values) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("user_id", values);
        // The id is sent under the "user_id" key, so each event carries exactly one value.
        AppsFlyerLib.getInstance().trackEvent(context, eventName, eventValue);
    }

    /**
     * Result delivery to the game: the script is run on the GL thread because the JS engine lives
     * there, so this can be called from any thread.
     */
    public static void callCocos(final int callbackId, final String message) {
        ((AppActivity) context).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.Platform.callCocos(" + callbackId + "," + toJsStringLiteral(message) + ")");
            }
        });
    }

    /**
     * Turns any Java string into a JS string literal that can be pasted into evaluated source,
     * e.g. a"b becomes "a\"b".
     */
    private static String toJsStringLiteral(String value) {
        if (value == null) {
            // A null message becomes the text "null" inside quotes, so the script receives the
            // string "null", not the value null.
            value = "null";
        }
        // JSON allows raw U+2028/U+2029 inside strings, but older JS engines treat them as line
        // breaks, which would end the literal and break the evaluated script.
        return JSONObject.quote(value).replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    /**
     * fix bitmap size by defined width and height
     */
    public static Bitmap convertToBitmap(String path, int width, int height) {
        Bitmap bitmap;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // First pass reads only the image size, without allocating pixels.
        opt.inJustDecodeBounds = true;
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // 获取到这个图片的原始宽度和高度
        BitmapFactory.decodeFile(path,opt);
        int picWidth = opt.outWidth;
        int picHeight = opt.outHeight;

        float widthRatio = 0;
        float heightRatio = 0;
        // Ratios stay 0 when the image already fits, and a sample size below 1 decodes at full
        // size.
        if (picWidth > width || picHeight > height) {
            widthRatio = (float) picWidth/width;
            heightRatio = (float) picHeight/height;
        }

        opt.inJustDecodeBounds = false;
        // 根据目标大小和图片大小计算出缩放比例
        opt.inSampleSize = (int) Math.max(widthRatio, heightRatio);

        bitmap  = BitmapFactory.decodeFile(path,opt);
        // Null when the path cannot be decoded.
        if (bitmap == null) {
            return null;
        }
        // The final scale forces exactly width x height, so the aspect ratio is not kept.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static void copy(String value) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Trims leading and trailing whitespace before copying, so the clipboard never holds the
        // surrounding spaces.
        clipboard.setText(value.trim());
        Toast.makeText(context, "copy succeed", Toast.LENGTH_SHORT).show();
    }

    public static void faceBookLogin(final int callbackId) {
        FbSdk.getInstance().login(callbackId);
    }

    public static void faceBookLogout() {
        FbSdk.getInstance().logout();
    }

    public static String faceBookTokenIsExpired() {
        FbSdk.getInstance();
        return FbSdk.tokenIsExpired();
    }

    public static String getAppflyerId() {
        String afId = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        if (afId == null) {
            // The game receives the literal "nil" when AppsFlyer has no UID yet.
            return "nil";
        }
        return afId;
    }

    public static String getDeviceId() {
        return "IMEI:" + DeviceUtil.getDeviceID(context);
    }

    public static String getGameName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Returns the label shown in the launcher; intentShare uses it as the share subject.
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }


    /**
     * language and country, e.g. en-US
     */
    public static String getLanguage() {
        Locale locale;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N on, the configuration holds a list of locales, and the first one is
            // the user's primary choice.
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        
        // A locale with no country yields a trailing dash, e.g. "en-".
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public static String getPlatformInfo() {
        JSONObject params = new JSONObject();

        // If any put throws, the keys added before it remain, and the JSON built so far is still
        // returned, "{}" if the first one fails.
        try {
            params.put("uuid", DeviceUtil.deviceUuid.toString());
            params.put("mac_addr", PackageUtil.getTerminalSign(context));
            params.put("device_id", getDeviceId());
            params.put("channel", PackageUtil.getConfigString(context, "PACKAGE_CHANNEL"));
            // The "version" key holds the version code from PackageUtil, not a version name.
            params.put("version", PackageUtil.getVersionCode(context));
            params.put("pkg_name", PackageUtil.getPackageName(context));
            params.put("nick", DeviceUtil.deviceModel.toString());
            params.put("os", "android");

        } catch (Throwable t) {
            t.printStackTrace();
        }

        return params.toString();
    }

    public static String getReferrerUid() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
        // Returns an empty string until setReferrerUid has stored a value.
        return sharedPreferences.getString("referrerUid", "");
    }

    public static void hideSplash() {
        // View changes must run on the UI thread, so this can be called from the GL thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sSplashBgImageView != null) {
                    sSplashBgImageView.setVisibility(View.GONE);
                }
            }
        });

    }

    public static void installLocalApk(String savePath, String saveName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The file is expected at savePath/saveName, built with the platform separator.
        File file = new File(savePath + File.separator + saveName);
        Uri contentUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
            // Without this flag the installer could not read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // Before Android N a plain file URI works.
            contentUri = Uri.parse("file://" + file);
        }
        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        context.startActivity(intent);

        // The Handler binds to the calling thread's Looper, so this must run on a thread that has
        // one, such as the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The process is killed 500 ms after the installer starts, so the app does not
                // keep running during the install.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 500);
    }

    public static void intentShare(String params, String pkgName) {
        Intent textIntent = new Intent(Intent.ACTION_SEND);
        textIntent.setType("text/plain");
        textIntent.putExtra(Intent.EXTRA_SUBJECT, Util.getGameName());
        textIntent.putExtra(Intent.EXTRA_TEXT, params);
        textIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // With no package given, the system chooses among all apps that accept plain text.
        if (pkgName != null && pkgName.length() != 0) {
            if (!isAppInstalled(pkgName)) {
                // The share is aborted with a toast when the named target app is missing.
                Toast.makeText(context, "not installed app", Toast.LENGTH_SHORT).show();
                return;
            }
            textIntent.setPackage(pkgName);
        }
        context.startActivity(textIntent);
    }

    public static void inviteEarn(String shortLink, String longLink, String iosAppBundleId, int androidVersionCode, int iosVersionCode) {
        // The log shows the long link and the iOS bundle id; the short link is passed to Firebase
        // unchanged.
        Log.d("Util inviteEarn", longLink + " -> " + iosAppBundleId);
        FirebaseSdk.getInstance().buildShortDynamicLink(shortLink, longLink, iosAppBundleId, androidVersionCode, iosVersionCode);
    }

    /**
     * Check if it is a Debug version
     * @return true=DEBUG apk, false=Release apk
     */
    public static boolean isApkInDebug() {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // Reads the manifest's debuggable flag from the installed app, so it reflects the
            // build type and not the logging level.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isAppInstalled(String packagename) {
        // Only apps with a launcher activity have a launch intent, so an installed package without
        // one is reported as not installed.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packagename);
        if (intent == null) {
            return  false;
        }

        return true;
    }

    public static boolean isCameraUseable() {
        boolean canUse = true;
        Camera camera = null;
        try {
            // Opening the camera and writing its parameters back detects denied permission or a
            // device held by another app, since either throws.
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            camera.setParameters(parameters);
        } catch (Exception e) {
            canUse = false;
        }
        if(camera != null) {
            // Releases the camera whenever it was opened, even if setting the parameters failed,
            // so the device is not kept locked.
            camera.release();
        }
        return canUse;
    }

    /**
     * If the given activity is the top activity of the running task.
     */
    public static boolean isForeground(Activity activity) {
        ActivityManager activityManager = (ActivityManager) Util.context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is fetched, and its top activity's class name is compared with the
        // given activity's class.
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
        if (runningTasks != null && runningTasks.size() > 0) {
            ComponentName topActivity = runningTasks.get(0).topActivity;
            if (activity.getClass().getName().equals(topActivity.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void openExplorer(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The URL goes to whichever app handles ACTION_VIEW, usually the browser, unlike
        // openWebView, which stays in WebActivity.
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    public static void openWebView(String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * PING测试
     */
    private static String ping(String url) {
        // Returns the round-trip time in ms as text, or an empty string when the ping fails or the
        // output has no "time=" field.
        String result = "";
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("/system/bin/ping -c 1 " + url);
            BufferedReader buf = new BufferedReader(new InputStreamReader(p.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();

            String content;
            // Lines are joined with no separators, which is enough because only the first "time="
            // field is read.
            while ((content = buf.readLine()) != null) {
                stringBuilder.append(content);
            }
            p.getInputStream().close();
            String data = stringBuilder.toString();
            if (data.indexOf("time=") > 0) {
                // Example: "...time=23.4 ms" gives the text between "time=" and the next "ms",
                // "23.4 ", and removing spaces leaves "23.4".
                result = data.substring(data.indexOf("time=") + 5, data.indexOf("ms", data.indexOf("time="))).replaceAll(" ", "");
            }
            return result;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (p != null) p.destroy();
        }

        return result;
    }

    public static void registerNetworkChangeListener(final int callbackId) {
        // Sends the current status at once, so the game does not wait for the first change.
        callCocos(callbackId, "" + NetWorkUtil.getConnectivityStatus(context));
        NetworkChangeReceiver.registerReceiver(context);
        // Each call adds one more observer; unRegisterNetworkChangeListener removes them all
        // together.
        NetworkChangeReceiver.registerObserver(new NetworkChangeReceiver.NetStateChangeObserver() {
            @Override
            public void onNetworkChange(int status) {
                callCocos(callbackId, "" + status);
            }
        });
    }

    /**
     * Every 3 seconds, while the app is in the foreground, the ping time is sent to every registered callback
     * (a callbackId is registered only once)
     * @param url host to ping, an http:// or https:// prefix is removed
     * @param callbackId receives the ping time as a string
     */
    public static void registerNetworkTimeListener(final String url, final int callbackId) {
        // Adding the same id twice is skipped, so each callback receives each result once.
        if (!netWorkTimeCallbacks.contains(callbackId)) {
            netWorkTimeCallbacks.add(callbackId);
        }

        // Only the url of the call that starts the thread is captured; later calls with another
        // url add their ids but keep pinging the first host.
        if (!netWorkTimeThreadRunning) {
            netWorkTimeThreadRunning = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int garbageCount = 0;
                    while (netWorkTimeThreadRunning) {
                        synchronized (url) {
                            // Pings only while callbacks exist and the app's activity is in front,
                            // so clearing the list or going to the background stops pinging, but
                            // the loop keeps sleeping.
                            if (netWorkTimeCallbacks.size() > 0 && isForeground(Util.context)) {
                                if (url.length() != 0) {
                                    String resultPingString = ping(url.replaceAll("http://", "").replaceAll("https://", ""));
                                    for (Integer callbackIdItem : netWorkTimeCallbacks) {
                                        callCocos(callbackIdItem, resultPingString);
                                    }
                                }
                            }
                        }
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // The thread is always on. The garbage collection is called every 10 rounds
                        garbageCount++;
                        // With a 3-second sleep, a collection is requested about every 30 seconds.
                        if (garbageCount == 10) {
                            System.gc();
                            garbageCount = 0;
                        }
                    }
                }
            }).start();
        }
    }

    public static void restartApp() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(Util.context.getPackageName());
        // The launch intent is started before the process is killed, so the system restarts the
        // app in a new process.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /*
        type 1 or 2 is passed to UploadPhotoUtil.getLocal as true or false,
        any other type is ignored
     */
    public static void selectPhoto(String params, final int callbackId) {
        String path = "";
        // If parsing fails before "type" is read, type stays 1, so invalid JSON calls getLocal
        // with an empty path and true.
        int type = 1;
        try {
            JSONObject jsonObject = new JSONObject(params);
            path = Tools.getJsonString(jsonObject, "path");
            type = Tools.getJsonInt(jsonObject, "type");
        }catch (Exception e){
            e.printStackTrace();
        }
        XLog.e(path);
        switch (type) {
            case 1:
                UploadPhotoUtil.getInstance().getLocal(path, callbackId, true);
                break;
            case 2:
                UploadPhotoUtil.getInstance().getLocal(path, callbackId, false);
                break;
        }
    }

    public static void setReferrerUid(String referrerUid) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("referrerUid", referrerUid);
        // apply writes in the background, so a read right after still sees the new value from
        // memory.
        editor.apply();
    }

    public static void showSplash() {
        // Touches views directly, so this must be called on the UI thread, unlike hideSplash.
        sSplashBgImageView = new ImageView(context);
        sSplashBgImageView.setImageResource(R.drawable.bg);
        sSplashBgImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Placed over the existing content at full size until hideSplash sets it to GONE.
        context.addContentView(sSplashBgImageView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
    }

    public static void unRegisterNetworkChangeListener() {
        NetworkChangeReceiver.unRegisterAllObserver();
    }

    public static void unRegisterNetworkTimeListener() {
        // Stops ping results going to the game, but the ping thread keeps running and starts
        // sending again when an id is registered.
        netWorkTimeCallbacks.clear();
    }

    public static void vibrate(int milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates once for the given number of milliseconds.
        vibrator.vibrate(milliseconds);
    }
}
