/*
 * Kinds of frames; CcpaFrame reports CCPA and ConsentFrame reports CONSENT.
 */
package analytics.flurry;

public enum FrameType {
    LOCATION,
    NOTIFICATION,
    ORIGIN_ATTRIBUTE,
    TIMEZONE,
    CCPA,
    CONSENT
}
