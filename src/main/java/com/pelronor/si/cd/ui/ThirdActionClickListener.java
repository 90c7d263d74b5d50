package com.pelronor.si.cd.ui;

import android.view.View;

/**
 * Delegates the back action to SiLogin.handleBack.
 */
class ThirdActionClickListener implements View.OnClickListener {
    final SiLogin login;

    ThirdActionClickListener(SiLogin login) {
        this.login = login;
    }

    @Override
    public void onClick(View v) {
        login.handleBack();
    }
}
