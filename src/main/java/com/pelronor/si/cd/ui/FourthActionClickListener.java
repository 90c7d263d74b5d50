package com.pelronor.si.cd.ui;

import android.view.View;

/**
 * Switches the screen into the rebind state.
 */
class FourthActionClickListener implements View.OnClickListener {
    final SiLogin login;

    FourthActionClickListener(SiLogin login) {
        this.login = login;
    }

    @Override
    public void onClick(View v) {
        login.showRebindState();
    }
}
