// Stand-in for the Flurry Analytics SDK internals (com.flurry.sdk, obfuscated names), which app.core2 builds on:
// the frame dispatcher that queues report frames for the service; here frames go to the log.
package com.flurry.sdk;

import android.util.Log;

import app.core2.BaseFrame;

public class g0_2 {
    private static final g0_2 instance = new g0_2();

    public static g0_2 a() {
        return instance;
    }

    public void b(BaseFrame frame) {
        Log.i("Flurry", "frame " + frame.getType());
    }
}
