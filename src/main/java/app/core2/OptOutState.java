package app.core2;

public final class OptOutState {
    private static volatile boolean optedOut;

    public static void setOptedOut(boolean value) {
        optedOut = value;
    }
}
