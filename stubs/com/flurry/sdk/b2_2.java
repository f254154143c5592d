// Stand-in for the Flurry Analytics SDK internals (com.flurry.sdk, obfuscated names), which analytics.flurry builds on:
// the application state (foreground / background) provider.
package com.flurry.sdk;

import analytics.flurry.StateChange;

public class b2_2 extends a2_2<StateChange> {

    public b2_2(m_2 settings) {
        super("AppStateProvider");
    }
}
