/*
 * Frame wrapping a TimeZoneEvent and reporting FrameType.TIMEZONE; unlike the sibling attributes,
 * it takes only that type.
 */
package analytics.flurry;

public final class TimeZoneAttribute extends BaseFrame {
    public TimeZoneAttribute(TimeZoneEvent timeZoneEvent) {
        super(timeZoneEvent);
    }

    @Override
    public final FrameType getType() {
        return FrameType.TIMEZONE;
    }
}
