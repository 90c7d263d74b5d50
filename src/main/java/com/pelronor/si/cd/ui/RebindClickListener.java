/*
 * Switches the login screen into its rebind state via showRebindState() on click.
 */
package com.pelronor.si.cd.ui;

import android.view.View;

class RebindClickListener implements View.OnClickListener {
    final SiLogin login;

    RebindClickListener(SiLogin login) {
        this.login = login;
    }

    @Override
    public void onClick(View v) {
        login.showRebindState();
    }
}
