/*
 * Forwards a click to handleBack() on the login screen it was built with.
 */
package com.pelronor.si.cd.ui;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final SiLogin login;

    BackClickListener(SiLogin login) {
        this.login = login;
    }

    @Override
    public void onClick(View v) {
        login.handleBack();
    }
}
