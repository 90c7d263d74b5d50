/*
 * Handles the server reply to a phone-number change. It dismisses the progress dialog, then on the
 * success code shows a confirmation and closes the login screen, and otherwise shows the server
 * message.
 */
package com.pelronor.si.cd.ui;

import android.text.TextUtils;

import com.pelronor.si.cd.bus.CallBack;

import org.json.JSONException;
import org.json.JSONObject;

class ChangePhoneCallback implements CallBack {
    final SiLogin login;

    ChangePhoneCallback(SiLogin login) {
        this.login = login;
    }

    @Override
    public void onError(String result) {
        login.progressDialog.dismiss();

        try {
            // A reply that is not JSON or lacks message is only printed, and no toast appears.
            JSONObject json = new JSONObject(result);
            login.showToast(json.getString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSucess(String result) {
        login.progressDialog.dismiss();

        // An empty reply only dismisses the dialog.
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.getString("code").equals(SiLogin.SUCCESS_CODE)) {
                    login.showToast("更换手机号码成功");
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
