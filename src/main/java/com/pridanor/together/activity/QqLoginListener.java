/*
 * Handles a completed QQ login. It reads access_token and openid from the response, then stores in
 * ToroApplication.configure the openid, a password hashed from its first six characters, the token
 * and type 2. Finally it calls reloadUserWithType(2) on the activity.
 */
package com.pridanor.together.activity;

import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.utils.security.PasswordHasher;

import org.json.JSONException;
import org.json.JSONObject;

class QqLoginListener extends LoginActivity.BaseUiListener {
    final LoginActivity loginActivity;

    QqLoginListener(LoginActivity loginActivity){
        // BaseUiListener is an inner class, so its constructor needs the enclosing LoginActivity
        // passed explicitly.
        loginActivity.super();
        this.loginActivity=loginActivity;
    }

    @Override
    protected void handleJson(JSONObject optJSONObject) {
        try {
            if (loginActivity.loadingView != null) {
                loginActivity.loadingView.show();
            }
            String access_token = optJSONObject.getString("access_token");
            String openid = optJSONObject.getString("openid");
            // An openid shorter than six characters throws here, and that exception is not a
            // JSONException, so it is not caught by this catch.
            String pwd = PasswordHasher.hash(openid.substring(0, 6));
            ToroApplication.configure.setAccount(openid);
            ToroApplication.configure.setPwd(pwd);
            ToroApplication.configure.setAccess_token(access_token);
            ToroApplication.configure.setType(2);
            loginActivity.reloadUserWithType(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
