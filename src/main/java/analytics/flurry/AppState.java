/*
 * Lists the app lifecycle states, each with an int code; BACKGROUND's code, 1 << 1, is 2.
 */
package analytics.flurry;

public enum AppState {
    UNKNOWN(-1),
    FOREGROUND(0),
    BACKGROUND(1 << 1);

    public int value;

    AppState(int value) {
        this.value = value;
    }
}
