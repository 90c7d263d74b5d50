/*
 * Handles the reply to a verification-code request. On the success code it starts the resend
 * countdown, confirms with a toast and enables whichever submit buttons the screen has. Otherwise
 * it shows the server message.
 */
package com.pelronor.si.cd.ui;

import android.text.TextUtils;

import com.pelronor.si.cd.bus.CallBack;
import com.pelronor.si.cd.util.ButtonBackgrounds;

import org.json.JSONException;
import org.json.JSONObject;

class SendCodeCallback implements CallBack {
    final SiLogin login;

    SendCodeCallback(SiLogin login) {
        this.login = login;
    }

    @Override
    public void onError(String result) {
        // Errors leave the submit buttons as they were; replies that are not JSON are only
        // printed.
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
                if (json.getString("code").equals(SiLogin.SUCCESS_CODE)) {
                    // The countdown starts only after the server accepts the request.
                    login.startCountdown();
                    login.showToast("验证码发送成功");
                    // Either button may be null, so each is checked; enabling them lets the user
                    // submit the received code.
                    if (login.loginButton != null) {
                        login.loginButton.setEnabled(true);
                        login.loginButton.setBackgroundDrawable(ButtonBackgrounds.enabledBackground());
                    }
                    if (login.confirmButton != null) {
                        login.confirmButton.setEnabled(true);
                        login.confirmButton.setBackgroundDrawable(ButtonBackgrounds.enabledBackground());
                    }
                } else {
                    login.showToast(json.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
