/*
 * Consent frame data holding whether GDPR applies and a map of consent strings; both fields are
 * public and final, and the map is stored as given.
 */
package analytics.flurry;

import java.util.Map;

public final class ConsentFrameData extends BaseFrameData {
    public final boolean gdprScope;
    public final Map<String, String> consentStrings;

    public ConsentFrameData(boolean gdprScope, Map<String, String> consentStrings) {
        this.gdprScope = gdprScope;
        this.consentStrings = consentStrings;
    }
}
