/*
 * Wraps a received Consent's scope and data in a ConsentFrame and passes it to g0_2.a().b.
 */
package analytics.flurry;

import consent.Consent;

public final class ConsentListener implements Callback<Consent> {
    @Override
    public final void onResult(Consent consent) {
        // A null consent is only logged, and no frame is built.
        if (consent == null) {
            SdkLog.info("ConsentFrame", "Consent is null, do not send the frame.");

        } else {
            ConsentFrameData consentFrame = new ConsentFrameData(consent.getConsentScope(), consent.getConsentData());
            ConsentFrame frameEvent = new ConsentFrame(consentFrame);
            com.flurry.sdk.g0_2.a().b(frameEvent);
        }
    }
}
