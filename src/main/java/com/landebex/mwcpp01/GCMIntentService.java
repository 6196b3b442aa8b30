/*
 * Receives push messages and turns each into a system notification, and reports this device's
 * registration id to a push service. When registration succeeds, onRegistered saves the id and the
 * Context, then starts a ServiceListener task whose work step, serviceUpdate, posts the id
 * together with DEVICE_ID and PACKAGE_NAME. onMessage builds a notification that opens either a
 * web address or a market page when tapped. It then vibrates, raises a counter kept in the "PUSH"
 * preferences so each notification gets its own id, and keeps the device awake for five seconds.
 */
package com.landebex.mwcpp01;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;

import com.connect.service.HttpParameter;
import com.connect.service.HttpRequest;
import com.connect.service.ServiceListener;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class GCMIntentService extends GCMBaseIntentService {

    /**
     * Passed to the base class in the constructor as the sender that registration is made against.
     */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private static final String TAG = "GCM Tutorial::Service";
    /**
     * Static, written only in onRegistered and read in serviceUpdate, so the token posted is the
     * last one received.
     */
    private static String DEVICETOKEN;
    /**
     * Not assigned in this class; other code must set DEVICE_ID and PACKAGE_NAME before
     * registration completes, or they are logged and posted with whatever value they hold then.
     */
    public static String DEVICE_ID;
    public static String PACKAGE_NAME;

    /**
     * Stored in onRegistered and used by UpdateDeviceAccessToken to build the listener, so that
     * method relies on onRegistered having run first.
     */
    private Context context;

    Vibrator vibrator;

    public GCMIntentService() {
        super(SENDER_ID);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "onRegistered: registrationId received");

        Log.i(TAG, "onRegistered: DEVICE_ID=" + DEVICE_ID);

        Log.i(TAG, "onRegistered: PACKAGE_NAME=" + PACKAGE_NAME);

        // Both fields are set before UpdateDeviceAccessToken runs because the task reads
        // DEVICETOKEN and context.
        DEVICETOKEN = registrationId;
        this.context = context;

        UpdateDeviceAccessToken();
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "onUnregistered");

    }

    /* ONMESSAGE TO SEND NOTIFICATION */
    @Override
    @TargetApi(11)
    protected void onMessage(Context context, Intent message) {
        @SuppressWarnings("deprecation")
        Notification.Builder builder;

        Bundle bundle = message.getExtras();
        // Message, title and packageApp come from the push payload; a push without packageApp
        // links to this app's own market page.
        String msg = bundle.getString("message");
        String title = bundle.getString("title");
        String packageApp = bundle.getString("packageApp", getPackageName());

        Intent notificationIntent;

        /* APPS WHICH WILL RUN IN FOREGROUND */
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // The first in the list of RunningTasks is the foreground task; newer platforms list only
        // this app's tasks, so the list may be empty.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        String packageRunning = tasks.isEmpty() ? null : tasks.get(0).topActivity
                .getPackageName();

        if (packageApp.startsWith("http")) {
            notificationIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(packageApp));
        } else {
            notificationIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageApp));
        }

        PendingIntent pi;

        if ("com.web.view".equals(packageRunning)) {
            pi = PendingIntent.getActivity(this, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pi = PendingIntent.getActivity(this, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_push)
                .setWhen(System.currentTimeMillis()).setContentTitle(title)
                .setContentText(msg).setContentIntent(pi);

        Notification notification = builder.getNotification();

        /* FOR CLEAR NOTIFICATION */
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_NO_CLEAR;

        /* ALERT SOUND AND VIBRATE PROPERTY */
        notification.defaults |= Notification.DEFAULT_SOUND;

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(1000);

        // MULTIPLE MESSAGES IN NOTIFICATION
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the stored counter, writes it back plus one, then reads it again. With nothing
        // stored the first message gets id 1, the next gets id 2, so under the shared tag "test" a
        // new notification does not replace an earlier one.
        setId(getId() + 1);
        notificationManager.notify("test", getId(), notification);

        /* POWER MANAGER */
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK combined with ACQUIRE_CAUSES_WAKEUP turns the screen on as the message
        // arrives.
        final PowerManager.WakeLock mWakelock = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP, "GCM_PUSH");
        mWakelock.acquire();

        // Timer before putting Android Device to sleep mode.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                mWakelock.release();
                timer.cancel();
            }
        };
        // After 5000 ms the task releases the wake lock and cancels the timer, which ends the
        // timer's thread.
        timer.schedule(task, 5000);
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.e(TAG, "onError: errorId=" + errorId);
    }

    // NOTIFY PUSH TOKEN
    private void UpdateDeviceAccessToken() {
        // The listener calls onTaskProcess, which does the post through serviceUpdate; the start
        // and complete callbacks are left empty, so nothing reacts to the result.
        ServiceListener<Void> api = new ServiceListener<Void>(
                context);
        api.setDialog(false);
        api.setTaskListener(new ServiceListener.OnTaskExecute<Void>() {

            @Override
            public void onTaskStart() {

            }

            @Override
            public Void onTaskProcess() {
                return serviceUpdate();
            }

            @Override
            public void onTaskComplete(Void result) {

            }
        });
        api.connect(null);
    }

    public Void serviceUpdate() {

        HttpParameter httpParam = new HttpParameter();
        httpParam.setParam("deviceId", DEVICE_ID);

        /* PACKAGENAME TO CHECK */
        httpParam.setParam("packageApp", PACKAGE_NAME);
        httpParam.setParam("deviceToken", DEVICETOKEN);

        // A system property named push.service.url overrides the built-in endpoint.
        String pushServiceURL = System.getProperty("push.service.url",
                "https://push.example/api/updateDeviceDetail.php");
        String message = HttpRequest.Request(
                pushServiceURL, httpParam, HttpRequest.POST);
        try {

            // A response is logged only when it is non-null, not the literal text "null" and not
            // empty; each of those three cases logs "NULL" instead. The method returns null in
            // every case.
            if (message != null) {
                if (!message.equals("null")) {
                    if (!message.equals("")) {
                        Log.e(TAG, message);

                    } else {
                        Log.e(TAG, "NULL");
                    }
                } else {
                    Log.e(TAG, "NULL");
                }
            } else {
                Log.e(TAG, "NULL");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /* ID FOR MULTIPLE NOTIFICATION */

    private void setId(int id) {
        SharedPreferences.Editor editor = getSharedPreferences("PUSH",
                MODE_PRIVATE).edit();
        editor.putInt("id", id);
        // commit writes synchronously, so the getId call right after setId sees the new value.
        editor.commit();
    }

    private int getId() {
        SharedPreferences prefs = getSharedPreferences("PUSH", MODE_PRIVATE);
        // Returns 0 until a first message has stored a counter.
        return prefs.getInt("id", 0);
    }
}
