/*
 * Robolectric tests of the app's flow: the splash screen's launch of MainActivity, the GCM
 * register request, token upload to a local PushServer, notifications for pushes, and logging of
 * GCM errors. Start.gcm delivers GCM intents to a service created once per test instance, and
 * Start.await idles the main looper until a log line or notification appears.
 */
package com.landebex.mwcpp01;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * create() runs onCreate once; each Start.gcm call then issues another start command to this
     * same instance.
     */
    private final ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class).create();

    private static boolean logged(String message) {
        // Matches whole messages only, under the service's tag, across everything ShadowLog has
        // captured.
        return ShadowLog.getLogsForTag("GCM Tutorial::Service").stream().anyMatch(log -> log.msg.equals(message));
    }

    @Test
    public void splashStartsMainActivityAndFinishesUnlessInterrupted() throws Exception {
        Splashscreen splash = Robolectric.setupActivity(Splashscreen.class);
        splash.splashThread.join();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NO_ANIMATION, started.getFlags());
        assertTrue(splash.isFinishing());
        Splashscreen interrupted = Robolectric.setupActivity(Splashscreen.class);
        // An interrupted splash thread is expected to start nothing yet still finish the activity.
        interrupted.splashThread.interrupt();
        interrupted.splashThread.join();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(interrupted.isFinishing());
    }

    @Test
    public void mainActivityRegistersWithGcm() {
        // Seeded before the activity is created, so onCreate reads this ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        Robolectric.setupActivity(MainActivity.class);
        assertEquals("a1b2c3", GCMIntentService.DEVICE_ID);
        assertEquals("com.landebex.mwcpp01", GCMIntentService.PACKAGE_NAME);
        // The stub GCMRegistrar sends its request with startService, so it appears as the next
        // started service.
        Intent register = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
        assertEquals(GCMIntentService.SENDER_ID, register.getStringExtra("sender"));
    }

    @Test
    public void tokenReachesPushServerAndNoReplyLogsNull() throws Exception {
        PushServer server = new PushServer();
        System.setProperty("push.service.url", server.url());
        GCMIntentService.DEVICE_ID = "device-1";
        GCMIntentService.PACKAGE_NAME = "app";
        Start.gcm(service, "REGISTRATION", "registration_id", "token-1");
        // Expects the server's reply, the toString of its stored map, logged as is; after stop the
        // post fails, HttpRequest gives null and NULL is expected.
        Start.await(() -> logged("{deviceId=device-1, packageApp=app, deviceToken=token-1}"));
        server.stop();
        Start.gcm(service, "REGISTRATION", "registration_id", "token-2");
        Start.await(() -> logged("NULL"));
    }

    @Test
    public void eachPushIsNotifiedUnderTheNextIdEvenWithoutTaskOrLink() throws Exception {
        // The packageApp values cover a URL, a package name and none; opens holds the data URI
        // each tap intent should carry: the URL itself, the package's store page, or this app's
        // store page when packageApp is null.
        String[] apps = {"https://shop.example", "com.game", null};
        String[] opens = {apps[0], "market://details?id=com.game", "market://details?id=com.landebex.mwcpp01"};
        for (String packageApp : apps) {
            Start.gcm(service, "RECEIVE", "title", packageApp, "message", "Text", "packageApp", packageApp);
        }
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Waiting for id 3 under tag test covers all three posts, since ids are expected to count
        // up from 1.
        Start.await(() -> shadowOf(manager).getNotification("test", 3) != null);
        for (int id = 1; id <= 3; id++) {
            Notification notification = shadowOf(manager).getNotification("test", id);
            assertEquals(apps[id - 1], shadowOf(notification).getContentTitle());
            assertEquals(opens[id - 1], shadowOf(notification.contentIntent).getSavedIntent().getDataString());
        }
    }

    @Test
    public void gcmErrorAndUnregistrationAreLogged() throws Exception {
        // The stub base service routes an error extra to onError and an unregistered extra to
        // onUnregistered.
        Start.gcm(service, "REGISTRATION", "error", "SERVICE_NOT_AVAILABLE");
        Start.gcm(service, "REGISTRATION", "unregistered", "app");
        Start.await(() -> logged("onError: errorId=SERVICE_NOT_AVAILABLE") && logged("onUnregistered"));
    }
}
