/*
 * Wraps Facebook login for the game script. login stores the script's callback id and starts the
 * login screen, and AppActivity forwards activity results to onActivityResult. The CallbackManager
 * registered on the first getInstance then routes each result to onSuccess, onCancel or onError,
 * and each of these answers that id through Util.callCocos. A success sends a JSON object with
 * token and userId, while a cancel or an error sends an empty string.
 */
package org.cocos2dx.javascript.fb;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.cocos2dx.javascript.util.Util;
import org.cocos2dx.javascript.util.XLog;
import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class FbSdk implements FacebookCallback<LoginResult> {
    private static FbSdk instance;
    private final CallbackManager callbackManager = CallbackManager.Factory.create();
    private int callbackId;

    public static FbSdk getInstance() {
        // Built on first use, and the callback is registered with LoginManager only then; without
        // that registration the CallbackManager has nowhere to route results.
        if (instance == null) {
            instance = new FbSdk();
            LoginManager.getInstance().registerCallback(instance.callbackManager, instance);
        }
        return instance;
    }

    public void login(int callbackId) {
        // callbackId holds one pending login; a later login before the first answers replaces it,
        // and the answer goes to the newer id.
        this.callbackId = callbackId;
        LoginManager.getInstance().logInWithReadPermissions(Util.context, Collections.singletonList("public_profile"));
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Answers with the text "true" or "false" rather than a boolean, and no current token counts
     * as expired.
     */
    public static String tokenIsExpired() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return String.valueOf(accessToken == null || accessToken.isExpired());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // LinkedHashMap keeps the key order token, then userId: for token t1 and user u1 the
        // script gets {"token":"t1","userId":"u1"}.
        Map<String, String> result = new LinkedHashMap<>();
        result.put("token", loginResult.getAccessToken().getToken());
        result.put("userId", loginResult.getAccessToken().getUserId());
        Util.callCocos(callbackId, new JSONObject(result).toString());
    }

    @Override
    public void onCancel() {
        // An empty answer tells the script there is no token; onError sends the same after logging
        // the message.
        Util.callCocos(callbackId, "");
    }

    @Override
    public void onError(FacebookException error) {
        XLog.e("facebook login: " + error.getMessage());
        Util.callCocos(callbackId, "");
    }
}
