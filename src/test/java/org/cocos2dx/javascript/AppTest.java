/*
 * Runs the native side of the app under Robolectric, each test against a freshly created
 * AppActivity. It checks the app mainly through what reaches the script: the script bridge logs
 * each script under the tag evalString, and scripts() reads those lines. started() pops the next
 * activity the app launched, and ShadowToast gives the latest toast. Callback ids differ per test
 * so that each answer can be matched to its call.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.creator.liteenrummy.R;

import org.cocos2dx.javascript.util.Util;
import org.cocos2dx.javascript.util.XLog;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private AppActivity activity;

    @Before
    public void start() throws Exception {
        // FileProvider caches its parsed paths per authority in the static sCache. Each test's
        // activity gets new directories, and a cached entry would still point at the previous
        // test's, so getUriForFile would find no matching root.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // setup() runs create, start and resume, so onCreate has set Util.context and shown the
        // splash before any test body runs.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private static List<String> scripts() {
        // Idles the main looper first so that a script posted to the UI thread, for example from a
        // background thread, is logged before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag("evalString").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static String call(int callbackId, String message) {
        // JSONObject.quote gives the exact escaped form expected, so call(8, "2") is
        // window.Platform.callCocos(8,"2").
        return "window.Platform.callCocos(" + callbackId + "," + JSONObject.quote(message) + ")";
    }

    private Intent started() {
        // getNextStartedActivity removes the intent it returns, so each call sees the next launch,
        // and null once none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void setForeground() {
        // Lists one running task with this activity on top; Util.isForeground returns true only
        // after this, as checksAnswerFromTheSystem checks.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        shadowOf(activity.getSystemService(ActivityManager.class)).setTasks(List.of(task));
    }

    /**
     * Writes a 400 by 300 PNG, larger than the 200-pixel avatar so that the scaling shows; the
     * stream is closed here because callers hand it over open.
     */
    private static void writeImage(OutputStream out) throws Exception {
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void startShowsSplashAndHideSplashHidesIt() {
        assertEquals(activity, Util.context);
        // The splash starts visible with R.drawable.bg, and after hideSplash the looper is idled
        // so a change posted to the UI thread has run before the check.
        assertEquals(R.drawable.bg, shadowOf(Util.sSplashBgImageView.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, Util.sSplashBgImageView.getVisibility());
        Util.hideSplash();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, Util.sSplashBgImageView.getVisibility());
    }

    @Test
    public void callCocosQuotesTheMessage() {
        // The message holds a quote, a newline and U+2028, none of which may appear raw inside a
        // JavaScript string literal, so all three must arrive escaped.
        Util.callCocos(5, "say \"hi\"\n\u2028");
        assertEquals(List.of("window.Platform.callCocos(5,\"say \\\"hi\\\"\\n\\u2028\")"), scripts());
    }

    @Test
    public void platformAndDeviceInfo() throws Exception {
        // With ANDROID_ID set to a1, the platform info must report device_id as IMEI:a1, channel
        // official and version 1.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
        JSONObject info = new JSONObject(Util.getPlatformInfo());
        assertEquals("IMEI:a1", info.getString("device_id"));
        assertEquals("official", info.getString("channel"));
        assertEquals(1, info.getInt("version"));
        assertEquals("Card Game", Util.getGameName());
        assertEquals("en-US", Util.getLanguage());
    }

    @Test
    public void checksAnswerFromTheSystem() {
        // isApkInDebug must be false, the app's own package must count as installed, and the
        // foreground check must follow setForeground.
        assertFalse(Util.isApkInDebug());
        assertTrue(Util.isAppInstalled("com.creator.liteenrummy"));
        assertFalse(Util.isForeground(activity));
        setForeground();
        assertTrue(Util.isForeground(activity));
        assertTrue(Util.isCameraUseable());
    }

    @Test
    public void referrerIsKept() {
        Util.setReferrerUid("42");
        assertEquals("42", Util.getReferrerUid());
    }

    @Test
    public void copyPutsTrimmedTextOnTheClipboard() {
        // Spaces around the text are dropped before it reaches the clipboard, and a toast confirms
        // the copy.
        Util.copy("  code ");
        assertEquals("code", activity.getSystemService(ClipboardManager.class).getText().toString());
        assertEquals("copy succeed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void intentShareSendsTextOnlyToAnInstalledPackage() {
        // A share naming an installed package is limited to that package; a share naming a package
        // that is not installed starts nothing and shows a toast instead.
        Util.intentShare("hi", "com.creator.liteenrummy");
        Intent intent = started();
        assertEquals("hi", intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("com.creator.liteenrummy", intent.getPackage());
        Util.intentShare("hi", "com.example.none");
        assertNull(started());
        assertEquals("not installed app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linksOpenInTheBrowserAndTheWebView() {
        // openExplorer hands the address to another app as intent data. openWebView starts
        // WebActivity, and building that activity from the started intent shows that the url extra
        // reaches the WebView.
        Util.openExplorer("https://example.com/a");
        assertEquals("https://example.com/a", started().getDataString());
        Util.openWebView("https://example.com/b");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, started()).setup().get();
        assertEquals("https://example.com/b", shadowOf((WebView) shadowOf(web).getContentView()).getLastLoadedUrl());
    }

    @Test
    public void installLocalApkAndRestartApp() {
        // The APK path becomes a FileProvider content URI under the files root; restartApp starts
        // AppActivity again and kills the process.
        Util.installLocalApk(activity.getFilesDir().getPath(), "game.apk");
        assertEquals("content://com.creator.liteenrummy.fileProvider/files/game.apk", started().getDataString());
        Util.restartApp();
        assertEquals(AppActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void vibrateRunsTheVibrator() {
        Util.vibrate(100);
        assertEquals(100, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void networkChangeListenerSendsStatusUntilUnregistered() {
        // Registering alone yields the first answer, 2, with the default connected mobile network;
        // clearing the network and broadcasting yields 0, and after unregistering a broadcast adds
        // nothing, so the count stays at 2.
        Util.registerNetworkChangeListener(8);
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(List.of(call(8, "2"), call(8, "0")), scripts());
        Util.unRegisterNetworkChangeListener();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(2, scripts().size());
    }

    @Test
    public void networkTimeListenerAnswersInTheForegroundUntilUnregistered() throws Exception {
        setForeground();
        Util.registerNetworkTimeListener("http://localhost", 9);
        // The answer arrives asynchronously, so the loop polls for up to two seconds; with no
        // server at the local host, the only answer is "".
        for (int i = 0; i < 20 && scripts().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(List.of(call(9, "")), scripts());
        Util.unRegisterNetworkTimeListener();
        // The log is reset so earlier lines don't count; 3.5 seconds gives a repeating check time
        // to fire again, and after unregistering it must not.
        ShadowLog.reset();
        Thread.sleep(3500);
        assertTrue(scripts().isEmpty());
    }

    @Test
    public void selectPhotoFromTheAlbumOrTheCamera() throws Exception {
        // Type 1 picks from the album and type 2 uses the camera; both answers must carry the same
        // target path.
        File picked = new File(activity.getCacheDir(), "picked.png");
        writeImage(new FileOutputStream(picked));
        String path = new File(activity.getFilesDir(), "avatar.jpg").getPath();
        Util.selectPhoto("{\"path\":\"" + path + "\",\"type\":1}", 10);
        // The picked file comes back as the result's data URI, as a gallery app would return it.
        shadowOf(activity).receiveResult(started(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(200, BitmapFactory.decodeFile(path).getWidth());

        Util.selectPhoto("{\"path\":\"" + path + "\",\"type\":2}", 11);
        Intent capture = started();
        // Plays the camera app: the image is written through the EXTRA_OUTPUT URI, and the result
        // carries no intent.
        writeImage(activity.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(List.of(call(10, path), call(11, path)), scripts());
    }

    @Test
    public void selectPhotoCancelledOrOfAnotherType() {
        // A cancelled pick answers ""; type 3 is neither album nor camera, so nothing is started.
        Util.selectPhoto("{\"path\":\"p\",\"type\":1}", 12);
        shadowOf(activity).receiveResult(started(), Activity.RESULT_CANCELED, null);
        assertEquals(List.of(call(12, "")), scripts());
        Util.selectPhoto("{\"path\":\"p\",\"type\":3}", 13);
        assertNull(started());
    }

    @Test
    public void faceBookLoginSendsTheTokenOrNothing() {
        // A cancel answers ""; an OK result with access_token, user_id and expires_in extras is a
        // login whose token stays unexpired until logout clears it.
        Util.faceBookLogin(14);
        shadowOf(activity).receiveResult(started(), Activity.RESULT_CANCELED, null);
        Util.faceBookLogin(15);
        shadowOf(activity).receiveResult(started(), Activity.RESULT_OK,
                new Intent().putExtra("access_token", "t1").putExtra("user_id", "u1").putExtra("expires_in", 3600L));
        assertEquals(List.of(call(14, ""), call(15, "{\"token\":\"t1\",\"userId\":\"u1\"}")), scripts());
        assertEquals("false", Util.faceBookTokenIsExpired());
        Util.faceBookLogout();
        assertEquals("true", Util.faceBookTokenIsExpired());
    }

    @Test
    public void inviteEarnSharesADynamicLink() {
        // Shortening gives the long link back here, so the shared text shows exactly how the
        // parameters are appended and encoded; an empty domain has no host, the task fails, and
        // nothing is shared.
        Util.inviteEarn("https://invite.example", "https://example.com/i?u=1", "com.example.ios", 3, 4);
        assertEquals("https://invite.example?link=https%3A%2F%2Fexample.com%2Fi%3Fu%3D1&apn=com.creator.liteenrummy&amv=3&ibi=com.example.ios&imv=4",
                started().getStringExtra(Intent.EXTRA_TEXT));
        Util.inviteEarn("", "https://example.com/i?u=1", "com.example.ios", 3, 4);
        assertNull(started());
    }

    @Test
    public void appsFlyerRecordsEventsAndKeepsTheId() {
        // The event reaches AppsFlyer as its name plus a user_id map, and the AppsFlyer id comes
        // back the same on repeated calls.
        Util.appFlyStatistics("login", "7");
        assertEquals("login {user_id=7}", ShadowLog.getLogsForTag("AppsFlyer").get(0).msg);
        assertEquals(Util.getAppflyerId(), Util.getAppflyerId());
    }

    @Test
    public void xLogLogsOnlyAtOrAboveItsLevel() {
        // XLog writes under the tag pk and drops anything below its level: at DEBUG, v is dropped,
        // and at ERROR, i is dropped, leaving one line.
        XLog.setLevel(Log.DEBUG);
        XLog.d("shown");
        XLog.v("hidden");
        XLog.setLevel(Log.ERROR);
        XLog.i("hidden");
        assertEquals(1, ShadowLog.getLogsForTag("pk").size());
    }
}
