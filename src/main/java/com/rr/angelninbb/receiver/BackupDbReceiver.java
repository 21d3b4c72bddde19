/*
 * Starts StartBackupService whenever any broadcast reaches it. The intent's action and extras are
 * ignored, so every delivered broadcast triggers a backup attempt.
 */
package com.rr.angelninbb.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rr.angelninbb.services.StartBackupService;

public class BackupDbReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service1 = new Intent(context, StartBackupService.class);
        context.startService(service1);
    }



}
