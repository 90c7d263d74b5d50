/*
 * Drives the app's screens under Robolectric and checks what they do through Android's shadows.
 * Each test builds a fresh activity and makes the calls its page would make through the bridge
 * named WebViewApp. It then lets the main looper run with MainLoop and reads the results from
 * toasts, dialogs, loaded URLs and the queue of started intents. That queue is drained in order by
 * started, so a search that matches anything relies on earlier searches having consumed the
 * intents before it. setUp points the app's url_root at loopback, and the portal test answers
 * there with a local token and update server on fixed ports.
 */
package com.welderen.ciac.cdzw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.baidu.location.LocationClient;
import com.pelronor.si.cd.ui.SiLogin;
import com.welderen.ciac.cdzw.base.BaseActivity;
import com.welderen.ciac.cdzw.base.MyApplication;
import com.welderen.ciac.cdzw.entity.Entity_City;
import com.welderen.ciac.cdzw.interfc.AdvancedInterface;
import com.welderen.ciac.cdzw.ui.AC_Main;
import com.welderen.ciac.cdzw.ui.AC_Splash;

import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.MainLoop;
import standin.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Written with commit, not apply, so the value is stored before any activity of the test
        // reads it; the trailing colon leaves room for a port, and the portal test expects the
        // WebView to load this root followed by 8786/.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("url_root", "http://127.0.0.1:").commit();
    }

    /**
     * Builds a new AC_Main through create, start and resume, so each call gives a separate
     * activity with its own WebView and bridge.
     */
    private AC_Main main() {
        return Robolectric.buildActivity(AC_Main.class).setup().get();
    }

    private static WebView web(Activity main) {
        return main.findViewById(R.id.web_view);
    }

    /**
     * Returns the object the activity registered on its WebView under the name WebViewApp, the one
     * the page's script calls; the cast fails if another type is registered there.
     */
    private static AdvancedInterface bridge(Activity main) {
        return (AdvancedInterface) shadowOf(web(main)).getJavascriptInterface("WebViewApp");
    }

    /**
     * Sends one call as the page would, a JSON object with method and param1, then runs the main
     * looper for 60 ms: the condition never holds, so runUntil spends the whole timeout, about
     * three 20 ms steps, and work the bridge posted to the main thread has run before the caller
     * asserts.
     */
    private static void post(AdvancedInterface bridge, String method, String param1) throws Exception {
        bridge.postMessage(new JSONObject().put("method", method).put("param1", param1).toString());
        MainLoop.runUntil(() -> false, 60);
    }

    /**
     * Pops started activities off the application's queue until one matches and returns it, or
     * null once the queue is empty; every intent looked at is removed, matched or not, so a later
     * search cannot find one skipped here, and started(i -> true) gives the oldest intent still
     * queued.
     */
    private Intent started(Predicate<Intent> which) {
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (which.test(intent)) return intent;
        }
        return null;
    }

    /**
     * Makes the package manager report the package as installed, with the same name on the package
     * and its application info, so the app's checks for that app succeed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Gives the app fine-location permission, a current GPS fix at 30.66, 104.06 and a
     * reverse-geocoding answer of one address in the named city with postal code 610000; a later
     * test expects that code back from getBaiduCityId of the saved city.
     */
    private void locateIn(String city) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.66);
        here.setLongitude(104.06);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Address address = new Address(Locale.CHINA);
        address.setLocality(city);
        address.setPostalCode("610000");
        address.setAddressLine(0, city + "示例路1号");
        shadowOf(LocationClient.getGeocoder(app)).setFromLocation(List.of(address));
    }

    /**
     * Confirms the most recently shown alert dialog, then runs the main looper 60 ms so the action
     * behind the button has taken place.
     */
    private void clickPositive() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainLoop.runUntil(() -> false, 60);
    }

    /**
     * With Robolectric's default connected network the splash must finish within 10 s, start
     * AC_Main and show no toast.
     */
    @Test
    public void splashOnlineOpensThePortal() {
        AC_Splash splash = Robolectric.buildActivity(AC_Splash.class).setup().get();
        assertTrue(MainLoop.runUntil(splash::isFinishing, 10000));
        assertEquals(AC_Main.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void splashOfflineToastsAndStillOpensThePortal() {
        // A null active network is how the app is made to see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AC_Splash splash = Robolectric.buildActivity(AC_Splash.class).setup().get();
        // Checked before the looper runs, so the toast must be raised during the activity's setup.
        assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());
        assertTrue(MainLoop.runUntil(splash::isFinishing, 10000));
        assertEquals(AC_Main.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void portalGetsATokenAndInstallsOnlyANewerVersion() throws Exception {
        // Reports version code 1; no installer intent is expected, so the running build must count
        // as not older than that.
        PortalServer same = new PortalServer(1, "1.0");
        try {
            AC_Main main = main();
            assertEquals("http://127.0.0.1:8786/", shadowOf(web(main)).getLastLoadedUrl());
            // A token in the set shows the app posted its client credentials to /token and was
            // accepted.
            assertTrue(MainLoop.runUntil(() -> !same.tokens.isEmpty(), 10000));
            // Runs another second with nothing to wait for, so a version check has had time to
            // start an installer before its absence is asserted.
            MainLoop.runUntil(() -> false, 1000);
            assertNull(started(i -> Intent.ACTION_VIEW.equals(i.getAction())));
        } finally {
            // Stopped before the next server is made, since both bind the fixed ports 8680 and
            // 8780 and a second bind would fail.
            same.stop();
        }
        // A higher code, 2 against 1, which the test expects the app to treat as an update: it
        // fetches the APK and starts an installer.
        PortalServer newer = new PortalServer(2, "2.0");
        try {
            main();
            Intent[] installer = new Intent[1];
            // Up to 20 s for the token, version check, download and installer start; the one-slot
            // array lets the lambda keep the intent it found.
            assertTrue(MainLoop.runUntil(() -> (installer[0] = started(i -> Intent.ACTION_VIEW.equals(i.getAction()))) != null, 20000));
            assertEquals("application/vnd.android.package-archive", installer[0].getType());
            assertTrue(installer[0].getData().getPath().endsWith("update.apk"));
            // A device's rule for the app's target SDK: from 24 on, a file:// link may not leave the app.
            StrictMode.initVmDefaults(app.getApplicationInfo());
            installer[0].prepareToLeaveProcess(app);
        } finally {
            // The VM policy is process-wide, so it is reset to LAX even on failure, before other
            // tests run.
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
            newer.stop();
        }
    }

    @Test
    public void mapCallsOpenTheMapAppOrOfferItsInstall() throws Exception {
        AdvancedInterface bridge = bridge(main());
        // No city is saved yet, so there is no origin and the app refuses to navigate.
        post(bridge, "GPS", "{\"point\":\"104.07,30.67\"}");
        assertEquals("-_-抱歉，定位失败不能导航！", ShadowToast.getTextOfLatestToast());

        Entity_City city = new Entity_City();
        city.setLatitude(30.66);
        city.setLongitude(104.06);
        city.setName("成都市");
        city.setAddr("成都市示例路1号");
        // Saves 30.66, 104.06 as the current city; it becomes the route's origin.
        MyApplication.getInstance().saveCity(city);
        post(bridge, "GPS", "{\"point\":\"104.07,30.67\"}");
        // With the map package missing, a confirm dialog offers to install it, and confirming
        // opens a market: link.
        assertEquals("您尚未安装百度地图app或app版本过低，点击确认安装？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        clickPositive();
        assertEquals("market", started(i -> Intent.ACTION_VIEW.equals(i.getAction())).getData().getScheme());

        install("com.baidu.BaiduMap");
        post(bridge, "GPS", "{\"point\":\"104.07,30.67\"}");
        // The point arrives as longitude then latitude: 104.07,30.67 becomes destination
        // latlng:30.67,104.07, latitude first.
        Intent route = started(i -> "com.baidu.BaiduMap".equals(i.getPackage()));
        assertEquals("latlng:30.67,104.07", route.getData().getQueryParameter("destination"));
        assertEquals("latlng:30.66,104.06", route.getData().getQueryParameter("origin"));
        post(bridge, "RoutePT2Point", "{\"Latitude\":30.67,\"Longitude\":104.07}");
        // Takes the next queued intent, since earlier searches drained the queue; here the point
        // comes as named Latitude and Longitude fields.
        assertEquals("latlng:30.67,104.07", started(i -> true).getData().getQueryParameter("destination"));
        post(bridge, "RoutePT2Name", "{\"destination2Name\":\"天府广场\"}");
        assertEquals("name:天府广场", started(i -> true).getData().getQueryParameter("destination"));

        locateIn("成都市");
        post(bridge, "POI", "{\"key\":\"医院\"}");
        // The nearby search first looks up the current place, so the looper runs another 200 ms
        // before the intent is read.
        MainLoop.runUntil(() -> false, 200);
        Intent poi = started(i -> true);
        assertEquals("/place/nearby", poi.getData().getPath());
        assertEquals("医院", poi.getData().getQueryParameter("query"));
    }

    @Test
    public void smsAndTelAskFirstAndEmailOpensAMailApp() throws Exception {
        AdvancedInterface bridge = bridge(main());
        post(bridge, "sms", "{\"tel\":\"10086\",\"msg\":\"查询\"}");
        // Nothing is sent until the dialog is confirmed.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        clickPositive();
        assertEquals("10086", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        // Fires the sent-report action the app listens for; afterwards no receiver for it may
        // remain, so the app must unregister after one report.
        app.sendBroadcast(new Intent("SENT_SMS_ACTION"));
        MainLoop.runUntil(() -> false, 60);
        assertEquals(0, shadowOf(app).getRegisteredReceivers().stream().filter(r -> r.intentFilter.hasAction("SENT_SMS_ACTION")).count());

        // Granted first, since a call started with ACTION_CALL needs this permission.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        post(bridge, "tel", "{\"tel\":\"12345\"}");
        assertEquals("确认拨打电话 12345？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(started(i -> Intent.ACTION_CALL.equals(i.getAction())));
        clickPositive();
        assertEquals("tel:12345", started(i -> Intent.ACTION_CALL.equals(i.getAction())).getDataString());

        post(bridge, "email", "{\"title\":\"t\",\"sendTo\":\"a@b.example\",\"msg\":\"m\"}");
        assertEquals("mailto:a@b.example", started(i -> Intent.ACTION_SENDTO.equals(i.getAction())).getDataString());
    }

    @Test
    public void otherAppsToastWhenMissing() throws Exception {
        AdvancedInterface bridge = bridge(main());
        // No packages are installed here, so each of these three apps is reported missing by a
        // toast.
        post(bridge, "weibo", "{}");
        assertEquals("您尚未安装新浪微博", ShadowToast.getTextOfLatestToast());
        post(bridge, "weixin", "{}");
        assertEquals("您尚未安装微信", ShadowToast.getTextOfLatestToast());
        post(bridge, "alipay", "{}");
        assertEquals("您尚未安装支付宝", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesGoToWeChatAndQQ() throws Exception {
        AdvancedInterface bridge = bridge(main());
        post(bridge, "wx", "{\"descreption\":\"d\"}");
        assertNull(started(i -> "com.tencent.mm".equals(i.getPackage())));
        install("com.tencent.mm");
        install("com.tencent.mobileqq");
        post(bridge, "wx", "{\"descreption\":\"d\"}");
        Intent wx = started(i -> "com.tencent.mm".equals(i.getPackage()));
        // wx gives scene 0 and pyq scene 1, qq gives cflag 2 and qqzone cflag 1: each pair goes to
        // one package, told apart by that extra.
        assertEquals(0, wx.getIntExtra("scene", -1));
        assertEquals("d", wx.getStringExtra("description"));
        assertNotNull(wx.getByteArrayExtra("thumbData"));
        post(bridge, "pyq", "{\"descreption\":\"d\"}");
        assertEquals(1, started(i -> true).getIntExtra("scene", -1));
        post(bridge, "qq", "{\"descreption\":\"q\"}");
        Intent qq = started(i -> "com.tencent.mobileqq".equals(i.getPackage()));
        assertEquals(2, qq.getIntExtra("cflag", 0));
        assertEquals("q", qq.getStringExtra("summary"));
        post(bridge, "qqzone", "{\"descreption\":\"q\"}");
        assertEquals(1, started(i -> true).getIntExtra("cflag", 0));
    }

    @Test
    public void loginAndLoadingFinishFromThePage() throws Exception {
        AC_Main main = main();
        post(bridge(main), "loginCdSi", "{}");
        // Only intents naming a component are searched, which skips queued intents without one.
        assertEquals(SiLogin.class.getName(), started(i -> i.getComponent() != null).getComponent().getClassName());
        // A device calls the page's methods on WebView's own thread.
        Thread javaBridge = new Thread(bridge(main)::onLoadingFinish, "JavaBridge");
        Throwable[] thrown = new Throwable[1];
        // Keeps an exception escaping the thread so the test can fail on it; join below makes sure
        // the call has ended before thrown is read.
        javaBridge.setUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
        javaBridge.start();
        javaBridge.join();
        assertNull(thrown[0]);
        // Hiding the splash image is expected to be posted to the main thread, so the looper must
        // run before it happens.
        assertTrue(MainLoop.runUntil(() -> main.findViewById(R.id.img_splash).getVisibility() == View.GONE, 2000));
        bridge(main).debug("a", "b");
        // Both arguments appear in one toast, in list form.
        assertEquals("[a, b]", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationAfterAPageLoadsIsSavedAndHandedToThePage() {
        AC_Main unlocated = main();
        WebView first = web(unlocated);
        // Calls the page-finished hook directly; with no location known the page gets
        // setLocationCN with an empty string.
        shadowOf(first).getWebViewClient().onPageFinished(first, "http://127.0.0.1:8786/");
        assertEquals("javascript:setLocationCN(\"\")", shadowOf(first).getLastLoadedUrl());
        bridge(unlocated).handleLocationResult(null);
        // A positioning-finished broadcast hands its Data extra to the page; the apostrophe in
        // Xi'an passes through as is inside the double quotes.
        app.sendBroadcast(new Intent(AC_Main.ACTION_POSITIONING_FINISH).putExtra("Data", "Xi'an"));
        MainLoop.runUntil(() -> false, 60);
        assertEquals("javascript:setLocationCN(\"Xi'an\")", shadowOf(first).getLastLoadedUrl());

        locateIn("成都市");
        AC_Main main = main();
        WebView web = web(main);
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1:8786/");
        // Locating and geocoding take looper passes, so this waits up to 5 s for the city name to
        // reach the page.
        assertTrue(MainLoop.runUntil(() -> "javascript:setLocationCN(\"成都市\")".equals(shadowOf(web).getLastLoadedUrl()), 5000));
        // The geocoded postal code, 610000, is what gets saved as the city's id.
        assertEquals("610000", MyApplication.getInstance().getCityFromShared().getBaiduCityId());
    }

    @Test
    public void backKeyNetworkLossAndExit() throws Exception {
        AC_Main main = main();
        WebView web = web(main);
        // On the portal page the back key goes to the page's dialogBack instead of closing the
        // activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:window.dialogBack()", shadowOf(web).getLastLoadedUrl());

        // A link to an outside host opens elsewhere through ACTION_VIEW, and the WebView stays
        // where it was.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://outside.example/page");
        assertEquals("https://outside.example/page", started(i -> Intent.ACTION_VIEW.equals(i.getAction())).getDataString());
        assertEquals("javascript:window.dialogBack()", shadowOf(web).getLastLoadedUrl());
        // This host loads inside the WebView; once off the portal page, back steps through the
        // page history.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://m.cdcredit.gov.cn/");
        assertEquals("https://m.cdcredit.gov.cn/", shadowOf(web).getLastLoadedUrl());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:history.go(-1)", shadowOf(web).getLastLoadedUrl());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        MainLoop.runUntil(() -> false, 60);
        // Dropping the network and broadcasting the change makes the WebView show the bundled
        // timeout page.
        assertEquals("file:///android_asset/www/timeout.html", shadowOf(web).getLastLoadedUrl());

        post(bridge(main), "exit", "{}");
        // exit only arms leaving, with a toast; the next back press finishes the activity.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    /**
     * A smallest BaseActivity subclass, supplying the splash layout and a title, so the frame
     * BaseActivity builds around them can be checked.
     */
    public static class Screen extends BaseActivity {
        @Override
        public int setLayoutRes() {
            return R.layout.ac_splash;
        }

        @Override
        public void onCreateFinish(Bundle savedInstanceState) {
            setACTitle("办事指南");
        }
    }

    @Test
    public void baseScreenFramesItsContentAndTabsReturnToThePortal() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        assertEquals("办事指南", screen.<android.widget.TextView>findViewById(R.id.tv_baseUI_title).getText().toString());
        // The subclass's layout is expected inside the base container, found by a view that layout
        // holds.
        assertNotNull(screen.findViewById(R.id.fl_baseUI_container).findViewById(R.id.vp_Welcome_id));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.item_baseUI_table).getVisibility());

        screen.findViewById(R.id.rb_baseUI_newscenter).performClick();
        Intent home = started(i -> true);
        assertEquals(AC_Main.class.getName(), home.getComponent().getClassName());
        // A tab click hands AC_Main the tab's view id as the viewId extra, then this screen
        // closes.
        assertEquals(R.id.rb_baseUI_newscenter, home.getIntExtra("viewId", 0));
        // Result ignored here; the assert below reports a screen that did not finish.
        MainLoop.runUntil(screen::isFinishing, 2000);
        assertTrue(screen.isFinishing());

        Screen other = Robolectric.buildActivity(Screen.class).setup().get();
        other.findViewById(R.id.tv_baseUI_left).performClick();
        // The left title button finishes the screen at once, with no looper run.
        assertTrue(other.isFinishing());
    }
}
