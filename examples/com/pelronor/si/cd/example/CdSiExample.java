/*
 * Calls the social-security SDK around a login. A query is made while logged out, the login screen
 * that CdSi.login opens is filled in and submitted, and the same query is repeated after login and
 * after logout. call blocks on the main loop until the query's callback answers, so each printout
 * shows the result of one call.
 */
package com.pelronor.si.cd.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.view.View;
import android.widget.EditText;

import com.pelronor.si.cd.bus.CallBack;
import com.pelronor.si.cd.bus.CdSi;
import com.pelronor.si.cd.ui.SiLogin;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.MainLoop;
import standin.SiServer;
import testutil.Views;

/**
 * The social-security SDK as a caller uses it: a business call while logged out, the login typed
 * into SiLogin, the same call again, logout, and the call once more.
 * Run: mvn -q test -Dtest=CdSiExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CdSiExample {

    /**
     * Makes one business query and pumps the main loop until a callback fills answer, for at most
     * 30000 ms. Success and error both come back as a string, so only the text tells them apart.
     */
    static String call(Application app) throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        CdSi.callBusiness(app, new JSONObject().put("jybh", "sdkquery").put("month", "202612"), new CallBack() {
            @Override
            public void onSucess(String resultJson) {
                answer.set(resultJson);
            }

            @Override
            public void onError(String errorJson) {
                answer.set(errorJson);
            }
        });
        // If neither callback fires within the limit, the result of call is null.
        MainLoop.runUntil(() -> answer.get() != null, 30000);
        return answer.get();
    }

    @Test
    public void run() throws Exception {
        SiServer server = new SiServer();
        try {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("business call, logged out: " + call(app));

            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            // CdSi.login only records an activity start. The test builds SiLogin itself from the
            // captured intent.
            CdSi.login(caller);
            Intent open = shadowOf(caller).getNextStartedActivity();
            SiLogin login = Robolectric.buildActivity(SiLogin.class, open).setup().get();
            View root = login.getWindow().getDecorView();
            // The fields and the button are found by their visible hint or label text, so changing
            // that text in the layout breaks these lookups.
            Views.byText(root, EditText.class, "请输入社保卡编号").setText("51010000001");
            Views.byText(root, EditText.class, "请输入社保查询密码").setText("123456");
            Views.byText(root, Button.class, "登录").performClick();
            // SiLogin finishes itself once the login is answered; the wait lasts at most 60000 ms.
            MainLoop.runUntil(login::isFinishing, 60000);
            Intent result = shadowOf(login).getResultIntent();
            // The screen's outcome is read from the "result" extra of the intent it set as its
            // result.
            System.out.println("login screen closed: " + login.isFinishing() + ", result: " + result.getStringExtra("result"));

            System.out.println("business call, logged in: " + call(app));
            // Logout should make the next call behave like the logged-out call at the start.
            CdSi.logout(app);
            System.out.println("business call after logout: " + call(app));
        } finally {
            server.stop();
        }
    }
}
