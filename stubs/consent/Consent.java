// Stand-in for the Flurry Analytics SDK's consent (com.flurry.android.Consent): GDPR scope and consent strings.
package consent;

import java.util.Map;

public class Consent {
    private final boolean gdprScope;
    private final Map<String, String> consentStrings;

    public Consent(boolean gdprScope, Map<String, String> consentStrings) {
        this.gdprScope = gdprScope;
        this.consentStrings = consentStrings;
    }

    public boolean getConsentScope() {
        return gdprScope;
    }

    public Map<String, String> getConsentData() {
        return consentStrings;
    }
}
