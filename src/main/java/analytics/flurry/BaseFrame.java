/*
 * Base for typed frames: it holds the frame's data, and every concrete subclass reports its
 * FrameType.
 */
package analytics.flurry;

public abstract class BaseFrame {
    public final FrameData data;

    public BaseFrame(FrameData data) {
        this.data = data;
    }

    public abstract FrameType getType();
}
