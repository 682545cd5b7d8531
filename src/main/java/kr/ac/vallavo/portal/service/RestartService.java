/*
 * Starts the service again when the matching broadcast arrives; every other action is ignored.
 */
package kr.ac.vallavo.portal.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the restart alarm that PersistentService.scheduleRestart sets and starts the service
 * again.
 */
public class RestartService extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is compared as an exact string, so the alarm must use this same text.
        if ("ACTION.RESTART.PersistentService".equals(intent.getAction())) {
            context.startService(new Intent(context, PersistentService.class));
        }
    }
}
