/*
 * Frame whose type is always CCPA and whose data is a CcpaFrameData.
 */
package analytics.flurry;

public final class CcpaFrame extends BaseFrame {
    public CcpaFrame(CcpaFrameData ccpaEvent) {
        super(ccpaEvent);
    }

    @Override
    public final FrameType getType() {
        return FrameType.CCPA;
    }
}
