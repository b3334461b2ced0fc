package com.brirarix.app.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Responsible for handling device boot-ups.
 */
public class BootReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // This retargets the received boot intent at BootIntentService in this package.
        // startWakefulService holds a wake lock until BootIntentService has done its work.
        ComponentName comp = new ComponentName(context.getPackageName(), BootIntentService.class.getName());
        startWakefulService(context, (intent.setComponent(comp)));
    }
}
