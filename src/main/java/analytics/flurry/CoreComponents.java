/*
 * Lazily builds one process-wide set of SDK components and wires their dependencies through
 * constructor arguments. Field initializers run in declaration order before the constructor body,
 * so settings, sessionStore and appStateProvider exist before the components that take them. After
 * every field is built, the constructor calls n() on each component in a fixed sequence;
 * locationProvider is first, although settings is declared before it.
 */
package analytics.flurry;

public final class CoreComponents {
    /**
     * Created on the first getInstance call and never reset here.
     */
    protected static CoreComponents instance;
    public com.flurry.sdk.m_2 settings = new com.flurry.sdk.m_2();
    public StatusProvider status = new StatusProvider();
    public CacheProvider cache = new CacheProvider();
    public QueueProvider queue = new QueueProvider();
    public com.flurry.sdk.k_2 sessionStore = new com.flurry.sdk.k_2(settings);
    public com.flurry.sdk.b2_2 appStateProvider = new com.flurry.sdk.b2_2(settings);
    public com.flurry.sdk.f_2 reporter = new com.flurry.sdk.f_2(appStateProvider);
    /**
     * Its constructor registers a callback on appStateProvider, so appStateProvider must be built
     * before this line runs.
     */
    public LocationProvider locationProvider = new LocationProvider(appStateProvider);
    public com.flurry.sdk.b_2 sessionTracker = new com.flurry.sdk.b_2(sessionStore, appStateProvider);
    public TimerProvider timer = new TimerProvider(appStateProvider);
    public com.flurry.sdk.o_2 fileStore = new com.flurry.sdk.o_2(appStateProvider);
    public FeatureStore featureStore = new FeatureStore(appStateProvider);
    public StateTracker stateTracker = new StateTracker();
    public AnalyticsProvider analytics = new AnalyticsProvider(featureStore, sessionStore);
    public SdkConfig sdkConfig = new SdkConfig();
    public CcpaProvider ccpaProvider = new CcpaProvider();

    private CoreComponents() {
        locationProvider.n();
        settings.n();
        status.n();
        cache.n();
        queue.n();
        sessionStore.n();
        appStateProvider.n();
        reporter.n();
        sessionTracker.n();
        timer.n();
        fileStore.n();
        featureStore.n();
        stateTracker.n();
        analytics.n();
        sdkConfig.n();
        ccpaProvider.n();
    }

    /**
     * synchronized so concurrent first calls build only one instance; all the n() calls in the
     * constructor run while the class lock is held.
     */
    public static synchronized CoreComponents getInstance() {
        if (null == instance) {
            instance = new CoreComponents();
        }
        return instance;
    }
}
