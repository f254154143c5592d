/*
 * Frame wrapping origin frame data and reporting FrameType.ORIGIN_ATTRIBUTE as its type.
 */
package analytics.flurry;

public final class OriginAttribute extends BaseFrame {
    public OriginAttribute(FrameData originEvent) {
        super(originEvent);
    }

    @Override
    public final FrameType getType() {
        return FrameType.ORIGIN_ATTRIBUTE;
    }
}
