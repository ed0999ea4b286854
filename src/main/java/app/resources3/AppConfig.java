package app.resources3;

/**
 * Build switches of the app, one per meaning. The release build shows ads from the real ad units
 * and uses the full waiting times between ads.
 */
public class AppConfig {
    /** Build without ads: no banners, no keyboard listener that only moves them, no "get pro" rows. */
    public static final boolean adsDisabled = false;

    /** Test ad units, shown without the eligibility checks. */
    public static final boolean testAds = false;

    /** Debug waiting times: one minute between ads instead of hours. */
    public static final boolean debug = false;
}
