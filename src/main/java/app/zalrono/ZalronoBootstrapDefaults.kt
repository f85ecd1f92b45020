package app.zalrono

import com.funpoker.app.BuildConfig
import com.zalrono.sdk.ZalronoSdkBootstrapConfig

/** The SDK's bootstrap config from the build's settings; blank material means no managed start. */
internal object ZalronoBootstrapDefaults {
    val bootstrapConfig = ZalronoSdkBootstrapConfig(
        tenantId = BuildConfig.ZALRONO_TENANT_ID,
        appId = BuildConfig.ZALRONO_APP_ID,
        bootstrapMaterial = BuildConfig.ZALRONO_BOOTSTRAP_MATERIAL,
        bootstrapMaterialVersion = 1,
        recordLocator = "",
        recordLocatorVersion = 0,
        mainIndexUrls = emptyList(),
        discoveryKeyring = emptyList(),
    )
}
