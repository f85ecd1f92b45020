package stubs.webview;

import androidx.webkit.ProxyConfig;
import androidx.webkit.ProxyController;
import androidx.webkit.WebViewFeature;

import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for a device WebView's proxy override (androidx.webkit's PROXY_OVERRIDE), which
 * Robolectric's WebView lacks: Robolectric shadows that report the feature and accept each override
 * or clear at once, answering on the caller's executor. Robolectric's WebView loads nothing, so
 * there is no traffic to send through the proxy. Given to a run by @Config(shadows = {...}).
 */
public final class WebViewProxyOverride {
    private WebViewProxyOverride() {
    }

    @Implements(WebViewFeature.class)
    public static final class ShadowWebViewFeature {
        @Implementation
        public static boolean isFeatureSupported(String feature) {
            return WebViewFeature.PROXY_OVERRIDE.equals(feature);
        }
    }

    @Implements(ProxyController.class)
    public static final class ShadowProxyController {
        @Implementation
        public static ProxyController getInstance() {
            return new ProxyController() {
                @Override
                public void setProxyOverride(ProxyConfig config, Executor executor, Runnable listener) {
                    executor.execute(listener);
                }

                @Override
                public void clearProxyOverride(Executor executor, Runnable listener) {
                    executor.execute(listener);
                }
            };
        }
    }
}
