/*
 * Schedules update checks on one daemon Timer. After 5 seconds it makes one online map-version
 * request, handled by CldCheckMapVerListener. From 10 seconds on, every 6 seconds, it deletes the
 * NaviDBuf cache files unless both exist. mbStart makes repeated starts do nothing until
 * stopCheckUpdate cancels the timer.
 */
package com.belbetra.nv.update;

import com.belbetra.file.CldFile;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.ols.api.CldKUpdateAPI;

import java.util.Timer;
import java.util.TimerTask;

public class CldUpdateUtil {
    private static boolean mbStart = false;
    private static Timer mTimer;
    
    public static void startCheckUpdate() {
        if (mbStart) {
            return;
        }
        mbStart = true;
        // A daemon timer does not keep the JVM alive on its own.
        mTimer = new Timer(true);
        mTimer.schedule(getUpdateTimerTask(), 5 * 1000);
        mTimer.schedule(checkOnlineBuffer(), 10 * 1000, 6 * 1000);

    }
    
    public static void stopCheckUpdate() {
        if (mTimer != null) {
            // A cancelled Timer cannot be reused, so the next start creates a new timer and fresh
            // tasks.
            mTimer.cancel();
            mTimer = null;
        }
        mbStart = false;
    }
    
    protected static TimerTask getUpdateTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                CldKUpdateAPI.getInstance().getOnlineMapVersion(new CldCheckMapVerListener());
            }
        };
    }
    
    protected static TimerTask checkOnlineBuffer() {
        return new TimerTask() {
            @Override
            public void run() {
                String cacheCDT = CldNvBaseEnv.getAppPath() + "/" + "NaviDBuf.CDT";
                String cacheCDX = CldNvBaseEnv.getAppPath() + "/" + "NaviDBuf.CDX";
                // an incomplete cache pair is discarded
                if(!CldFile.isExist(cacheCDT) || !CldFile.isExist(cacheCDX)) {
                    CldFile.delete(cacheCDT);
                    CldFile.delete(cacheCDX);
                }
            }
        };
    }
}
