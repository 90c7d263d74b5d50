package com.pelronor.si.cd.ui;

import android.view.View;

/**
 * One button serves two modes. The rebind state submits a phone change; any other state submits
 * a login.
 */
class ModeClickListener implements View.OnClickListener {
    final SiLogin login;

    ModeClickListener(SiLogin login) {
        this.login = login;
    }

    @Override
    public void onClick(View v) {
        if (login.state == SiLogin.STATE_REBIND) {
            login.submitChangeTel();
        } else {
            login.submitLogin();
        }
    }
}
