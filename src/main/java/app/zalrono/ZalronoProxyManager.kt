/*
 * Starts, reuses, restarts and stops a local loopback proxy through ZalronoSdk, and layers a saved
 * user subscription overlay on top of it. startProxy reuses a healthy active proxy; otherwise it
 * stops that proxy and starts a managed SDK proxy when bootstrap material is present, or, in debug
 * builds only, a proxy built from a fetched entry-sync body and locally stored credentials. After
 * a successful start, the overlay refresh loop and, in debug builds, a diagnostics loop are
 * attached, and stopProxy cancels both. activeProxy, refreshLease and diagnosticsJob are shared by
 * these paths, and failures are returned as ProxyStartResult values rather than thrown.
 */
package app.zalrono

import android.content.Context
import android.util.Log
import com.funpoker.app.BuildConfig
import com.zalrono.sdk.ZalronoAddressCodeProbe
import com.zalrono.sdk.ZalronoAndroidUserSubscriptionProxyStore
import com.zalrono.sdk.ZalronoReadinessChannel
import com.zalrono.sdk.ZalronoReadinessConfig
import com.zalrono.sdk.ZalronoReadinessState
import com.zalrono.sdk.ZalronoRecoveryReason
import com.zalrono.sdk.ZalronoRuntimeProvisioningConfig
import com.zalrono.sdk.ZalronoSdk
import com.zalrono.sdk.ZalronoSdkLocalProxyConfig
import com.zalrono.sdk.ZalronoSdkProxy
import com.zalrono.sdk.ZalronoSdkReadinessDiagnostic
import com.zalrono.sdk.ZalronoSdkStartupDiagnostic
import com.zalrono.sdk.ZalronoSdkStartupException
import com.zalrono.sdk.ZalronoUserProxyFallback
import com.zalrono.sdk.ZalronoUserProxyMode
import com.zalrono.sdk.ZalronoUserProxyRefreshLease
import com.zalrono.sdk.ZalronoUserProxyStatus
import com.zalrono.sdk.ZalronoUserSubscriptionProxyConfig
import com.zalrono.sdk.ZalronoUserSubscriptionRefreshResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URI
import java.util.UUID
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 * Outcome of one start attempt. Every failing return in the manager fills error. The managed
 * not-ready case also carries listenAddr, because that proxy stays assigned to activeProxy.
 */
data class ProxyStartResult(
    val started: Boolean,
    val listenAddr: String? = null,
    val source: String? = null,
    val error: String? = null,
    val addressConfig: ZalroNoAddressCodeConfig? = null,
    val diagnostic: ZalronoSdkStartupDiagnostic? = null,
    val readinessDiagnostic: ZalronoSdkReadinessDiagnostic? = null,
) {
    val success: Boolean get() = started
    val config: ZalroNoAddressCodeConfig? get() = addressConfig
    val proxyBaseUrl: String? get() = listenAddr?.let { "http://$it" }
    /**
     * Despite its name, this returns the full base URL with the scheme, not the raw listenAddr.
     */
    fun listenAddress(): String? = proxyBaseUrl
}

class ZalronoProxyManager(internal val context: Context) {
    /**
     * Used only for the entry-sync fetch.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS).readTimeout(12, TimeUnit.SECONDS).writeTimeout(5, TimeUnit.SECONDS)
        .build()
    /**
     * Short timeouts suit local diagnostics polling; this client is handed to diagnosticsFetcher.
     */
    private val probeClient = OkHttpClient.Builder()
        .connectTimeout(1, TimeUnit.SECONDS).readTimeout(2, TimeUnit.SECONDS).writeTimeout(1, TimeUnit.SECONDS)
        .build()
    /**
     * SupervisorJob keeps one failed child (prewarm, diagnostics or refresh loop) from cancelling
     * the others, and Dispatchers.IO suits their blocking work.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Not acquired anywhere in this class; it is internal so that the job functions given this
     * manager can reach it.
     */
    internal val startLock = Mutex()
    /**
     * Volatile so that background jobs reading activeProxy see the latest assignment.
     */
    @Volatile
    internal var activeProxy: ZalronoSdkProxy? = null
    private var diagnosticsJob: Job? = null
    /**
     * At most one refresh loop is kept: every place that assigns this cancels the previous lease
     * first.
     */
    private var refreshLease: ZalronoUserProxyRefreshLease? = null

    suspend fun startProxy(restart: Boolean = false, readinessTimeoutMs: Long? = null): ProxyStartResult {
        // When ZalroNo is disabled at build time, nothing is started and no existing proxy is
        // touched.
        if (!BuildConfig.ZALRONO_ENABLED) return ProxyStartResult(started = false, error = "ZalroNo disabled")
        val addressConfig = try {
            ZalroNoAddressCodeConfig("app_service", "update_service", "http", "http", "/api/v1/ready", "/ws")
        } catch (e: Exception) {
            return ProxyStartResult(started = false, error = "ZalroNo address-code config invalid: ${e.message}")
        }
        // A forced restart always stops the current proxy. Otherwise a reachable loopback socket
        // is enough to reuse the proxy with source "existing", and no readiness check is made. An
        // unreachable proxy is stopped and replaced.
        activeProxy?.let { current ->
            if (restart) Log.w("ZalroNoProxyManager", "ZalroNo forced proxy restart: ${current.listenAddr}")
            else if (isLoopbackHealthy(current)) {
                refreshUserOverlay(current)
                return ProxyStartResult(started = true, listenAddr = current.listenAddr, source = "existing", addressConfig = addressConfig)
            } else Log.w("ZalroNoProxyManager", "ZalroNo existing proxy loopback unhealthy; restarting ${current.listenAddr}")
            // Clears activeProxy and the attached loops before any new start. A later failure,
            // such as missing config, therefore leaves no proxy running.
            stopProxy(current)
        }
        // Collects the names of blank build fields. Blank tenant and app ids, for example, give
        // the error "ZalroNo config missing: tenant_id,app_id".
        val missing = buildList {
            if (BuildConfig.ZALRONO_TENANT_ID.isBlank()) add("tenant_id")
            if (BuildConfig.ZALRONO_APP_ID.isBlank()) add("app_id")
            if (BuildConfig.ZALRONO_ENTRY_SYNC_URL.isBlank()) add("entry_sync_url")
        }
        if (missing.isNotEmpty()) {
            return ProxyStartResult(started = false, error = "ZalroNo config missing: ${missing.joinToString(",")}")
        }
        // Non-blank bootstrap material selects the managed path, which is the only path that uses
        // readinessTimeoutMs.
        if (ZalronoBootstrapDefaults.bootstrapConfig.bootstrapMaterial.isNotBlank()) {
            return startManagedProxy(addressConfig, readinessTimeoutMs)
        }
        // Release builds stop here; the entry-sync path below is for debug builds only.
        if (!BuildConfig.DEBUG) {
            return ProxyStartResult(started = false, error = "ZalroNo managed bootstrap config missing; rebuild with zalronoBootstrapMaterial")
        }
        var lastError = "no entry-sync endpoint configured"
        // Each failure is caught and logged, and its message becomes the returned error.
        for ((source, entrySyncUrl) in listOf("dev-entry-sync" to BuildConfig.ZALRONO_ENTRY_SYNC_URL)) {
            try {
                val bodyJson = fetchEntrySyncBody(entrySyncUrl)
                val credentials = loadRuntimeCredentials()
                // Port 0 lets the system pick a free port, so the real address is read back from
                // proxy.listenAddr.
                val proxy = ZalronoSdk.startFromEntrySync(
                    entrySyncBodyJson = bodyJson,
                    expectedTenantId = BuildConfig.ZALRONO_TENANT_ID,
                    expectedAppId = BuildConfig.ZALRONO_APP_ID,
                    syncKey = credentials.syncKey,
                    verificationKey = credentials.verificationMaterial,
                    listenHost = "127.0.0.1",
                    listenPort = 0,
                )
                // Assigned before the overlay and diagnostics are attached, so the proxy is
                // already visible to other callers at that point.
                activeProxy = proxy
                Log.i("ZalroNoProxyManager", "ZalroNo proxy started from $source at ${proxy.listenAddr}")
                refreshUserOverlay(proxy)
                startDiagnosticsLoop(proxy)
                return ProxyStartResult(true, listenAddr = proxy.listenAddr, source = source, addressConfig = addressConfig)
            } catch (e: Exception) {
                lastError = "$source failed: ${e.message}"
                Log.w("ZalroNoProxyManager", lastError)
            }
        }
        return ProxyStartResult(started = false, error = lastError)
    }

    /**
     * Runs the update-service readiness job on IO with the STARTUP reason and returns its Boolean
     * result.
     */
    suspend fun runStartupRecovery(): Boolean = withContext(Dispatchers.IO) {
        ensureUpdateServiceReadyJob(this@ZalronoProxyManager, ZalronoRecoveryReason.STARTUP)
    }

    suspend fun restartProxy(
        restart: Boolean = false,
        reason: ZalronoRecoveryReason = ZalronoRecoveryReason.STARTUP,
        channel: ZalronoReadinessChannel = ZalronoReadinessChannel.BUSINESS,
        queryParams: Map<String, String> = emptyMap(),
        timeoutMs: Long? = null,
        networkEventId: Long? = null,
    ): ProxyStartResult = withContext(Dispatchers.IO) {
        // Adding network_event_id turns the parameters into a Map<String, Any?>.
        // buildReadinessConfig reads that key back out as a Long and keeps it out of the WebSocket
        // headers.
        readinessCheckJob(this@ZalronoProxyManager, restart, timeoutMs, channel, reason, queryParams + ("network_event_id" to networkEventId))
    }

    /**
     * Cancels the lease first so that the refresh loop cannot re-apply the overlay. When the proxy
     * answers on loopback, the overlay is disabled against that proxy; otherwise only the
     * context-level setting is disabled.
     */
    fun disableUserOverlay(): ZalronoUserProxyStatus {
        refreshLease?.cancel()
        refreshLease = null
        val active = activeProxy
        return if (active != null && isLoopbackHealthy(active)) {
            runCatching { ZalronoSdk.disableUserSubscriptionProxy(context, active) }.getOrElse { e ->
                Log.w("ZalroNoProxyManager", "ZalroNo user subscription overlay disable failed: ${e.message}")
                // Context-only fallback after a failed proxy-level disable. It is not wrapped, so
                // its own exception reaches the caller.
                ZalronoSdk.disableUserSubscriptionProxy(context)
            }
        } else ZalronoSdk.disableUserSubscriptionProxy(context)
    }

    /**
     * Fire and forget: nothing is returned, and the job runs in the manager scope.
     */
    fun prewarmInBackground(channel: ZalronoReadinessChannel) {
        scope.launch { webSocketPrewarmJob(this@ZalronoProxyManager, channel) }
    }

    fun prewarmUpdateServiceInBackground() {
        scope.launch { updateServicePrewarmJob(this@ZalronoProxyManager) }
    }

    /**
     * True only when a stored config exists, parses, and has a mode other than DISABLED.
     */
    fun hasUserProxyConfig(): Boolean = loadUserSubscriptionConfig() != null

    /** Fetches and reads a subscription (the given URL, else the saved one) without saving or applying it. */
    fun probe(url: String?, mode: ZalronoUserProxyMode): ZalronoUserProxyStatus = runBlocking {
        // An explicit URL wins, with every other field at its default. Otherwise the saved config
        // is used, and otherwise a default config. runBlocking holds the calling thread until the
        // refresh ends.
        val config = url?.let { ZalronoUserSubscriptionProxyConfig(subscriptionUrl = it) } ?: loadUserSubscriptionConfig() ?: ZalronoUserSubscriptionProxyConfig()
        // persist = false and the overridden mode keep the probe from changing what is stored.
        runCatching { ZalronoSdk.refreshUserSubscriptionProxyAsync(context, config = config.copy(mode = mode, persist = false)) }.getOrElse {
            // Any failure is reported as a subscription_unavailable status with a retryable
            // fetch-stage diagnostic instead of being thrown.
            ZalronoUserProxyStatus(true, mode, "zalrono_entries", "subscription_unavailable", null, null, 0, 0, 0, 0, 0, null, null, null,
                ZalronoSdkStartupDiagnostic("fetch", "subscription_unavailable", true, "network_unavailable", it.message ?: it.javaClass.name))
        }
    }

    /** Saves and applies the subscription (a blank URL keeps the saved one), or turns it off. */
    internal fun saveUserProxySubscription(url: String?, mode: ZalronoUserProxyMode, enabled: Boolean) = runBlocking {
        // USER_ONLY gets FAIL_CLOSED; every other mode falls back to ZALRONO_ENTRIES.
        val fallback = if (mode == ZalronoUserProxyMode.USER_ONLY) ZalronoUserProxyFallback.FAIL_CLOSED else ZalronoUserProxyFallback.ZALRONO_ENTRIES
        // Only a null url falls back to the saved URL, or to an empty string when nothing is
        // saved. An empty string passed in is used as given.
        val subscriptionUrl = url ?: loadUserSubscriptionConfig()?.subscriptionUrl.orEmpty()
        // When enabled is false, url and mode take no part in the status, which comes from
        // disableUserOverlay.
        val status = if (enabled) refreshUserProxyJob(subscriptionUrl, mode, fallback, this@ZalronoProxyManager) else disableUserOverlay()
        // The returned config takes its mode from the resulting status, which may differ from the
        // requested mode.
        ZalronoUserSubscriptionRefreshResult(status, ZalronoUserSubscriptionProxyConfig(subscriptionUrl, mode = status.mode, fallback = fallback))
    }

    private suspend fun startManagedProxy(addressConfig: ZalroNoAddressCodeConfig, timeoutMs: Long?): ProxyStartResult {
        try {
            // Starts the proxy and waits for readiness in one call. The saved subscription config
            // goes in with the proxy settings, so the overlay is present from the start.
            val startupResult = ZalronoSdk.startManagedLocalProxyAndAwaitReady(
                context = context,
                provisioning = buildRuntimeConfig(addressConfig),
                proxyConfig = ZalronoSdkLocalProxyConfig(
                    listenHost = "127.0.0.1",
                    listenPort = 0,
                    userSubscriptionProxyConfig = loadUserSubscriptionConfig(),
                ),
                readinessConfig = buildReadinessConfig(addressConfig, ZalronoReadinessChannel.BUSINESS, emptyMap(), timeoutMs)
            )
            val proxy = startupResult.proxy
            // Assigned even when readiness fails. A later startProxy then finds this proxy and
            // reuses it if its loopback port answers.
            activeProxy = proxy
            logReadinessSummary("managed_startup", startupResult.diagnostic)
            // A proxy that is not READY is reported as not started with a route_unavailable
            // diagnostic; no overlay refresh or diagnostics loop is attached.
            if (startupResult.state != ZalronoReadinessState.READY) {
                val message = readinessUnavailableMessage(startupResult.state, startupResult.diagnostic.unavailableAddressCodes)
                Log.w("ZalroNoProxyManager", message)
                return ProxyStartResult(
                    started = false,
                    listenAddr = proxy.listenAddr,
                    error = message,
                    addressConfig = addressConfig,
                    diagnostic = routeUnavailableDiagnostic(message),
                    readinessDiagnostic = startupResult.diagnostic,
                )
            }
            Log.i("ZalroNoProxyManager", "ZalroNo managed proxy ready at ${proxy.listenAddr}")
            refreshUserOverlay(proxy)
            startDiagnosticsLoop(proxy)
            return ProxyStartResult(
                true,
                listenAddr = proxy.listenAddr,
                source = "managed",
                addressConfig = addressConfig,
                readinessDiagnostic = startupResult.diagnostic,
            )
        } catch (error: ZalronoSdkStartupException) {
            // Caught before the generic handler so that the SDK's structured diagnostic, when
            // present, is spelled out in the message and passed through.
            val diagnostic = error.diagnostic
            val message = if (diagnostic == null) "ZalroNo managed startup failed"
            else "ZalroNo managed startup failed: stage=${diagnostic.stage} code=${diagnostic.code} retryable=${diagnostic.retryable} category=${diagnostic.userVisibleCategory} message=${diagnostic.developerMessage}"
            Log.w("ZalroNoProxyManager", message)
            return ProxyStartResult(false, error = message, addressConfig = addressConfig, diagnostic = error.diagnostic)
        } catch (e: Exception) {
            // Falls back to the class name when the exception has no message.
            val message = "ZalroNo managed startup failed: ${e.message ?: e.javaClass.name}"
            Log.w("ZalroNoProxyManager", message)
            return ProxyStartResult(false, error = message, addressConfig = addressConfig)
        }
    }

    private fun buildRuntimeConfig(addressConfig: ZalroNoAddressCodeConfig): ZalronoRuntimeProvisioningConfig {
        // No runtime-credentials URL is configured, so it is derived from the entry-sync origin.
        val runtimeCredentialsUrl = "".ifBlank {
            // Keeps the scheme, host and port of the entry-sync URL, replaces the path, and drops
            // any query or fragment. An absent port is -1, which the URI constructor leaves out.
            val entrySyncUri = URI(BuildConfig.ZALRONO_ENTRY_SYNC_URL)
            URI(entrySyncUri.scheme, null, entrySyncUri.host, entrySyncUri.port, "/api/sdk/mobile/runtime-credentials", null, null).toString()
        }
        // The install id is generated once and then reused from preferences; apply() writes it
        // asynchronously.
        val prefs = context.getSharedPreferences("device_prefs", Context.MODE_PRIVATE)
        val deviceId = prefs.getString("device_id", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("device_id", it).apply()
        }
        // distinct() collapses the list to one entry when the app and update codes normalize to
        // the same value. sdkVersion is null if version() throws.
        return ZalronoRuntimeProvisioningConfig(
            bootstrap = ZalronoBootstrapDefaults.bootstrapConfig,
            entrySyncUrl = BuildConfig.ZALRONO_ENTRY_SYNC_URL,
            provisioningEndpoint = runtimeCredentialsUrl,
            channel = "production",
            installId = deviceId,
            requiredAddressCodes = listOf(addressConfig.normalizedAppAddressCode, addressConfig.normalizedUpdateAddressCode).distinct(),
            packageName = context.packageName,
            appVersion = BuildConfig.VERSION_NAME,
            versionCode = 106L,
            sdkVersion = runCatching { ZalronoSdk.version() }.getOrNull(),
        )
    }

    /**
     * With the WEBSOCKET channel, extras {"token" to "x", "network_event_id" to 7L} give headers
     * {"token": "x"} and networkEventId 7. BUSINESS sends no headers. A missing or non-Long id
     * becomes null through the safe cast.
     */
    internal fun buildReadinessConfig(config: ZalroNoAddressCodeConfig, readinessChannel: ZalronoReadinessChannel, sdkExtras: Map<String, Any?>, readinessTimeoutMs: Long?): ZalronoReadinessConfig {
        val addressConfig = config
        val channel = readinessChannel
        // BUSINESS probes the app address code on its default path. WEBSOCKET probes the
        // normalized WebSocket path with ?health_probe=true appended.
        val probes = when (channel) {
            ZalronoReadinessChannel.BUSINESS -> listOf(ZalronoAddressCodeProbe(addressConfig.normalizedAppAddressCode))
            ZalronoReadinessChannel.WEBSOCKET -> listOf(
                ZalronoAddressCodeProbe(addressConfig.normalizedAppAddressCode, "${addressConfig.normalizedWebSocketPath}?health_probe=true")
            )
        }
        // 12 s is the default timeout, replaced by readinessTimeoutMs when it is non-null; up to
        // four candidates per probe. The network event id rides in sdkExtras.
        return ZalronoReadinessConfig(
            probes = probes,
            totalTimeoutMs = readinessTimeoutMs ?: 12_000L,
            maxCandidatesPerProbe = 4,
            channel = channel,
            webSocketHeaders = if (channel == ZalronoReadinessChannel.WEBSOCKET) sdkExtras.filterKeys { it != "network_event_id" }.mapValues { "${it.value}" } else emptyMap(),
            networkEventId = sdkExtras["network_event_id"] as? Long,
        )
    }

    /**
     * Shared retryable readiness-stage diagnostic for outcomes where a proxy exists but its route
     * is not ready.
     */
    internal fun routeUnavailableDiagnostic(message: String): ZalronoSdkStartupDiagnostic =
        ZalronoSdkStartupDiagnostic(
            stage = "readiness",
            code = "route_unavailable",
            retryable = true,
            userVisibleCategory = "service_unavailable",
            developerMessage = message,
        )

    /**
     * Nothing stored, unparsable JSON, and a DISABLED mode all yield null, and callers treat the
     * three the same way.
     */
    private fun loadUserSubscriptionConfig(): ZalronoUserSubscriptionProxyConfig? {
        val json = ZalronoAndroidUserSubscriptionProxyStore(context).load() ?: return null
        return runCatching {
            ZalronoUserSubscriptionProxyConfig.fromJson(json)
        }.getOrNull()?.takeIf { it.mode != ZalronoUserProxyMode.DISABLED }
    }

    /**
     * With no usable config, this only cancels any running lease. Otherwise it applies the config
     * now and then starts a fresh refresh loop.
     */
    internal fun refreshUserOverlay(proxy: ZalronoSdkProxy) {
        val config = loadUserSubscriptionConfig()
        if (config == null) {
            refreshLease?.cancel()
            refreshLease = null
            return
        }
        // Only the exception class is logged. A failure here does not stop the refresh loop from
        // starting.
        runCatching { ZalronoSdk.updateUserSubscriptionProxy(proxy, config) }
            .onFailure { Log.w("ZalroNoProxyManager", "ZalroNo user proxy overlay unavailable: ${it.javaClass.simpleName}") }
        refreshLease?.cancel()
        refreshLease = ZalronoSdk.startUserSubscriptionProxyRefreshLoop(context, proxy, config, scope)
    }

    private fun fetchEntrySyncBody(url: String): String {
        // Surrounding whitespace is trimmed, and a malformed URL is rethrown as
        // IllegalArgumentException.
        val uri = try {
            URI(url.trim())
        } catch (e: Exception) {
            throw IllegalArgumentException("invalid entry-sync URL", e)
        }
        val host = uri.host?.lowercase().orEmpty()
        val scheme = uri.scheme?.lowercase()
        // Only https with a non-blank host passes; the comparison uses lowercased forms.
        if (scheme != "https" || host.isBlank()) {
            throw IllegalArgumentException("entry-sync URL must be https with a host")
        }
        if (!uri.userInfo.isNullOrBlank() || uri.query != null || uri.fragment != null) {
            throw IllegalArgumentException("entry-sync URL must not contain userinfo, query, or fragment")
        }
        // Loopback, .local, dotless, IPv6 and dotted-quad hosts are rejected.
        val numericLabels = host.split(".").mapNotNull { it.toIntOrNull() }
        if (host == "localhost" || host == "127.0.0.1" || host.endsWith(".local") ||
            !host.contains(".") || host.contains(":") || numericLabels.size == 4
        ) {
            throw IllegalArgumentException("entry-sync URL must use a public DNS hostname")
        }
        // execute() blocks, so the fetch runs on whatever thread calls startProxy.
        val request = Request.Builder().url(uri.toString()).method("GET", null).build()
        // use closes the response on every path, including the error() throws.
        httpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) error("entry-sync HTTP ${response.code}")
            val body = response.body?.string()
            if (body.isNullOrBlank()) error("entry-sync returned empty body")
            // Unwraps a {"data": {...}} envelope when present.
            return runCatching { JSONObject(body).optJSONObject("data")?.toString() ?: body }.getOrDefault(body)
        }
    }

    private fun loadRuntimeCredentials(): ZalroNoCredentials {
        // Both candidate files live in app-private storage; the first path is under the no-backup
        // directory.
        val noBackupFile = File(context.noBackupFilesDir, "zalrono-sdk-runtime.json")
        val privateFile = File(File(context.filesDir, "zalrono"), "zalrono-sdk-runtime.json")
        // The no-backup copy takes precedence over files/zalrono when both exist.
        val runtimeFile = listOf(noBackupFile, privateFile).firstOrNull { it.isFile }
        val runtimeJson = if (runtimeFile != null) {
            // Read or parse failures here are not caught and reach startProxy's catch.
            JSONObject(runtimeFile.readText())
        } else {
            // The bundled asset is consulted only in debug builds, and any error opening or
            // parsing it is treated as absent.
            val assetJson = if (BuildConfig.DEBUG) {
                try {
                    context.assets.open("zalrono-sdk-runtime.json").use { stream ->
                        JSONObject(stream.bufferedReader().readText())
                    }
                } catch (e: Exception) {
                    null
                }
            } else null
            assetJson ?: error("ZalroNo runtime credentials missing; provision zalrono-sdk-runtime.json into app-private storage")
        }
        // optString returns "" for a missing key, so a missing key and a blank value both fail the
        // check below, which throws IllegalStateException.
        val syncKey = runtimeJson.optString("sync_key").trim()
        val verificationKey = runtimeJson.optString("verification_key").trim()
        check(syncKey.isNotBlank() && verificationKey.isNotBlank()) { "ZalroNo runtime credentials must include sync_key and verification_key" }
        return ZalroNoCredentials(syncKey, verificationKey)
    }

    /**
     * Debug builds only. It replaces any earlier diagnostics job, so at most one polls at a time.
     */
    private fun startDiagnosticsLoop(proxy: ZalronoSdkProxy) {
        if (!BuildConfig.DEBUG) return
        Log.i("ZalroNoProxyManager", "ZalroNo diagnostics URL: ${proxy.diagnosticsUrl}")
        diagnosticsJob?.cancel()
        diagnosticsJob = scope.launch { diagnosticsFetcher(proxy, probeClient) }
    }

    internal fun logReadinessSummary(
        prefix: String,
        diagnostic: ZalronoSdkReadinessDiagnostic,
    ) {
        // Null errorCode and manifestGeneration print as empty values, which keeps the key=value
        // layout fixed.
        val message = buildString {
            append("ZalroNo readiness summary prefix=")
            append(prefix)
            append(" reason=")
            append(diagnostic.recoveryReason.name.lowercase())
            append(" ready=")
            append(diagnostic.channelReady)
            append(" entrySwitched=")
            append(diagnostic.entrySwitched)
            append(" errorCode=")
            append(diagnostic.errorCode.orEmpty())
            append(" routeGeneration=")
            append(diagnostic.routeGeneration)
            append(" networkEpoch=")
            append(diagnostic.networkEpoch)
            append(" manifestGeneration=")
            append(diagnostic.manifestGeneration.orEmpty())
            append(" manifestCandidates=")
            append(diagnostic.manifestCandidateCount)
            append(" businessAttempts=")
            append(diagnostic.businessAttemptedCount)
            append(" connectionCandidates=")
            append(diagnostic.connectionCandidateCount)
        }
        // The log level follows readiness: info when the channel is ready, warning otherwise.
        if (diagnostic.channelReady) {
            Log.i("ZalroNoProxyManager", message)
        } else {
            Log.w("ZalroNoProxyManager", message)
        }
    }

    internal fun readinessUnavailableMessage(
        state: ZalronoReadinessState,
        unavailableAddressCodes: List<String>,
    ): String {
        // Codes [a, b] give "unavailable=a,b"; an empty list leaves the value blank.
        return "ZalroNo SDK readiness unavailable: state=${state.name} unavailable=${unavailableAddressCodes.joinToString(",")}"
    }

    /**
     * Health means only that a TCP connect to the loopback address succeeds within 500 ms; the
     * socket is closed at once. An address that does not parse, or is not loopback, counts as
     * unhealthy. The call blocks the calling thread.
     */
    internal fun isLoopbackHealthy(proxy: ZalronoSdkProxy): Boolean =
        parseEndpoint(proxy.listenAddr)?.let { (host, port) ->
            try {
                Socket().use { socket ->
                    socket.connect(InetSocketAddress(host, port), 500)
                }
                true
            } catch (e: Exception) {
                false
            }
        } ?: false

    private fun stopProxy(proxy: ZalronoSdkProxy) {
        // activeProxy is cleared only when it is this same instance, but the diagnostics job and
        // lease are cancelled in every case.
        if (activeProxy === proxy) activeProxy = null
        diagnosticsJob?.cancel()
        diagnosticsJob = null
        refreshLease?.cancel()
        refreshLease = null
        // A failing SDK stop is logged and not rethrown, so callers go on to start a new proxy.
        runCatching { ZalronoSdk.stop(proxy) }.onFailure { Log.w("ZalroNoProxyManager", "ZalroNo proxy stop failed: ${it.message}") }
    }

    private companion object {
        data class LoopbackEndpoint(
            val host: String,
            val port: Int,
        )

        fun parseEndpoint(listenAddr: String): LoopbackEndpoint? {
            val uri = runCatching { URI("http://${listenAddr.trim()}") }.getOrNull() ?: return null
            val host = uri.host?.lowercase().orEmpty()
            val port = uri.port
            if (host !in listOf("127.0.0.1", "localhost") || port !in 1..65535) return null
            return LoopbackEndpoint(host, port)
        }
    }
}
