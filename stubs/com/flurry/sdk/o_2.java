// Stand-in for the Flurry Analytics SDK internals (com.flurry.sdk, obfuscated names), which analytics.flurry builds on:
// the file store provider; U() tells whether analytics reporting is on (off here: no service to report to).
package com.flurry.sdk;

public class o_2 extends a2_2<Object> {

    public o_2(b2_2 appState) {
        super("FileStoreProvider");
    }

    public boolean U() {
        return false;
    }
}
