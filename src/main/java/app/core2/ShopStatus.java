package app.core2;

public final class ShopStatus extends com.flurry.sdk.a2_2<Object> {

    public ShopStatus() {
        super("ShopStatus");
    }
}
