/*
 * Starts UpgradeIntentService for each broadcast received, holding a wake lock that the service
 * releases when its work is done.
 */
package com.brirarix.app.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class UpgradeReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp =
                new ComponentName(context.getPackageName(), UpgradeIntentService.class.getName());

        // The incoming intent itself is retargeted, so its action and extras reach the service.
        startWakefulService(context, (intent.setComponent(comp)));
    }
}
