/*
 * Starts StartService on any broadcast it receives, ignoring the intent's contents, so each
 * delivery triggers an update check.
 */
package com.rr.angelninbb.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rr.angelninbb.services.StartService;

public class NotificationDbReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service1 = new Intent(context, StartService.class);
        context.startService(service1);
    }

}
