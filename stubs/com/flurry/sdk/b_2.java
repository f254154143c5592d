// Stand-in for the Flurry Analytics SDK internals (com.flurry.sdk, obfuscated names), which analytics.flurry builds on:
// the session tracking provider.
package com.flurry.sdk;

public class b_2 extends a2_2<Object> {

    public b_2(k_2 sessionStore, b2_2 appState) {
        super("SessionTrackingProvider");
    }
}
