/*
 * Holds the six raw address settings and derives validated, normalized forms and the app URLs from
 * them. The constructor runs every input through ZalroNoValidators, which trims input, lowercases
 * codes and schemes and tidies paths. It then composes the base, app, API and WebSocket URLs.
 * equals, hashCode and toString use only the six raw inputs, so two configs given different
 * spellings such as "HTTPS" and "https" are not equal even though they normalize to the same URLs.
 */
package app.zalrono;

import app.util.HashSteps;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

public final class ZalroNoAddressCodeConfig {
    /**
     * Companion holds a ZalroNoValidators instance, but the validators are static methods and are
     * called through the class.
     */
    public static final ZalroNoValidators Companion = new ZalroNoValidators();

    /**
     * Matches the whole string: a lowercase letter followed by up to 63 lowercase letters, digits,
     * underscores or hyphens. Codes are therefore 1 to 64 characters long and contain no dots.
     */
    public static final Regex ADDRESS_CODE_PATTERN = new Regex("[a-z][a-z0-9_-]{0,63}");

    public final String appAddressCode;
    public final String updateAddressCode;
    public final String appScheme;
    public final String updateScheme;
    public final String healthPath;
    public final String webSocketPath;

    public final String normalizedAppAddressCode;
    public final String normalizedUpdateAddressCode;
    public final String normalizedAppScheme;
    public final String normalizedUpdateScheme;
    public final String normalizedHealthPath;
    public final String normalizedWebSocketPath;
    public final String appBaseUrl;

    public final String appUrl;
    public final String apiBaseUrl;
    public final String webSocketUrl;

    public ZalroNoAddressCodeConfig(String appAddressCode, String updateAddressCode, String appScheme, String updateScheme, String healthPath, String webSocketPath) {
        this.appAddressCode = appAddressCode;
        this.updateAddressCode = updateAddressCode;
        this.appScheme = appScheme;
        this.updateScheme = updateScheme;
        this.healthPath = healthPath;
        this.webSocketPath = webSocketPath;

        // Every input is validated before any normalized or derived field is set. An invalid value
        // makes the constructor throw IllegalArgumentException naming its setting, e.g.
        // "ZALRONO_WEBSOCKET_PATH must start with /".
        ZalroNoValidators companion = Companion;
        companion.getClass();
        ZalroNoValidators.validateAddressCode(appAddressCode, "ZALRONO_APP_ADDRESS_CODE");
        ZalroNoValidators.validateAddressCode(updateAddressCode, "ZALRONO_UPDATE_ADDRESS_CODE");
        ZalroNoValidators.validateScheme(appScheme, "ZALRONO_APP_ADDRESS_SCHEME");
        ZalroNoValidators.validateScheme(updateScheme, "ZALRONO_UPDATE_ADDRESS_SCHEME");
        ZalroNoValidators.validatePath(healthPath, "ZALRONO_APP_HEALTH_PATH");
        ZalroNoValidators.validatePath(webSocketPath, "ZALRONO_WEBSOCKET_PATH");
        // Each validator returns the normalized value, so running it again yields the stored form;
        // for example, " Shop_1 " becomes "shop_1".
        this.normalizedAppAddressCode = ZalroNoValidators.validateAddressCode(appAddressCode, "ZALRONO_APP_ADDRESS_CODE");
        this.normalizedUpdateAddressCode = ZalroNoValidators.validateAddressCode(updateAddressCode, "ZALRONO_UPDATE_ADDRESS_CODE");
        this.normalizedAppScheme = ZalroNoValidators.validateScheme(appScheme, "ZALRONO_APP_ADDRESS_SCHEME");
        this.normalizedUpdateScheme = ZalroNoValidators.validateScheme(updateScheme, "ZALRONO_UPDATE_ADDRESS_SCHEME");
        this.normalizedHealthPath = ZalroNoValidators.validatePath(healthPath, "ZALRONO_APP_HEALTH_PATH");
        this.normalizedWebSocketPath = ZalroNoValidators.validatePath(webSocketPath, "ZALRONO_WEBSOCKET_PATH");
        this.appBaseUrl = ZalroNoValidators.buildBaseUrl(this.normalizedAppScheme, this.normalizedAppAddressCode);
        this.appUrl = appBaseUrl + "/";
        this.apiBaseUrl = appBaseUrl + "/api/v1";

        String scheme = (Intrinsics.areEqual(ZalroNoValidators.validateScheme(this.normalizedAppScheme, "scheme"), "https") ? "wss" : "ws");
        this.webSocketUrl = scheme + "://" + this.normalizedAppAddressCode + this.normalizedWebSocketPath;

        ZalroNoValidators.buildBaseUrl(this.normalizedUpdateScheme, this.normalizedUpdateAddressCode);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ZalroNoAddressCodeConfig)) {
            return false;
        }
        ZalroNoAddressCodeConfig that = (ZalroNoAddressCodeConfig) other;
        if (!Intrinsics.areEqual(this.appAddressCode, that.appAddressCode)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.updateAddressCode, that.updateAddressCode)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.appScheme, that.appScheme)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.updateScheme, that.updateScheme)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.healthPath, that.healthPath)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.webSocketPath, that.webSocketPath)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the same six raw fields that equals compares, in declaration order, passing 31
        // to each HashSteps step.
        int appCodeHash = this.appAddressCode.hashCode();
        int withUpdateCode = HashSteps.add(this.updateAddressCode, appCodeHash * 31, 31);
        int withAppScheme = HashSteps.add(this.appScheme, withUpdateCode, 31);
        int withUpdateScheme = HashSteps.add(this.updateScheme, withAppScheme, 31);
        int withHealthPath = HashSteps.add(this.healthPath, withUpdateScheme, 31);
        return this.webSocketPath.hashCode() + withHealthPath;
    }

    @Override
    public final String toString() {
        // Prints only the raw inputs, e.g. "ZalroNoAddressCodeConfig(appAddressCode= Shop_1 ,
        // ...)"; the normalized fields and derived URLs are not shown.
        StringBuilder sb = new StringBuilder("ZalroNoAddressCodeConfig(appAddressCode=");
        sb.append(this.appAddressCode);
        sb.append(", updateAddressCode=");
        sb.append(this.updateAddressCode);
        sb.append(", appScheme=");
        sb.append(this.appScheme);
        sb.append(", updateScheme=");
        sb.append(this.updateScheme);
        sb.append(", healthPath=");
        sb.append(this.healthPath);
        sb.append(", webSocketPath=");
        return sb.append(this.webSocketPath).append(")").toString();
    }
}
