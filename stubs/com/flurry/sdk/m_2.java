// Stand-in for the Flurry Analytics SDK internals (com.flurry.sdk, obfuscated names), which analytics.flurry builds on:
// the settings provider.
package com.flurry.sdk;

public class m_2 extends a2_2<Object> {

    public m_2() {
        super("SettingsProvider");
    }
}
