package app.splash;

import com.zalrono.sdk.ZalronoUserProxyMode;

/**
 * Maps each proxy-mode ordinal to a switch case number.
 */
public abstract class ProxyModeSwitchMap {
    public static final int[] USER_PROXY_MODE_CASES;

    static {
        // Sized by the runtime enum. USER_ONLY maps to 1, and every other mode stays 0, which is
        // the default case.
        int[] modes = new int[ZalronoUserProxyMode.values().length];
        try {
            modes[ZalronoUserProxyMode.USER_ONLY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            // The constant may be missing from the runtime enum; leave its slot unmapped.
        }
        USER_PROXY_MODE_CASES = modes;
    }
}
