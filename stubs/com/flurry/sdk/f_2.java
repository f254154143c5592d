// Stand-in for the Flurry Analytics SDK internals (com.flurry.sdk, obfuscated names), which analytics.flurry builds on:
// the reporter provider fed by the application state.
package com.flurry.sdk;

public class f_2 extends a2_2<Object> {

    public f_2(b2_2 appState) {
        super("ReporterProvider");
    }
}
