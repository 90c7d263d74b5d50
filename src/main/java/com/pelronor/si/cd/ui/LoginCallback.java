/*
 * Handles the login reply. It dismisses the progress dialog, then on the success code stores the
 * token, returns the rest of the reply to the caller and closes the screen. Any other code shows
 * the server message.
 */
package com.pelronor.si.cd.ui;

import android.text.TextUtils;

import com.pelronor.si.cd.bus.CallBack;
import com.pelronor.si.cd.util.SessionPrefs;

import org.json.JSONException;
import org.json.JSONObject;

class LoginCallback implements CallBack {
    final SiLogin login;

    LoginCallback(SiLogin login) {
        this.login = login;
    }

    @Override
    public void onError(String result) {
        login.progressDialog.dismiss();

        try {
            JSONObject json = new JSONObject(result);
            login.showToast(json.getString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSucess(String result) {
        login.progressDialog.dismiss();

        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                // getString throws when code is missing; the catch below then leaves the screen
                // open with no message.
                if (json.getString("code").equals(SiLogin.SUCCESS_CODE)) {
                    // The token is saved before it is removed, so it is persisted but left out of
                    // the result JSON.
                    SessionPrefs.saveToken(json.getString("token"), login.getApplicationContext());
                    json.remove("token");
                    login.finishWithResult(SiLogin.SUCCESS_CODE, json.toString());
                    login.finish();
                } else {
                    login.showToast(json.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
