/*
 * Carries one CCPA state code; State lists the values 1 (opt in), 2 (opt out) and 3 (report).
 */
package analytics.flurry;

public final class CcpaEvent {
    public final int state;

    public CcpaEvent(int state) {
        this.state = state;
    }

    public static final class State {
        public static final int OPT_IN = 1;
        public static final int OPT_OUT = 2;
        public static final int REPORT = 3;
    }
}
