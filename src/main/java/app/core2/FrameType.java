package app.core2;

public enum FrameType {
    LOCATION,
    NOTIFICATION,
    ORIGIN_ATTRIBUTE,
    TIMEZONE,
    CCPA,
    CONSENT
}
