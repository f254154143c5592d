/*
 * Frame wrapping location frame data and reporting FrameType.LOCATION as its type.
 */
package analytics.flurry;

public final class LocationAttribute extends BaseFrame {

    public LocationAttribute(FrameData locationEvent) {
        super(locationEvent);
    }

    @Override
    public final FrameType getType() {
        return FrameType.LOCATION;
    }

}
