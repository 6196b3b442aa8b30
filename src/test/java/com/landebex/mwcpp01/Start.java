/*
 * Its helpers are shared with AppTest: gcm builds and delivers a GCM intent, and await pumps the
 * main looper until a condition holds. The run walkthrough only prints what it sees, and asserts
 * nothing but that the wait succeeded.
 */
package com.landebex.mwcpp01;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

import pushserver.PushServer;

/** The start example, not a test: runs the app from its launcher under Robolectric and plays GCM's part. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** GCM delivers an intent with extras (name, value, ...); as on newer platforms, no task is listed as running. */
    static void gcm(ServiceController<GCMIntentService> service, String action, String... extras) {
        Intent intent = new Intent("com.google.android.c2dm.intent." + action);
        // Extras come as name-value pairs, e.g. ("title","T","message","M") puts title=T and
        // message=M; an odd count throws on the last name.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // Delivers the intent with flags 0 and start id 1 to the one service instance passed in.
        service.withIntent(intent).startCommand(0, 1);
    }

    /** Runs the main looper until done, 5 s at most. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // 200 passes of 25 ms bound the wait near 5 s; each pass idles the main looper so work
        // posted there runs.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Checked once more after the loop, so a condition met on the last pass succeeds and a
        // timeout fails.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        PushServer server = new PushServer();
        System.setProperty("push.service.url", server.url());
        Splashscreen splash = Robolectric.setupActivity(Splashscreen.class);
        Application app = splash.getApplication();
        // Set after setup but before the splash thread is joined, so MainActivity, created later,
        // reads this ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        splash.splashThread.join();
        Intent main = shadowOf(app).getNextStartedActivity();
        System.out.println("Splashscreen started " + main.getComponent());
        // MainActivity is built from the splash screen's own intent, as in a real launch.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        Intent register = shadowOf(app).getNextStartedService();
        System.out.println("GCM register request: " + register + " sender=" + register.getStringExtra("sender"));

        ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class).create();
        gcm(service, "REGISTRATION", "registration_id", "APA91bExampleRegistrationId");
        String[] pushes = (System.getProperty("pushes", "") + ";").split(";");
        for (String push : pushes) {
            String[] field = push.split("\\|", 3);
            gcm(service, "RECEIVE", "title", field[0], "message", field[1], "packageApp", field[2]);
        }
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Done once the server holds a device and one notification per push is active.
        await(() -> !server.devices.isEmpty() && manager.getActiveNotifications().length == pushes.length);
        System.out.println("Push server stored: " + server.devices.values());
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Notification notification = posted.getNotification();
            System.out.println("Notification tag=" + posted.getTag() + " id=" + posted.getId() + " title="
                    + shadowOf(notification).getContentTitle() + " text=" + shadowOf(notification).getContentText()
                    + " tap opens " + shadowOf(notification.contentIntent).getSavedIntent().getData());
        }
        server.stop();
    }
}
