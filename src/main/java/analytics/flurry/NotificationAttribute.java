/*
 * Frame wrapping notification frame data and reporting FrameType.NOTIFICATION as its type.
 */
package analytics.flurry;

public final class NotificationAttribute extends BaseFrame {
    public NotificationAttribute(FrameData notificationEvent) {
        super(notificationEvent);
    }

    @Override
    public final FrameType getType() {
        return FrameType.NOTIFICATION;
    }

}
