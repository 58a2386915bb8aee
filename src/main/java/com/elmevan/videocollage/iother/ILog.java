/*
 * Creates one shared logger on the first getILog call; e logs at error level under
 * IConstant.MY_TAG.
 */
package com.elmevan.videocollage.iother;

import android.util.Log;

/**
 * Logs under the app's tag, IConstant.MY_TAG.
 */
public class ILog {
    private static ILog iLog;

    public static ILog getILog() {
        if (iLog == null) {
            iLog = new ILog();
        }
        return iLog;
    }

    public void e(String text) {
        Log.e(IConstant.MY_TAG, text);
    }
}
