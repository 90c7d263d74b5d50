/*
 * Robolectric tests of a base Android library: activity and fragment bases that observe a model,
 * an activity manager with named boxes, double-press exit, annotation-driven view and click
 * injection, crash log capture and upload, and time and toast helpers. Small subclasses declared
 * here tie the bases to one layout and record what was called. Each test builds activities through
 * Robolectric and checks them through shadows. App reads the static uploadUrl while Robolectric
 * creates it, before the test body runs, so the crash tests also hand the running application a
 * fresh builder.
 */
package com.belrizo.lib.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belrizo.lib.base.core.AbstractActivity;
import com.belrizo.lib.base.core.AbstractFragment;
import com.belrizo.lib.base.core.AbstractMode;
import com.belrizo.lib.base.core.ActManager;
import com.belrizo.lib.base.core.BaseApplication;
import com.belrizo.lib.base.core.Service_UpdateCatchInfo;
import com.belrizo.lib.base.core.Subject;
import com.belrizo.lib.base.core.inject.InjectionUtil;
import com.belrizo.lib.base.core.inject.OnViewClick;
import com.belrizo.lib.base.core.inject.ViewInjection;
import com.belrizo.lib.base.exception.ToastUtils;
import com.belrizo.lib.base.utils.PhoneUtil;
import com.belrizo.lib.base.utils.TimeUtil;
import com.welderen.ciac.cdzw.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import standin.CrashLogServer;
import standin.MainLoop;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseLibraryTest.App.class)
public class BaseLibraryTest {
    /**
     * Null until a crash test sets it, and static, so a value set by one test carries into the
     * tests after it.
     */
    static String uploadUrl;

    public static class App extends BaseApplication {
        @Override
        public void onCreate() {
            x.Ext.init(this);
            // The builder is set before super.onCreate so it is in place when the base class
            // starts.
            setBuilder(new Builder().setUploadCatchURL(uploadUrl));
            super.onCreate();
        }

        @Override
        public void setSecretKey(String str) {
        }

        @Override
        public void setRooturlKey(String str) {
        }
    }

    /**
     * An empty subclass is all the observer tests need as the watched subject.
     */
    public static class Model extends AbstractMode {
    }

    /**
     * Records each observer call in calls as "ClassName:detail", so a list merged from two screens
     * shows which one was called.
     */
    public static class Screen extends AbstractActivity<Model> {
        final List<String> calls = new ArrayList<>();
        @ViewInjection(R.id.tv_baseUI_title)
        TextView title;

        @Override
        public int setLayoutRes() {
            return R.layout.frame_baseui;
        }

        @Override
        public void onCreateFinish(Bundle savedInstanceState) {
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(setLayoutRes());
            // Injection runs after setContentView because the annotated views must already exist
            // to be found.
            InjectionUtil.inject(this);
        }

        @Override
        public Subject setSubject() {
            return new Model();
        }

        @Override
        public void update() {
            // getSimpleName gives "OtherScreen" for the subclass, so entries from the two screens
            // differ.
            calls.add(getClass().getSimpleName() + ":update");
        }

        public void onCity(String city) {
            calls.add(getClass().getSimpleName() + ":" + city);
        }

        /**
         * One method is bound to two ids, and the title records which view was clicked.
         */
        @OnViewClick({R.id.tv_baseUI_left, R.id.tv_baseUI_right})
        public void onSide(View v) {
            title.setText("clicked " + v.getId());
        }
    }

    /**
     * A separate class, so that finishing by class and the observer lists can tell it apart from
     * Screen.
     */
    public static class OtherScreen extends Screen {
    }

    public static class Part extends AbstractFragment<Model> {
        int updates;

        @Override
        public Subject setSubject() {
            return new Model();
        }

        @Override
        public void update() {
            updates++;
        }
    }

    /**
     * A plain support fragment, not a library base, showing that injection works on any fragment
     * once its view exists.
     */
    public static class Pane extends android.support.v4.app.Fragment {
        int clicks;

        @Override
        public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.frame_baseui, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            // Injected in onViewCreated, the first point where the fragment's views exist.
            InjectionUtil.inject(this);
        }

        @OnViewClick(R.id.tv_baseUI_left)
        public void onLeft(View v) {
            clicks++;
        }
    }

    @Test
    public void fragmentObservesItsModelAndFinishesBoxes() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        Part part = new Part();
        screen.getSupportFragmentManager().beginTransaction().add(part, "part").commit();
        screen.getSupportFragmentManager().executePendingTransactions();
        // dataCallback with no arguments reaches the fragment's update exactly once.
        part.getModel().dataCallback();
        assertEquals(1, part.updates);

        // Any activity can be put in a fragment's box, and finishing the box finishes the screen
        // it holds.
        part.getABox("tabs").put(screen);
        part.finishBox("tabs");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void modeCallsObserversByNameLastAddedFirstAndSkipsMissingMethods() {
        Screen first = Robolectric.buildActivity(Screen.class).setup().get();
        OtherScreen second = Robolectric.buildActivity(OtherScreen.class).setup().get();
        Model model = first.getModel();
        // Added twice, yet only one OtherScreen entry appears per call below, so duplicates are
        // not kept.
        model.addObserver(second);
        model.addObserver(second);
        List<String> calls = new ArrayList<>();
        // Drops anything first logged while it was being set up, so only the calls below count.
        first.calls.clear();

        model.dataCallback("成都", "onCity");
        // No onCity takes an Integer, so this call adds no entry to either list.
        model.dataCallback(42, "onCity");
        model.dataCallback("update");
        calls.addAll(second.calls);
        calls.addAll(first.calls);
        assertEquals(List.of("OtherScreen:成都", "OtherScreen:update", "Screen:成都", "Screen:update"), calls);

        model.delateObserver(second);
        model.notifyObserves();
        // Two entries means that notifyObserves no longer reached second after it was removed.
        assertEquals(2, second.calls.size());
        assertEquals("Screen:update", first.calls.get(first.calls.size() - 1));
    }

    @Test
    public void actManagerFinishesByClassBoxAndAll() {
        Screen a = Robolectric.buildActivity(Screen.class).setup().get();
        OtherScreen b = Robolectric.buildActivity(OtherScreen.class).setup().get();
        Screen c = Robolectric.buildActivity(Screen.class).setup().get();

        // Only b is an OtherScreen, so only b finishes.
        a.finishActivity(OtherScreen.class);
        assertTrue(b.isFinishing());
        assertFalse(a.isFinishing());

        a.getABox("pay").put(a);
        a.getABox("pay").put(c);
        // After a and c are put, the shared box holds one entry; finishing it below stops c but
        // leaves a running.
        assertEquals(1, ActManager.getActManager().getABox("pay").size());
        a.finishBox("pay");
        assertTrue(c.isFinishing());
        assertFalse(a.isFinishing());

        ActManager.getActManager().finishAllActivity();
        assertTrue(a.isFinishing());
    }

    @Test
    public void doubleClickExitNeedsASecondPressWithinTheInterval() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // The first press only toasts and returns false; an immediate second press returns true.
        assertFalse(screen.onDoubleClickExit());
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.onDoubleClickExit());
        assertFalse(screen.onDoubleClickExit(-1));
    }

    @Test
    public void injectionSetsViewsAndBindsEveryClickId() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        assertEquals(screen.findViewById(R.id.tv_baseUI_title), screen.title);
        screen.findViewById(R.id.tv_baseUI_right).performClick();
        assertEquals("clicked " + R.id.tv_baseUI_right, screen.title.getText().toString());
        screen.findViewById(R.id.tv_baseUI_left).performClick();
        assertEquals("clicked " + R.id.tv_baseUI_left, screen.title.getText().toString());

        Pane pane = new Pane();
        // Added into the activity's content frame, so the fragment gets a view and onViewCreated
        // runs.
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pane).commit();
        screen.getSupportFragmentManager().executePendingTransactions();
        pane.getView().findViewById(R.id.tv_baseUI_left).performClick();
        assertEquals(1, pane.clicks);
    }

    @Test
    public void crashLogIsWrittenThenUploadedAndRemovedOnTheNextStart() throws Exception {
        CrashLogServer server = new CrashLogServer(0);
        uploadUrl = server.url() + "catch";
        try {
            BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
            // App was created before uploadUrl was set, so the running application gets a builder
            // with the new address.
            app.setBuilder(new BaseApplication.Builder().setUploadCatchURL(uploadUrl));
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            worker.start();
            // The uncaught exception is handled on the worker thread before it dies, so after join
            // the log has been written.
            worker.join();
            File log = new File(PhoneUtil.getCatchDir(), "crash.log");
            assertTrue(new String(Files.readAllBytes(log.toPath())).contains("IllegalStateException: boom"));

            // Robolectric only records started services, so the upload service's intent is taken
            // from the shadow and run here.
            Robolectric.buildIntentService(Service_UpdateCatchInfo.class, shadowOf(app).getNextStartedService())
                    .create().handleIntent();
            // The upload finishes asynchronously, so the main loop is pumped for up to 10 seconds
            // until the log is deleted.
            assertTrue(MainLoop.runUntil(() -> !log.exists(), 10000));
            assertEquals(1, server.uploads.size());
            assertTrue(server.uploads.get(0).contains("\"versionCode\":\"1\""));
        } finally {
            server.stop();
        }
    }

    @Test
    public void failedUploadKeepsTheLogAndEmptyLogSendsNothing() throws Exception {
        CrashLogServer server = new CrashLogServer(0);
        // Stopping the server at once leaves a URL that nothing answers, so the upload fails.
        server.stop();
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        app.setBuilder(new BaseApplication.Builder().setUploadCatchURL(server.url() + "catch"));
        File log = new File(PhoneUtil.getCatchDir(), "crash.log");
        Files.write(log.toPath(), "{\"crumbleInfo\":\"x\"}".getBytes());

        Service_UpdateCatchInfo service = Robolectric.buildIntentService(Service_UpdateCatchInfo.class).create()
                .handleIntent().get();
        // The log must still exist once the service reports isFinish after the failed upload.
        assertTrue(MainLoop.runUntil(() -> service.isFinish, 10000));
        assertTrue(log.exists());

        log.delete();
        // With no log present, the service leaves an empty crash.log behind.
        Robolectric.buildIntentService(Service_UpdateCatchInfo.class).create().handleIntent();
        assertTrue(log.exists());
        assertEquals(0, log.length());
    }

    @Test
    public void timeUtilFormatsComparesAndMeasures() {
        long millis = 1_700_000_000_000L;
        // A null pattern and an empty pattern format alike, and a millisecond string formats like
        // the same long.
        assertEquals(TimeUtil.getFormatedTime(null, millis), TimeUtil.getFormatedTime("", String.valueOf(millis)));
        assertEquals(TimeUtil.getFormatedTime("yyyy", millis), TimeUtil.getFormatedTime("yyyy", "" + millis));
        assertEquals(1, TimeUtil.compare_dateTime("2020-01-01 10:00:01", "2020-01-01 10:00:00"));
        assertEquals(-1, TimeUtil.compare_dateTime("2020-01-01 10:00:00", "2020-01-01 10:00:01"));
        // An unparsable second time compares as equal and gives 0.
        assertEquals(0, TimeUtil.compare_dateTime("2020-01-01 10:00:00", "not a time"));
        // From 10:00:00 to 10:00:05 is 5000 milliseconds; a null start gives 0.
        assertEquals(5000, TimeUtil.getTime_Difference("2020-01-01 10:00:00", "2020-01-01 10:00:05"));
        assertEquals(0, TimeUtil.getTime_Difference(null, "2020-01-01 10:00:05"));
    }

    @Test(expected = NullPointerException.class)
    public void compareRejectsAnEmptyTime() {
        // An empty first time throws, unlike the unparsable second time above, which gave 0.
        TimeUtil.compare_dateTime("", "2020-01-01 10:00:00");
    }

    @Test
    public void toastShowsCenteredAndIgnoresANullContext() {
        // A null context shows nothing, so no toast is recorded.
        ToastUtils.showToast(null, "lost");
        assertNull(ShadowToast.getLatestToast());
        Activity screen = Robolectric.buildActivity(Screen.class).setup().get();
        ToastUtils.showToast(screen, "hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        assertEquals(android.view.Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
    }
}
