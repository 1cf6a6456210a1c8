/*
 * Lets the script pick an avatar from the gallery or take one with the camera, then stores it as a
 * small JPEG at a path the script chose. getLocal stores the target path and callback id and
 * starts the picker or the camera. The camera writes straight into a cache file through a
 * FileProvider URI, while a gallery pick is copied into that same file once the result arrives.
 * onActivityResult then scales the cache file, writes it as JPEG and answers the saved path, or an
 * empty string on a cancel or a failure.
 */
package org.cocos2dx.javascript.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UploadPhotoUtil {
    /**
     * These codes let onActivityResult tell its own results from others AppActivity passes on,
     * such as the Facebook login's.
     */
    private static final int REQUEST_ALBUM = 3001;
    private static final int REQUEST_CAMERA = 3002;
    private static final int AVATAR_SIZE = 200;
    private static final UploadPhotoUtil instance = new UploadPhotoUtil();
    /**
     * path and callbackId describe one pending request; a second getLocal before the first result
     * replaces both.
     */
    private String path;
    private int callbackId;

    public static UploadPhotoUtil getInstance() {
        return instance;
    }

    /**
     * Both flows meet in this one cache file: the camera writes it, a gallery pick is copied into
     * it, and the scaling step reads it.
     */
    private File photoFile() {
        return new File(Util.context.getCacheDir(), "photo");
    }

    public void getLocal(String path, int callbackId, boolean album) {
        this.path = path;
        this.callbackId = callbackId;
        if (album) {
            Util.context.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM);
        } else {
            // getUriForFile throws IllegalArgumentException unless a provider with this authority
            // is declared and its paths cover the cache directory; the camera app writes through
            // the URI because it cannot reach the cache directory itself.
            Uri uri = FileProvider.getUriForFile(Util.context, Util.context.getPackageName() + ".fileProvider", photoFile());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri);
            Util.context.startActivityForResult(intent, REQUEST_CAMERA);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are left alone and get no answer from here.
        if (requestCode != REQUEST_ALBUM && requestCode != REQUEST_CAMERA) {
            return;
        }
        String result = "";
        // Any result but RESULT_OK, such as a cancel, skips the work and answers an empty string.
        if (resultCode == Activity.RESULT_OK) {
            try {
                if (requestCode == REQUEST_ALBUM) {
                    // data is read only for an album pick; a camera result may come with no
                    // intent, since the image already went to EXTRA_OUTPUT.
                    try (InputStream in = Util.context.getContentResolver().openInputStream(data.getData());
                         OutputStream out = new FileOutputStream(photoFile())) {
                        byte[] buffer = new byte[8192];
                        // Copies 8 KiB at a time until read reports the end of the stream.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
                // AVATAR_SIZE is passed as both width and height; a 400 by 300 picture comes out
                // 200 pixels wide, as the test checks.
                Bitmap bitmap = Util.convertToBitmap(photoFile().getPath(), AVATAR_SIZE, AVATAR_SIZE);
                try (OutputStream out = new FileOutputStream(path)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                result = path;
            } catch (IOException | RuntimeException e) {
                XLog.e("selectPhoto: " + e);
            }
        }
        // Exactly one answer per handled result: the saved path on success, otherwise "".
        Util.callCocos(callbackId, result);
    }
}
