/*
 * Routes GCM intents to the callbacks; this stub ignores the constructor's sender IDs, which the
 * client library keeps for getSenderIds.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/** Stand-in for the GCM client library's GCMBaseIntentService (no registry serves it): hands GCM's intents to the callbacks. */
public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            onMessage(context, intent);
        } else if (intent.hasExtra("error")) {
            onError(context, intent.getStringExtra("error"));
        } else if (intent.hasExtra("unregistered")) {
            onUnregistered(context, intent.getStringExtra("unregistered"));
        } else if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
            onRegistered(context, intent.getStringExtra("registration_id"));
        }
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);
}
