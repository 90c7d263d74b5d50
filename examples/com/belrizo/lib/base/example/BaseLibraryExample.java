/*
 * Drives the base library end to end under Robolectric. ExampleApp sets the crash upload URL on
 * its Builder before the base application starts. CityScreen builds its layout, injects its views
 * and receives values from CityModel by the name of a method. The test then crashes a worker
 * thread so that crash.log is written. It runs app.onCreate a second time, runs the upload service
 * that this start requests, and waits until the log file is deleted.
 */
package com.belrizo.lib.base.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.belrizo.lib.base.core.AbstractActivity;
import com.belrizo.lib.base.core.AbstractMode;
import com.belrizo.lib.base.core.BaseApplication;
import com.belrizo.lib.base.core.Service_UpdateCatchInfo;
import com.belrizo.lib.base.core.Subject;
import com.belrizo.lib.base.core.inject.InjectionUtil;
import com.belrizo.lib.base.core.inject.OnViewClick;
import com.belrizo.lib.base.core.inject.ViewInjection;
import com.belrizo.lib.base.utils.PhoneUtil;
import com.welderen.ciac.cdzw.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xutils.x;

import standin.CrashLogServer;
import standin.MainLoop;

/**
 * The base library as a caller uses it: an application with its Builder values, a crash written
 * by the crash handler and uploaded on the next start, a model with an observing screen, and
 * views injected into that screen. Run: mvn -q test -Dtest=BaseLibraryExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseLibraryExample.ExampleApp.class)
public class BaseLibraryExample {
    /**
     * The same port goes into ExampleApp's upload URL and the CrashLogServer in run, so changing
     * one without the other sends the upload nowhere.
     */
    static final int UPLOAD_PORT = 18081;

    public static class ExampleApp extends BaseApplication {
        @Override
        public void onCreate() {
            // xUtils is initialised and the Builder is set before super.onCreate, so the upload
            // URL is already in place when the base application's start-up runs.
            x.Ext.init(this);
            setBuilder(new Builder().setUploadCatchURL("http://127.0.0.1:" + UPLOAD_PORT + "/catch"));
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
     * dataCallback receives the value and the name of the method that takes it, here onCity in
     * CityScreen. Renaming either one without the other breaks the link.
     */
    public static class CityModel extends AbstractMode {
        void load(String city) {
            dataCallback(city, "onCity");
        }
    }

    public static class CityScreen extends AbstractActivity<CityModel> {
        /**
         * Null until InjectionUtil.inject runs in onCreate, which fills it from the view with this
         * id.
         */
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
            // The layout has to be set before inject, because the annotated ids are looked up
            // among the views it creates. Without it, title would stay unfilled.
            setContentView(setLayoutRes());
            InjectionUtil.inject(this);
        }

        /**
         * Supplies the model behind this screen; the test reaches it through getModel to call
         * load.
         */
        @Override
        public Subject setSubject() {
            return new CityModel();
        }

        public void onCity(String city) {
            title.setText(city);
        }

        /**
         * InjectionUtil binds this method to clicks on the view with this id, so performClick in
         * the test lands here.
         */
        @OnViewClick(R.id.tv_baseUI_left)
        public void onLeft(android.view.View v) {
            title.setText("left pressed");
        }
    }

    @Test
    public void run() throws Exception {
        // The endpoint is opened before anything can upload, and the finally block closes it even
        // when a step throws.
        CrashLogServer endpoint = new CrashLogServer(UPLOAD_PORT);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // setup takes the activity through create, start and resume, so the views are injected
            // before load is called.
            CityScreen screen = Robolectric.buildActivity(CityScreen.class).setup().get();
            screen.getModel().load("成都");
            System.out.println("observer got the city: " + screen.title.getText());
            screen.findViewById(R.id.tv_baseUI_left).performClick();
            System.out.println("injected click: " + screen.title.getText());

            // The exception is uncaught on this thread, so it reaches the default
            // uncaught-exception handler. join waits for that to finish before crash.log is used.
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("example crash");
            });
            worker.start();
            worker.join();
            System.out.println("crash handler wrote crash.log");

            // Next start: the application starts the upload service again.
            app.onCreate();
            // Robolectric only records the service start, so the test takes the recorded intent
            // and runs the service itself through handleIntent.
            Intent started = shadowOf(app).getNextStartedService();
            Robolectric.buildIntentService(Service_UpdateCatchInfo.class, started).create().handleIntent();
            File log = new File(PhoneUtil.getCatchDir(), "crash.log");
            // The upload finishes asynchronously, and the log's deletion marks its end. The loop
            // runs for at most 10000 ms.
            MainLoop.runUntil(() -> !log.exists(), 10000);
            System.out.println("upload endpoint received: " + endpoint.uploads);
            System.out.println("crash.log removed after the upload: " + !log.exists());
        } finally {
            endpoint.stop();
        }
    }
}
