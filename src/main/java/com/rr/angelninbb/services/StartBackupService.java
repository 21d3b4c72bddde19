/*
 * Copies the app's database file to a folder on external storage each time the service is created,
 * then stops itself. The copy runs inside onCreate, so a startService call that reaches an already
 * running instance does not start a second copy. When the copy throws, a high-priority
 * notification that opens MainActivity is posted under ID 1, and the service stops from there
 * instead.
 */
package com.rr.angelninbb.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.rr.angelninbb.GString;
import com.rr.angelninbb.MainActivity;
import com.rr.angelninbb.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class StartBackupService extends Service {

    /**
     * Notification ID 1 differs from the 0 used by StartService, so a backup failure notice and an
     * update notice can be shown side by side.
     */
    private final int ID = 1;
    private Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getBaseContext();
        Log.i("onCreate", "StartBackup");
        startBackup();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startBackup() {
        try {
            File sd = Environment.getExternalStorageDirectory();

            // When external storage is not writable, no copy is made and the service stops without
            // any notice.
            if (sd.canWrite()) {
                String backupDBPath = ".angelninbb//backup_db//fang_database.db";
                String backupDBPath_check = ".angelninbb//backup_db//";
                File currentDB = getDatabasePath(GString.fangDB_Name);
                File backupDB = new File(sd, backupDBPath);
                File backupDB_check = new File(sd, backupDBPath_check);

                // mkdirs creates the whole folder chain. Its result is not checked, so a folder
                // that could not be created surfaces as an exception when the output stream opens.
                if (!backupDB_check.exists())
                    backupDB_check.mkdirs();

                // FileOutputStream truncates an existing backup, so each run replaces the previous
                // copy. Try-with-resources closes both channels even when the transfer throws.
                try (FileChannel src = new FileInputStream(currentDB).getChannel();
                     FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                    dst.transferFrom(src, 0, src.size());
                }
            }
            stopSelf();
        } catch (Exception e) {
            createBackupAbortNotification();
        }
    }

    private void createBackupAbortNotification() {
        Log.i("createNotification", "Backup Abort");
        Uri soundUri = Uri.parse("android.resource://" + this.getApplicationContext().getPackageName() + "/" + R.raw.notify);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
        mBuilder.setSmallIcon(R.drawable.ic_stat_notification)
                .setColor(ContextCompat.getColor(mContext, R.color.primary))
                .setContentTitle("Backup fehlgeschlagen \uD83D\uDE1E ")
                .setContentText("Das automatische Backup ist fehlgeschlagen!")
                .setStyle(new NotificationCompat.BigTextStyle().bigText("Das automatische Backup ist fehlgeschlagen!"))
                .setSound(soundUri)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true);

        Intent mIntent = new Intent(mContext, MainActivity.class);
        PendingIntent mPendingIntent = PendingIntent.getActivity(mContext, 0, mIntent, 0);

        mBuilder.setContentIntent(mPendingIntent);

        Notification mNotification = mBuilder.build();
        // Assigning flags replaces whatever the builder set, leaving only alert-once and
        // auto-cancel.
        mNotification.flags = Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;
        NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(mContext);

        // id allows you to update the notification later on.
        mNotificationManager.notify(ID, mNotification);
        stopSelf();
    }
}
