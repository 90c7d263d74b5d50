/*
 * Asks the login screen for a verification code via requestCheckCode() on click.
 */
package com.pelronor.si.cd.ui;

import android.view.View;

class SendCodeClickListener implements View.OnClickListener {
    final SiLogin login;

    SendCodeClickListener(SiLogin login) {
        this.login = login;
    }

    @Override
    public void onClick(View v) {
        login.requestCheckCode();
    }
}
