/*
 * Robolectric tests of a social-insurance SDK against SiServer on a fixed port. They cover the
 * login screen with its rebind and phone-binding panels, the forgot-password screen, business
 * calls made through CdSi and the codes they answer, certificate store setup and request
 * cancellation. setUp clears the cached CertManager and the saved session, so every test starts
 * logged out. Helpers find views by their text, type into them and press them. Answers arrive
 * asynchronously, so tests pump the main looper with MainLoop.runUntil until a condition holds or
 * a time limit passes.
 */
package com.pelronor.si.cd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelronor.si.cd.bus.CallBack;
import com.pelronor.si.cd.bus.CdSi;
import com.pelronor.si.cd.cert.CertManager;
import com.pelronor.si.cd.net.request.HttpRequest;
import com.pelronor.si.cd.util.AppInfo;
import com.pelronor.si.cd.util.SessionPrefs;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import javax.security.auth.x500.X500Principal;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.MainLoop;
import standin.SiServer;
import standin.StandInCa;
import testutil.Views;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SiSdkTest {
    private SiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // CertManager keeps a static instance; setting it to null through reflection makes the
        // next getInstance build a new one.
        Field certManager = CertManager.class.getDeclaredField("instance");
        certManager.setAccessible(true);
        certManager.set(null, null);
        // An empty token and username mean there is no session.
        SessionPrefs.saveToken("", app);
        SessionPrefs.saveUsername("", app);
        server = new SiServer();
    }

    @After
    public void tearDown() {
        // A test may stop the server and null the field itself.
        if (server != null) server.stop();
    }

    private SiLogin open() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CdSi.login(caller);
        // SiLogin is built from the intent that CdSi.login started, so it gets the same extras.
        return Robolectric.buildActivity(SiLogin.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static void type(Activity activity, String hint, String text) {
        Views.byText(root(activity), EditText.class, hint).setText(text);
    }

    private static void press(Activity activity, String text) {
        // Searching TextView also finds Buttons, which extend it.
        Views.byText(root(activity), TextView.class, text).performClick();
    }

    /**
     * Returns before the answer arrives; success JSON and error JSON land in the same reference,
     * and the caller checks which code it holds.
     */
    private AtomicReference<String> send(JSONObject params) {
        AtomicReference<String> answer = new AtomicReference<>();
        CdSi.callBusiness(app, params, new CallBack() {
            @Override
            public void onSucess(String resultJson) {
                answer.set(resultJson);
            }

            @Override
            public void onError(String errorJson) {
                answer.set(errorJson);
            }
        });
        return answer;
    }

    private String call(String jybh) throws Exception {
        AtomicReference<String> answer = send(new JSONObject().put("jybh", jybh).put("aac001", "510100"));
        // Waits up to 30 seconds for either callback.
        MainLoop.runUntil(() -> answer.get() != null, 30000);
        return new JSONObject(answer.get()).getString("code");
    }

    @Test
    public void loginSetsUpCertificatesSavesTheSessionAndReportsTheResult() {
        SiLogin login = open();
        type(login, "请输入社保卡编号", "510100");
        type(login, "请输入社保查询密码", "123456");
        press(login, "登录");
        // Pressing login shows the progress dialog before the server has answered.
        assertTrue(login.progressDialog.isShowing());
        assertTrue(MainLoop.runUntil(login::isFinishing, 60000));

        assertFalse(login.progressDialog.isShowing());
        assertEquals("510100", SessionPrefs.getUsername(app));
        assertEquals(36, SessionPrefs.getToken(app).length());
        CertManager certs = CertManager.getInstance(app);
        assertTrue(certs.isCertInstalled());
        assertTrue(certs.hasAnyCert());
        assertFalse(certs.isCertExpired());
        // Exactly two requests reached the server during login.
        assertEquals(2, server.calls.get());

        // Login is reported both by a broadcast and by an activity result carrying {"code":"1"}.
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(CdSi.CDSILOGIN_ACTION, broadcast.getAction());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("{\"code\":\"1\"}", shadowOf(login).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void emptyFieldsOnlyToast() {
        SiLogin login = open();
        press(login, "登录");
        assertEquals("请输入社保卡编号", ShadowToast.getTextOfLatestToast());
        type(login, "请输入社保卡编号", "510100");
        press(login, "登录");
        assertEquals("请输入社保卡查询密码", ShadowToast.getTextOfLatestToast());
        // No dialog was ever created and no request was sent, so these checks happen before any
        // network work.
        assertNull(login.progressDialog);
        assertEquals(0, server.calls.get());
    }

    @Test
    public void rebindRequestsACodeCountsDownAndChangesThePhone() {
        SiLogin login = open();
        press(login, "重新绑定手机号");
        // Rebind mode disables the login button until a code has been sent.
        assertFalse(login.loginButton.isEnabled());
        type(login, "请输入社保卡编号", "510100");
        type(login, "请输入社保查询密码", "123456");
        // Ten digits starting with 2 is refused; the eleven-digit number below is accepted.
        type(login, "请输入新手机号码", "2380000000");
        press(login, "获取验证码");
        assertEquals("您输入的手机号码有误", ShadowToast.getTextOfLatestToast());

        type(login, "请输入新手机号码", "13800000000");
        press(login, "获取验证码");
        assertTrue(MainLoop.runUntil(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()), 60000));
        assertTrue(login.loginButton.isEnabled());
        // Advances the main looper by two seconds, after which the countdown on the code button
        // reads 88s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("88s", login.codeButton.getText().toString());

        // A five-digit code is refused; the six-digit code below is sent.
        type(login, "请输入短信验证码", "12345");
        // This submit label has two spaces and the binding panel's label below has one; texts are
        // matched exactly.
        press(login, "提  交");
        assertEquals("您输入的验证码有误", ShadowToast.getTextOfLatestToast());
        type(login, "请输入短信验证码", "123456");
        press(login, "提  交");
        assertTrue(MainLoop.runUntil(login::isFinishing, 30000));
        assertEquals("更换手机号码成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backInRebindReturnsToLoginAndBackInLoginReportsFailure() {
        SiLogin login = open();
        press(login, "重新绑定手机号");
        login.handleBack();
        // The first back leaves rebind mode for state 0 and re-enables login without finishing.
        assertEquals(0, login.state);
        assertTrue(login.loginButton.isEnabled());
        assertFalse(login.isFinishing());
        login.handleBack();
        assertTrue(login.isFinishing());
        // The second back finishes with a result whose code is -1.
        assertTrue(shadowOf(login).getResultIntent().getStringExtra("result").contains("\"code\":\"-1\""));
    }

    @Test
    public void reloginReplyOpensTheBindingPanelWhoseRegistrationLogsIn() {
        SiLogin login = open();
        type(login, "请输入社保卡编号", "510100");
        type(login, "请输入社保查询密码", "123456");
        press(login, "登录");
        // The reply is handed straight to LoginResultCallback below, so the dialog is dismissed by
        // hand first.
        login.progressDialog.dismiss();
        // Code -3 is the reply that opens the phone-binding panel.
        new LoginResultCallback(login).onSucess("{\"code\":\"-3\",\"message\":\"请绑定手机\"}");
        assertEquals("手机号码绑定", Views.byText(root(login), TextView.class, "手机号码绑定").getText().toString());
        Button submit = Views.byText(root(login), Button.class, "提 交");
        // Submit stays disabled until a verification code has been sent.
        assertFalse(submit.isEnabled());

        type(login, "请输入手机号码", "13800000000");
        press(login, "获取验证码");
        assertTrue(MainLoop.runUntil(submit::isEnabled, 60000));
        type(login, "请输入短信验证码", "123456");
        submit.performClick();
        assertTrue(MainLoop.runUntil(login::isFinishing, 30000));
        // Registering through the panel also logs in and saves a 36-character token.
        assertEquals(36, SessionPrefs.getToken(app).length());
    }

    @Test
    public void forgotPasswordOpensItsScreenWhoseBackButtonCloses() {
        SiLogin login = open();
        press(login, "忘记查询密码?");
        Intent next = shadowOf(login).getNextStartedActivity();
        // The forgot-password link starts SiForgetPwd, which is then built from that intent.
        assertEquals(SiForgetPwd.class.getName(), next.getComponent().getClassName());
        SiForgetPwd forget = Robolectric.buildActivity(SiForgetPwd.class, next).setup().get();
        assertTrue(Views.byText(root(forget), TextView.class, "3、可拨打咨询电话：028-00000000 进行查询") != null);
        press(forget, "返回");
        assertTrue(forget.isFinishing());
    }

    @Test
    public void businessCallsNeedLoginAndMapNetworkFaults() throws Exception {
        // The call answers -2 without a session and 1 with a token and username saved; after
        // logout it answers -2 again.
        assertEquals("-2", call("sdkquery"));
        SessionPrefs.saveToken("token", app);
        SessionPrefs.saveUsername("510100", app);
        assertEquals("1", call("sdkquery"));
        assertTrue(CdSi.logout(app));
        assertEquals("-2", call("sdkquery"));
        // Only the token is restored, so the network-fault calls below get past the session check.
        SessionPrefs.saveToken("token", app);

        server.stop();
        server = null;
        // With nothing listening, the connection fails and maps to 103.
        assertEquals("103", call("sdkquery"));

        int timeout = HttpRequest.TIMEOUT_MILLIS;
        // A socket bound on the server's port completes connections at system level but never
        // answers, so with a 300 ms timeout the read times out and maps to 102.
        try (ServerSocket silent = new ServerSocket(SiServer.PORT)) {
            HttpRequest.TIMEOUT_MILLIS = 300;
            assertEquals("102", call("sdkquery"));
        } finally {
            // TIMEOUT_MILLIS is static and shared, so it is restored even if the assertion fails.
            HttpRequest.TIMEOUT_MILLIS = timeout;
        }

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the request fails before connecting and maps to 101.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("101", call("sdkquery"));
    }

    @Test
    public void callsWithoutTheirKeysAnswerAnError() throws Exception {
        // These missing-key errors are delivered before send returns, so get() needs no waiting.
        assertEquals("-1", new JSONObject(send(new JSONObject()).get()).getString("code"));
        assertEquals("-1", new JSONObject(send(new JSONObject().put("jybh", "sdklogin")).get()).getString("code"));
        // With the app's metadata removed, the first part of the fingerprint is the string null.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        assertTrue(AppInfo.getAppFingerprint(app).startsWith("null;" + app.getPackageName() + ";"));
    }

    @Test
    public void aStoreThatFailedIsSetUpAgainOnTheNextCall() throws Exception {
        CertManager certs = CertManager.getInstance(app);
        File blocked = new File(app.getFilesDir(), "itruscadb/" + certs.hashOf("510100"));
        blocked.getParentFile().mkdirs();
        // A plain file where the store directory belongs makes setup fail, and it fails again on
        // the second try, so a failure is not remembered; once the file is gone, setup succeeds.
        assertTrue(blocked.createNewFile());
        assertFalse(certs.initUser(certs.hashOf("510100")));
        assertFalse(certs.initUser(certs.hashOf("510100")));
        assertTrue(blocked.delete());
        assertTrue(certs.initUser(certs.hashOf("510100")));
    }

    @Test
    public void anExpiredCertificateCountsAsLoggedOut() throws Exception {
        SessionPrefs.saveToken("token", app);
        SessionPrefs.saveUsername("510100", app);
        CertManager certs = CertManager.getInstance(app);
        assertTrue(certs.initUser(certs.hashOf("510100")));
        assertTrue(certs.importCert());
        StandInCa ca = new StandInCa("test");
        // After this certificate is imported, the call answers -2 and no request reaches the
        // server.
        assertTrue(certs.importCertBuf(StandInCa.base64(ca.issue(new X500Principal("CN=u"), StandInCa.newKeyPair(1024).getPublic(), 0))));
        assertEquals("-2", call("sdkquery"));
        assertEquals(0, server.calls.get());
    }

    @Test
    public void aCancelledRequestDeliversNothing() throws Exception {
        SessionPrefs.saveToken("token", app);
        SessionPrefs.saveUsername("510100", app);
        // A full call first shows that the session works, so the missing answer below is due to
        // the cancel.
        assertEquals("1", call("sdkquery"));
        AtomicReference<String> answer = send(new JSONObject().put("jybh", "sdkquery"));
        CdSi.cacelRequest("sdkquery");
        // runUntil returns false when 1.5 seconds pass without an answer.
        assertFalse(MainLoop.runUntil(() -> answer.get() != null, 1500));
    }
}
