/*
 * Frame whose type is always CONSENT and whose data is a ConsentFrameData.
 */
package analytics.flurry;

public final class ConsentFrame extends BaseFrame {
    public ConsentFrame(ConsentFrameData consentEvent) {
        super(consentEvent);
    }

    @Override
    public final FrameType getType() {
        return FrameType.CONSENT;
    }
}
