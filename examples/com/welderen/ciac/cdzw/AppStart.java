/*
 * Boots the app the way a launcher would. The portal servers start, url_root is stored, and the
 * launcher activity named in the manifest is built. After the splash screen finishes, the activity
 * it starts is built with its WebView. The main loop then runs until an installer intent shows up.
 */
package com.welderen.ciac.cdzw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.MainLoop;
import standin.PortalServer;

/**
 * Starts the app as a device would: the stand-in portal servers run, the url_root setting points
 * at them, the launcher activity the manifest names is launched, and time runs until the portal
 * shows and the update is installed. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Serves the portal and update answers for the whole run; finally stops it.
        PortalServer portal = new PortalServer(2, "2.0");
        try {
            Application app = RuntimeEnvironment.getApplication();
            // commit writes synchronously, unlike apply, so the setting is stored before the
            // splash activity reads it.
            app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("url_root", "http://127.0.0.1:").commit();

            // The launcher class is taken from the manifest rather than named in code, so this
            // keeps working if the entry activity changes.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get();
            System.out.println("screen: " + splash.getClass().getSimpleName() + " (splash image shown)");
            // The splash activity ends by itself; the wait lasts at most 10000 ms.
            MainLoop.runUntil(splash::isFinishing, 10000);
            // A toast is printed only when one was shown, for example one reporting a failed
            // request.
            if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            // Robolectric only records the start, so the next screen is built from the recorded
            // intent.
            Intent next = shadowOf(splash).getNextStartedActivity();

            Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            WebView web = main.findViewById(R.id.web_view);
            System.out.println("screen: " + main.getClass().getSimpleName() + ", WebView loads " + shadowOf(web).getLastLoadedUrl());
            // Checks that the page gets a JavaScript object registered under the name
            // "WebViewApp".
            System.out.println("\"WebViewApp\" registered: " + (shadowOf(web).getJavascriptInterface("WebViewApp") != null));

            AtomicReference<Intent> installer = new AtomicReference<>();
            // Each pass takes one recorded start from the application's queue. Only an ACTION_VIEW
            // intent, the kind UpdateHelper.install sends, is kept; any other start is dropped.
            MainLoop.runUntil(() -> {
                Intent started = shadowOf(app).getNextStartedActivity();
                if (started != null && Intent.ACTION_VIEW.equals(started.getAction())) installer.set(started);
                return installer.get() != null;
            }, 20000);
            System.out.println("token from the portal: " + portal.tokens);
            System.out.println("installer started: " + installer.get());
        } finally {
            // The portal stops in finally even when a wait runs out.
            portal.stop();
        }
    }
}
