/*
 * Wakes the device with one process-wide wake lock that turns the screen on when acquired. The
 * lock is created on the first call and held for 3000 ms, then releases itself.
 */
package kr.ac.vallavo.portal.common;

import android.content.Context;
import android.os.PowerManager;

public class AlarmWakeLock {
	private static final String tag = "AlarmWakeLock";
    private static PowerManager.WakeLock wakeLock;
    private static boolean flag;

    public static void wakeLock(Context c) {
        PowerManager pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE);

        if(wakeLock == null){
        	wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
        			| PowerManager.ON_AFTER_RELEASE, "LODU");
        }

        // A call while the lock is still held does nothing, so it does not extend the 3 s window.
        if(!wakeLock.isHeld()){
            wakeLock.acquire(3000);
        }
    }
}
