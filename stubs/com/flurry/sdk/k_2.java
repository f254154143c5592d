// Stand-in for the Flurry Analytics SDK internals (com.flurry.sdk, obfuscated names), which analytics.flurry builds on:
// the session store provider.
package com.flurry.sdk;

public class k_2 extends a2_2<Object> {

    public k_2(m_2 settings) {
        super("SessionStoreProvider");
    }
}
