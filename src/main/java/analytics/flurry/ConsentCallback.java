/*
 * Reacts to CcpaEvents: a REPORT state sends a new CcpaFrame, while OPT_OUT and OPT_IN set the
 * shared opted-out flag.
 */
package analytics.flurry;

public final class ConsentCallback implements Callback<CcpaEvent> {

    @Override
    public final void onResult(CcpaEvent ccpaEvent) {
        // Any other state value matches no branch and is ignored.
        int state = ccpaEvent.state;
        if (state == CcpaEvent.State.REPORT) {
            com.flurry.sdk.g0_2.a().b(new CcpaFrame(new CcpaFrameData()));
        } else if (state == CcpaEvent.State.OPT_OUT) {
            OptOutState.setOptedOut(true);
        } else if (state == CcpaEvent.State.OPT_IN) {
            OptOutState.setOptedOut(false);
        }
    }
}
