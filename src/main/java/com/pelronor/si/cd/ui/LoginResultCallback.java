/*
 * Handles the login reply that can also ask for a rebind. Success stores the token and socialNo as
 * username and returns the reply without its token. The relogin code opens the rebind panel, and
 * any other code shows the server message.
 */
package com.pelronor.si.cd.ui;

import android.text.TextUtils;

import com.pelronor.si.cd.bus.CallBack;
import com.pelronor.si.cd.util.SessionPrefs;

import org.json.JSONException;
import org.json.JSONObject;

class LoginResultCallback implements CallBack {
    final SiLogin login;

    LoginResultCallback(SiLogin login) {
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
                // optString returns an empty string when code is missing, so such a reply falls to
                // the message branch.
                String code = json.optString("code");
                if (code.equals(SiLogin.SUCCESS_CODE)) {
                    SessionPrefs.saveToken(json.getString("token"), login.getApplicationContext());
                    SessionPrefs.saveUsername(login.socialNo, login.getApplicationContext());
                    json.remove("token");
                    login.finishWithResult(SiLogin.SUCCESS_CODE, json.toString());
                    login.finish();
                } else if (code.equals(SiLogin.RELOGIN_CODE)) {
                    // No result is returned and the screen stays open for the rebind.
                    login.rebuildRebindPanel();
                } else {
                    login.showToast(json.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
