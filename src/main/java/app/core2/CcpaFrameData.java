package app.core2;

public final class CcpaFrameData extends BaseFrameData {
}
