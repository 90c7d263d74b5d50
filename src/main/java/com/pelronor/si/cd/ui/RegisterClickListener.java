/*
 * Calls submitRegistration() on the login screen when clicked.
 */
package com.pelronor.si.cd.ui;

import android.view.View;

class RegisterClickListener implements View.OnClickListener {
    final SiLogin login;

    RegisterClickListener(SiLogin login) {
        this.login = login;
    }

    @Override
    public void onClick(View v) {
        login.submitRegistration();
    }
}
