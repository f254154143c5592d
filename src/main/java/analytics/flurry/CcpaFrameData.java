/*
 * Data for CCPA frames; it adds nothing, so it serializes to an empty JSON object.
 */
package analytics.flurry;

public final class CcpaFrameData extends BaseFrameData {
}
