/*
 * Turns an opt-out flag into a CcpaEvent and passes it to the inherited m method.
 */
package analytics.flurry;

public final class CcpaProvider extends com.flurry.sdk.a2_2<CcpaEvent> {

    public CcpaProvider() {
        super("CcpaProvider");
    }

    /**
     * true maps to OPT_OUT and false to OPT_IN; REPORT is never produced here.
     */
    public final void setOptOut(boolean optOut) {
        m(new CcpaEvent(optOut ? CcpaEvent.State.OPT_OUT : CcpaEvent.State.OPT_IN));
    }
}
