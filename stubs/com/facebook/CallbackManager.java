// Stand-in for the Facebook login SDK: RESULT_OK with the extras access_token, user_id and expires_in
// (seconds) is a login; RESULT_CANCELED a cancel; RESULT_OK without a token an error.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class CallbackManager {
    public FacebookCallback<LoginResult> loginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || loginCallback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            loginCallback.onCancel();
        } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("access_token")) {
            long expires = System.currentTimeMillis() + 1000 * data.getLongExtra("expires_in", 0);
            AccessToken.setCurrentAccessToken(new AccessToken(data.getStringExtra("access_token"), data.getStringExtra("user_id"), expires));
            loginCallback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
        } else {
            loginCallback.onError(new FacebookException("login returned no access token"));
        }
        return true;
    }
}
