/*
 * Starts the keyguard service from broadcasts. After boot it sends the lock extra when the lock is
 * enabled. For any other action it sends the recheck extra, but only when the service isn't
 * already running.
 */
package com.app.free.studio.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCmdReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())){
            if(LockScreenUtils.isLockEnabled(context))
                startLockService(context, KeyguardService.EXTRA_LOCK);
        }else if(!KeyguardService.isRunning())
            startLockService(context, KeyguardService.EXTRA_RE_CHECK_LOCK);
    }
    private static void startLockService(Context context, String valueExtra) {
        Intent intentLock = new Intent(context, KeyguardService.class);
        // The service checks only whether the extra is present, so the true value itself is never
        // read.
        intentLock.putExtra(valueExtra, true);
        intentLock.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(intentLock);
    }


}
