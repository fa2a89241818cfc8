/*
 * Abstract base for SDK ad objects that holds shared public state: the owning activity name, the
 * ad view, config metadata, a readiness flag, and a format type that starts as UNKNOWN. Nested
 * constants and enums name timing slots, ad networks and mediators.
 */
package in.co.cc.nsdk.ad;

import android.view.View;

import in.co.cc.nsdk.model.appconfig.AdMeta;

import java.util.UUID;

public abstract class NordedexAd {

    public String activityName = null;

    public View adView = null;

    public AdMeta adMeta;

    public boolean adReady = false;

    public Type type;

    public static class AdTiming {
        public static final int START = 0;
        public static final int MIDDLE = 1;
        public static final int END = 2;
        public static final int INCENT_VIDEO = 3;
    }

    public enum Type {
        BANNER,
        INTERSTITIAL,
        UNKNOWN
    }

    public enum Incentive {
        sequential,
        pokkt,
        unityads,
        zaprads,
        ironsrc,
        admob,
        mobvista,
        dfp,
        dfp_ads,
        dfp_cp,
        dfp_html,
        appnext,
        fyber,
        ampiri,
        zedo,
        garleno
    }

    public enum AdMediator {
        VSERVE,
        ADMOB,
        OTHER,
        UNKNOWN
    }

    /**
     * This is static and not final, so every subclass reads and can change the same value.
     */
    protected static int RETRY_TIMEOUT = 10;

    private final String internalId;

    public NordedexAd() {
        this.type = Type.UNKNOWN;
        // A random UUID string gives each instance its own id, fixed for its lifetime.
        internalId = UUID.randomUUID().toString();
    }
}
