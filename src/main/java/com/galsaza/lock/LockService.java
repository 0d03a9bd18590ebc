/*
 * Listens for the screen turning off or on while this service exists, and answers either event by
 * opening LPLockActivity. The receiver is registered in onCreate and removed in onDestroy; binding
 * is not supported, as onBind returns null.
 */
package com.galsaza.lock;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

public class LockService extends Service {



    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //定义广播接收器
    ScreenBroadcastReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        //绑定广播监听器（锁屏、解锁）
        receiver = new ScreenBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver); //解绑
    }

    /**
     * 广播接收器
     */
    public class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Waits 100 ms before starting the activity; the Handler uses the looper of the thread
            // running onReceive.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    launchLockScreen(intent);
                }
            }, 100);
        }
    }

    private void launchLockScreen(Intent intent) {
        intent.getAction();
        Intent intentT = new Intent(this, LPLockActivity.class);
        // A Service has no activity task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intentT.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intentT);
    }
}
