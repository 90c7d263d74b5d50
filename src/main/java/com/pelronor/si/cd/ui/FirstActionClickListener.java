package com.pelronor.si.cd.ui;

import android.view.View;

/**
 * Sends the registration request when clicked.
 */
class FirstActionClickListener implements View.OnClickListener {
    final SiLogin login;

    FirstActionClickListener(SiLogin login) {
        this.login = login;
    }

    @Override
    public void onClick(View v) {
        login.submitRegistration();
    }
}
