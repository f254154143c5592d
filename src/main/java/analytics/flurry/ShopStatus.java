package analytics.flurry;

public final class ShopStatus extends com.flurry.sdk.a2_2<Object> {

    public ShopStatus() {
        super("ShopStatus");
    }
}
