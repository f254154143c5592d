// Stand-in for the Flurry Analytics SDK internals (com.flurry.sdk, obfuscated names), which analytics.flurry builds on:
// the frame dispatcher that queues report frames for the service; here frames go to the log.
package com.flurry.sdk;

import android.util.Log;

import analytics.flurry.BaseFrame;

public class g0_2 {
    private static final g0_2 instance = new g0_2();

    public static g0_2 a() {
        return instance;
    }

    public void b(BaseFrame frame) {
        Log.i("Flurry", "frame " + frame.getType());
    }
}
