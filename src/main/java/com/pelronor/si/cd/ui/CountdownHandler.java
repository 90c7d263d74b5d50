/*
 * Runs the resend countdown for the verification-code button on the login screen, one step for
 * each message whose what is 1.
 */
package com.pelronor.si.cd.ui;

import android.os.Handler;
import android.os.Message;

import com.pelronor.si.cd.util.ButtonBackgrounds;

class CountdownHandler extends Handler {
    final SiLogin login;

    CountdownHandler(SiLogin login) {
        this.login = login;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Example with countdown 2: the first tick sets 1, shows "1s" and calls
                // startCountdown again. The next tick reaches 0, resets countdown to
                // countdownSeconds and re-enables the button.
                login.countdown--;
                if (login.countdown == 0) {
                    login.countdown = login.countdownSeconds;
                    login.codeButton.setText("重新获取");
                    login.codeButton.setEnabled(true);
                    login.codeButton.setBackgroundDrawable(ButtonBackgrounds.enabledBackground());
                } else {
                    login.startCountdown();

                    // Swaps the background only while the button is still enabled.
                    if (login.codeButton.isEnabled()) {
                        login.codeButton.setBackgroundDrawable(ButtonBackgrounds.disabledBackground());
                    }
                    login.codeButton.setText(login.countdown + "s");
                }
                break;
            default:
                break;
        }
    }
}
