/*
 * Starts the SiForgetPwd activity from the login screen on click, without finishing the login
 * screen.
 */
package com.pelronor.si.cd.ui;

import android.content.Intent;
import android.view.View;

class ForgetPwdClickListener implements View.OnClickListener {
    final SiLogin login;

    ForgetPwdClickListener(SiLogin login) {
        this.login = login;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(login, SiForgetPwd.class);
        login.startActivity(intent);
    }
}
