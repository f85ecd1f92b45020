/*
 * Turns provisioning settings into a running local proxy and then drives it through readiness
 * checks, subscription overlays and shutdown. Startup follows one path: stored credentials are
 * reused or new ones are fetched over HTTP, a native managed session is opened, the required
 * address codes are checked, and a native proxy is started on that session. Every native call that
 * returns text goes through readNative, which grows its buffer as needed; failures are reported
 * through lastError. Later calls work on the handles held in the returned ZalronoSdkProxy, so a
 * proxy must be started before ensureReady, the overlay calls or stop are used. The JvmName
 * annotation sets the JVM class name that Java callers see for this file's top-level functions.
 */
@file:JvmName("ZalronoSdkHelpers")

package com.zalrono.sdk

import android.content.Context
import com.sun.jna.Library
import com.sun.jna.NativeLong
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

// ZalronoSdkKt.java's helpers, as top-level and JSONObject extension functions.
internal fun normalizeLoopbackPath(path: String): String = ZalronoSdkKt.normalizeLoopbackPath(path)
/**
 * This overload turns a JSONArray into a list. Inside ZalronoSdk, a call with a JSONArray?
 * argument cannot match the object's own jsonStringArray(List<String>), which builds JSON text, so
 * it resolves to this function.
 */
internal fun jsonStringArray(arr: JSONArray?): List<String> = ZalronoSdkKt.jsonStringArray(arr)
internal fun parseZalronoRfc3339Millis(value: String?): Long? = ZalronoSdkKt.parseZalronoRfc3339Millis(value)
internal fun JSONObject.optNullableString(key: String): String? = ZalronoSdkKt.optNullableString(this, key)
internal fun JSONObject.optNullableLong(key: String): Long? = ZalronoSdkKt.optNullableLong(this, key)
internal fun JSONObject.optNonNegativeIntSaturated(key: String): Int = ZalronoSdkKt.optNonNegativeIntSaturated(this, key)
internal fun JSONObject.optNonNegativeLongSaturated(key: String): Long = ZalronoSdkKt.optNonNegativeLongSaturated(this, key)

/**
 * The proxy SDK: sessions and the local proxy live in the native library (libzalrono_sdk_ffi);
 * this object provisions the runtime credentials, hands JSON to the native calls and reads their
 * results back.
 */
object ZalronoSdk {
    // A JNA binding: each method maps to a native export of the same name. Buffer-filling methods
    // take an output array and its capacity and return an Int that readNative reads as the full
    // output length, negative on failure. Session and proxy handles are Longs, and callers here
    // treat 0 as failure.
    interface NativeApi : Library {
        fun zalrono_sdk_version(out: ByteArray, outLen: NativeLong): Int
        fun zalrono_sdk_last_error(out: ByteArray, outLen: NativeLong): Int
        fun zalrono_sdk_session_new_entry_sync(entrySyncBodyJson: String, tenantId: String, appId: String, syncKey: String, verificationKey: String): Long
        fun zalrono_sdk_session_new_managed(provisioningJson: String, credentialsJson: String): Long
        /**
         * Each session handle must be freed once. Every path in this object that gives up on a
         * session after creating it calls this, and stop calls it last.
         */
        fun zalrono_sdk_session_free(sessionHandle: Long)
        fun zalrono_sdk_session_validate_address_codes_json(sessionHandle: Long, requiredJson: String, out: ByteArray, outLen: NativeLong): Int
        fun zalrono_sdk_runtime_credentials_resolve_json(provisioningJson: String, out: ByteArray, outLen: NativeLong): Int
        /**
         * Returns a proxy handle, or 0 on failure; startProxy then frees the session itself.
         */
        fun zalrono_sdk_local_proxy_start(sessionHandle: Long, configJson: String): Long
        fun zalrono_sdk_local_proxy_stop(proxyHandle: Long): Int
        fun zalrono_sdk_local_proxy_listen_addr(proxyHandle: Long, out: ByteArray, outLen: NativeLong): Int
        fun zalrono_sdk_local_proxy_ensure_ready_json(proxyHandle: Long, configJson: String, out: ByteArray, outLen: NativeLong): Int
        fun zalrono_sdk_local_proxy_readiness_snapshot_json(proxyHandle: Long, out: ByteArray, outLen: NativeLong): Int
        fun zalrono_sdk_local_proxy_readiness_snapshot_channel_json(proxyHandle: Long, channel: String, out: ByteArray, outLen: NativeLong): Int
        /**
         * A null json clears the overlay, as clearUserSubscriptionOverlay does; a result of 0
         * counts as success.
         */
        fun zalrono_sdk_local_proxy_set_user_subscription(proxyHandle: Long, json: String?): Int
        fun zalrono_sdk_user_subscription_http_json(requestJson: String, out: ByteArray, outLen: NativeLong): Int
        fun zalrono_sdk_user_subscription_parse_json(requestJson: String, out: ByteArray, outLen: NativeLong): Int
    }

    /** An HTTP status from an SDK request; stage is entry_sync, runtime_credentials or user_subscription. */
    class ZalronoSdkHttpException(val stage: String, val statusCode: Int, val errorCode: String?, message: String) :
        IllegalStateException(message)

    // The library is loaded on first access by the NativeApiLoader initializer. The default lazy
    // mode is synchronized, so concurrent first callers all get the same instance.
    val native: NativeApi by lazy(NativeApiLoader)

    // One client is shared by all provisioning requests and is built on first use, with a 5-second
    // connect timeout and a 12-second read timeout.
    private val httpClient by lazy {
        OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).readTimeout(12, TimeUnit.SECONDS).build()
    }

    /** Runs a buffer-filling native call, growing the buffer until the output fits. */
    private fun readNative(call: (ByteArray, NativeLong) -> Int): String {
        // The buffer starts at 64 KiB. The call returns the full output length, so a result of at
        // least size means the output was cut off; the buffer then grows to length + 1 and the
        // call runs again. Example: 70000 bytes of output first returns 70000 (not below 65536),
        // size becomes 70001, and the second call returns 70000, which is decoded. A result equal
        // to size also triggers a retry. The wrapped native operation therefore runs twice when
        // its output is large.
        var size = 64 * 1024
        while (true) {
            val out = ByteArray(size)
            val length = call(out, NativeLong(size.toLong()))
            // A negative length is a native failure. The message comes from lastError, which has
            // to be read before any other native call can change it.
            if (length < 0) throw IllegalStateException("ZalroNo SDK native call failed: ${lastError()}")
            if (length < size) return String(out, 0, length, Charsets.UTF_8)
            size = length + 1
        }
    }

    // The buffer is fixed at 512 bytes. Clamping the returned length to 0..511 turns a negative
    // result into an empty string and cuts longer messages to 511 bytes.
    private fun lastError(): String {
        val out = ByteArray(512)
        val length = native.zalrono_sdk_last_error(out, NativeLong(512))
        return String(out, 0, length.coerceIn(0, 511), Charsets.UTF_8)
    }

    fun version(): String = readNative(ZalronoSdkVersionReader)

    // JSONObject.quote adds the surrounding quotes and escapes the content, so a"b becomes "a\"b"
    // with quotes.
    fun jsonString(value: String): String = JSONObject.quote(value)

    // Builds the array as text: listOf("A1", "B2") gives ["A1","B2"], and an empty list gives [].
    fun jsonStringArray(values: List<String>): String = values.joinToString(",", "[", "]", transform = quoteJsonString)

    // Walks the error and then each cause until cause is null. A match needs a
    // ZalronoSdkHttpException with stage entry_sync and status 401, 402 or 403 anywhere in that
    // chain. Example: an IllegalStateException caused by an entry_sync 403 returns true.
    fun isEntrySyncAccessDenied(error: Throwable): Boolean =
        generateSequence(error, nextCause).filter(isZalronoSdkHttpException)
            .any { (it as ZalronoSdkHttpException).stage == "entry_sync" && it.statusCode in 401..403 }

    // Matches status 410, or errorCode entitlement_revoked at any status, but only when the stage
    // is entry_sync.
    fun isEntrySyncEntitlementRevoked(error: Throwable): Boolean =
        generateSequence(error, nextCause).filter(isZalronoSdkHttpException)
            .any { (it as ZalronoSdkHttpException).stage == "entry_sync" && (it.statusCode == 410 || it.errorCode == "entitlement_revoked") }

    // Matches any IOException anywhere in the chain and does not check a stage. A transport error
    // from the provisioning HTTP call therefore matches too, and startupFailure depends on that.
    fun isEntrySyncTransportFailure(error: Throwable): Boolean =
        generateSequence(error, nextCause).any { it is IOException }

    // Same chain walk as the entry-sync check, for stage runtime_credentials with status 401 to
    // 403. A true result makes currentCredentials clear the store and makes startupFailure report
    // access_denied.
    fun isRuntimeCredentialsAccessDenied(error: Throwable): Boolean =
        generateSequence(error, nextCause).filter(isZalronoSdkHttpException)
            .any { (it as ZalronoSdkHttpException).stage == "runtime_credentials" && it.statusCode in 401..403 }

    // Builds the provisioning JSON in snake_case: bootstrap fields nested under bootstrap, and the
    // rest at the top level. This text is passed to native and is also the base of the
    // provisioning POST body. A null userSubscriptionProxyConfig puts null, which org.json handles
    // by dropping the user_subscription key.
    internal fun runtimeProvisioningConfigJson(
        config: ZalronoRuntimeProvisioningConfig,
        userSubscriptionProxyConfig: ZalronoUserSubscriptionProxyConfig?,
    ): String {
        val bootstrap = config.bootstrap
        return JSONObject()
            .put("bootstrap", JSONObject()
                .put("tenant_id", bootstrap.tenantId)
                .put("app_id", bootstrap.appId)
                .put("bootstrap_material", bootstrap.bootstrapMaterial)
                .put("bootstrap_material_version", bootstrap.bootstrapMaterialVersion)
                .put("record_locator", bootstrap.recordLocator)
                .put("record_locator_version", bootstrap.recordLocatorVersion)
                .put("directory_index_id", bootstrap.directoryIndexId)
                .put("main_index_urls", JSONArray(bootstrap.mainIndexUrls))
                .put("discovery_keyring", JSONArray(bootstrap.discoveryKeyring.map { JSONObject().put("key_id", it.keyId).put("bootstrap_key", it.bootstrapKey) }))
                .put("directory_trust_bundle", JSONObject().put("signing_keys", JSONArray(bootstrap.directoryTrustBundle.signingKeys.map {
                    // Each trusted signing key becomes an object with key_id, alg and public_key.
                    JSONObject().put("key_id", it.keyId).put("alg", it.alg).put("public_key", it.publicKey)
                }))))
            .put("entry_sync_url", config.entrySyncUrl)
            .put("provisioning_endpoint", config.provisioningEndpoint)
            .put("channel", config.channel)
            .put("install_id", config.installId)
            .put("required_address_codes", JSONArray(config.requiredAddressCodes))
            .put("platform", config.platform)
            .put("package_name", config.packageName)
            .put("app_version", config.appVersion)
            .put("version_code", config.versionCode)
            .put("sdk_version", config.sdkVersion)
            .put("user_subscription", userSubscriptionProxyConfig?.let { JSONObject(it.toNativeRuntimeJson()) })
            .toString()
    }

    // ---- runtime credentials ----

    private fun runtimeCredentialStore(context: Context): ZalronoRuntimeCredentialStore = ZalronoAndroidRuntimeCredentialStore(context)

    // Endpoints are resolved natively with no subscription config. entry_sync_url and
    // provisioning_endpoint are required, and getString throws JSONException if either is missing;
    // a missing source becomes an empty string through optString.
    private fun resolveRuntimeEndpoints(config: ZalronoRuntimeProvisioningConfig): ZalronoResolvedRuntimeEndpoints {
        val json = JSONObject(readNative(resolveRuntimeEndpointsJsonCall(config, null)))
        return ZalronoResolvedRuntimeEndpoints(
            entrySyncUrl = json.getString("entry_sync_url"),
            provisioningEndpoint = json.getString("provisioning_endpoint"),
            source = json.optString("source"),
            entrySyncUrls = jsonStringArray(json.optJSONArray("entry_sync_urls")),
            provisioningEndpoints = jsonStringArray(json.optJSONArray("provisioning_endpoints")),
        )
    }

    /** POSTs the install's scope to the provisioning endpoint and stores what it issues. */
    internal fun provisionRuntimeCredentials(config: ZalronoRuntimeProvisioningConfig, credentialStore: ZalronoRuntimeCredentialStore?): ZalronoRuntimeCredentials {
        // Of the resolved endpoints, only the primary provisioning endpoint is used for the
        // request.
        val endpoint = resolveRuntimeEndpoints(config).provisioningEndpoint
        // The body is the provisioning JSON with bootstrap removed and top-level tenant_id and
        // app_id added.
        val body = JSONObject(runtimeProvisioningConfigJson(config, null)).apply { remove("bootstrap") }
            .put("tenant_id", config.tenantId).put("app_id", config.appId).toString()
        // OkHttp's url(String) throws IllegalArgumentException if the resolved endpoint is not a
        // valid HTTP(S) URL.
        val request = Request.Builder().url(endpoint).post(body.toRequestBody("application/json".toMediaType())).build()
        // execute blocks and throws IOException on transport errors, so callers must run this off
        // the main thread. use closes the response on every path, including a throw.
        val credentials = httpClient.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                // runCatching turns a body that is not JSON into a null code instead of a parse
                // error. Example: a 503 with body oops produces a message that ends in "HTTP 503 "
                // with a trailing space.
                val code = runCatching { JSONObject(text).optNullableString("code") }.getOrNull()
                throw ZalronoSdkHttpException("runtime_credentials", response.code, code, "runtime credentials HTTP ${response.code} ${code.orEmpty()}")
            }
            ZalronoRuntimeCredentials.fromAnyJson(text)
        }
        // Credentials are saved only after they have been parsed; with a null store they are
        // returned without being saved.
        credentialStore?.save(config.credentialScope(), credentials.toJson())
        return credentials
    }

    // A null Context means no store, so nothing is cached or reused.
    internal fun provisionRuntimeCredentials(context: Context?, config: ZalronoRuntimeProvisioningConfig): ZalronoRuntimeCredentials =
        provisionRuntimeCredentials(config, context?.let(::runtimeCredentialStore))

    // A stored value that fails to parse counts as absent, so a damaged entry leads to new
    // provisioning instead of an error.
    private fun storedCredentials(config: ZalronoRuntimeProvisioningConfig, store: ZalronoRuntimeCredentialStore?): ZalronoRuntimeCredentials? =
        store?.load(config.credentialScope())?.let { runCatching { ZalronoRuntimeCredentials.fromJson(it) }.getOrNull() }

    /** Stored credentials while they are fresh; else new ones, or the stored ones offline until they expire. */
    private fun currentCredentials(config: ZalronoRuntimeProvisioningConfig, store: ZalronoRuntimeCredentialStore?): ZalronoRuntimeCredentials {
        // now is read once so the freshness check and the offline fallback below judge the same
        // instant.
        val now = System.currentTimeMillis()
        val stored = storedCredentials(config, store)
        // Stored credentials are reused only if they are both unexpired and not yet due for
        // refresh.
        if (stored != null && !stored.isExpired(now) && !stored.shouldRefresh(now)) return stored
        return try {
            provisionRuntimeCredentials(config, store)
        } catch (e: Exception) {
            // An access-denied error wipes the stored credentials and is rethrown, with no offline
            // fallback. Any other failure falls back to stored credentials only if they allow
            // offline caching and are unexpired. Example: refreshAfter has passed, expiresAt is
            // still ahead, allowOfflineCache is true, and the endpoint times out with an
            // IOException, so the stored credentials are returned.
            if (isRuntimeCredentialsAccessDenied(e)) store?.clear(config.credentialScope())
            else if (stored != null && stored.allowOfflineCache && !stored.isExpired(now)) return stored
            throw e
        }
    }

    // stored is always true, because both callers pass credentials that are already in a store.
    private fun credentialStatus(config: ZalronoRuntimeProvisioningConfig, credentials: ZalronoRuntimeCredentials, source: String) =
        ZalronoSdkRuntimeCredentialStatus(config.tenantId, config.appId, credentials.materialVersion, credentials.expiresAt,
            credentials.refreshAfter, credentials.allowOfflineCache, stored = true, source = source)

    // Performs no network call and no expiry check: the JSON is parsed, saved under the config's
    // scope, and reported with source import.
    fun importRuntimeCredentials(config: ZalronoRuntimeProvisioningConfig, credentialStore: ZalronoRuntimeCredentialStore, credentialsJson: String): ZalronoSdkRuntimeCredentialStatus {
        val credentials = ZalronoRuntimeCredentials.fromAnyJson(credentialsJson)
        credentialStore.save(config.credentialScope(), credentials.toJson())
        return credentialStatus(config, credentials, "import")
    }

    fun importRuntimeCredentials(context: Context, config: ZalronoRuntimeProvisioningConfig, credentialsJson: String) =
        importRuntimeCredentials(config, runtimeCredentialStore(context), credentialsJson)

    // Works offline: only stored credentials are used. Credentials that are due for refresh but
    // unexpired still pass. Missing or expired ones return ok=false with a retryable
    // credentials_missing diagnostic and no status or codes.
    fun preflightRuntime(config: ZalronoRuntimeProvisioningConfig, credentialStore: ZalronoRuntimeCredentialStore, requiredAddressCodes: List<String>): ZalronoSdkRuntimePreflight {
        val stored = storedCredentials(config, credentialStore)
        if (stored == null || stored.isExpired(System.currentTimeMillis())) {
            return ZalronoSdkRuntimePreflight(false, diagnostic("runtime_credentials", "credentials_missing", true, "configuration",
                "no unexpired runtime credentials stored"), null, null)
        }
        val session = newManagedSession(config, stored)
        // The session exists only for this check, and the finally block frees it whether
        // validation returns or throws.
        val codes = try { validateAddressCodes(session, requiredAddressCodes) } finally { native.zalrono_sdk_session_free(session) }
        // When ok is true the diagnostic is null; otherwise it names the missing codes.
        return ZalronoSdkRuntimePreflight(codes.ok, if (codes.ok) null else missingCodes(codes), credentialStatus(config, stored, "store"), codes)
    }

    fun preflightRuntime(context: Context, config: ZalronoRuntimeProvisioningConfig, requiredAddressCodes: List<String>) =
        preflightRuntime(config, runtimeCredentialStore(context), requiredAddressCodes)

    // ---- sessions and the local proxy ----

    private fun diagnostic(stage: String, code: String, retryable: Boolean, category: String, message: String) =
        ZalronoSdkStartupDiagnostic(stage, code, retryable, category, message)

    // Example: missing ["X","Y"] gives the message "address codes not configured: X,Y".
    private fun missingCodes(codes: ZalronoSdkAddressCodePreflight) = diagnostic("address_codes", "address_codes_missing", false,
        "configuration", "address codes not configured: ${codes.missing.joinToString(",")}")

    // The session is given the provisioning JSON without any subscription, plus the credentials
    // JSON. A 0 handle becomes a non-retryable session_rejected whose message is the native error
    // text.
    private fun newManagedSession(config: ZalronoRuntimeProvisioningConfig, credentials: ZalronoRuntimeCredentials): Long {
        val session = native.zalrono_sdk_session_new_managed(runtimeProvisioningConfigJson(config, null), credentials.toJson())
        if (session == 0L) throw ZalronoSdkStartupException(diagnostic("session", "session_rejected", false, "configuration", lastError()), null)
        return session
    }

    private fun validateAddressCodes(sessionHandle: Long, requiredAddressCodes: List<String>): ZalronoSdkAddressCodePreflight {
        // The required codes are sent as JSON array text. In the reply, a missing ok reads as
        // false through optBoolean.
        val json = JSONObject(readNative(ZalronoSdkValidateAddressCodesJson(sessionHandle, jsonStringArray(requiredAddressCodes))))
        return ZalronoSdkAddressCodePreflight(json.optBoolean("ok"), jsonStringArray(json.optJSONArray("available")),
            jsonStringArray(json.optJSONArray("required")), jsonStringArray(json.optJSONArray("missing")))
    }

    // Once this is called, startProxy owns the session: on failure it frees the session before
    // throwing.
    private fun startProxy(sessionHandle: Long, proxyConfig: ZalronoSdkLocalProxyConfig): ZalronoSdkProxy {
        val proxyHandle = native.zalrono_sdk_local_proxy_start(sessionHandle, proxyConfig.toJson())
        if (proxyHandle == 0L) {
            // The error text is captured before session_free, so the message describes the failed
            // start.
            val message = lastError()
            native.zalrono_sdk_session_free(sessionHandle)
            // A failure to listen is marked retryable with category service_unavailable, unlike a
            // session rejection.
            throw ZalronoSdkStartupException(diagnostic("local_proxy", "listen_failed", true, "service_unavailable", message), null)
        }
        // The listen address is read as text through readNative once the proxy is running.
        return ZalronoSdkProxy(sessionHandle, proxyHandle, readNative(readListenAddrCall(proxyHandle)))
    }

    // Checks run in order and the first match wins. Example: a runtime_credentials 401 becomes a
    // non-retryable access_denied, while an IOException anywhere in the chain becomes a retryable
    // network_unavailable. Anything else is a retryable provisioning_failed, with the class name
    // used as the message when the error has none.
    private fun startupFailure(error: Exception): ZalronoSdkStartupException = ZalronoSdkStartupException(
        when {
            isRuntimeCredentialsAccessDenied(error) -> diagnostic("runtime_credentials", "access_denied", false, "access_denied", error.message.orEmpty())
            isEntrySyncAccessDenied(error) -> diagnostic("entry_sync", "access_denied", false, "access_denied", error.message.orEmpty())
            isEntrySyncEntitlementRevoked(error) -> diagnostic("entry_sync", "entitlement_revoked", false, "entitlement_revoked", error.message.orEmpty())
            isEntrySyncTransportFailure(error) -> diagnostic("runtime_credentials", "transport_failure", true, "network_unavailable", error.message.orEmpty())
            else -> diagnostic("runtime_credentials", "provisioning_failed", true, "service_unavailable", error.message ?: error.javaClass.name)
        },
        error,
    )

    fun startManagedLocalProxy(config: ZalronoRuntimeProvisioningConfig, proxyConfig: ZalronoSdkLocalProxyConfig, credentialStore: ZalronoRuntimeCredentialStore?): ZalronoSdkProxy {
        // Only credential failures pass through startupFailure. Session and proxy failures already
        // throw ZalronoSdkStartupException with their own diagnostics.
        val credentials = try { currentCredentials(config, credentialStore) } catch (e: Exception) { throw startupFailure(e) }
        val session = newManagedSession(config, credentials)
        val codes = validateAddressCodes(session, config.requiredAddressCodes)
        // If required codes are missing, the session is freed before throwing, so no native
        // session is left behind.
        if (!codes.ok) {
            native.zalrono_sdk_session_free(session)
            throw ZalronoSdkStartupException(missingCodes(codes), null)
        }
        return startProxy(session, proxyConfig)
    }

    // A null context means no store, so every start provisions over the network and has no offline
    // fallback.
    fun startManagedLocalProxy(context: Context?, config: ZalronoRuntimeProvisioningConfig, proxyConfig: ZalronoSdkLocalProxyConfig) =
        startManagedLocalProxy(config, proxyConfig, context?.let(::runtimeCredentialStore))

    fun bootstrapRuntime(config: ZalronoRuntimeProvisioningConfig, proxyConfig: ZalronoSdkLocalProxyConfig, credentialStore: ZalronoRuntimeCredentialStore) =
        startManagedLocalProxy(config, proxyConfig, credentialStore)

    fun bootstrapRuntime(context: Context, config: ZalronoRuntimeProvisioningConfig, proxyConfig: ZalronoSdkLocalProxyConfig) =
        startManagedLocalProxy(context, config, proxyConfig)

    // Runs on Dispatchers.IO because provisioning uses blocking HTTP and the native calls block as
    // well.
    suspend fun startManagedLocalProxyAndAwaitReady(
        context: Context?,
        provisioning: ZalronoRuntimeProvisioningConfig,
        proxyConfig: ZalronoSdkLocalProxyConfig,
        readinessConfig: ZalronoReadinessConfig,
    ): ZalronoSdkReadyResult = withContext(Dispatchers.IO) {
        startManagedLocalProxyAndAwaitReadyFromContext(context, provisioning, proxyConfig, readinessConfig)
    }

    // Skips runtime credentials entirely: the session comes from the entry-sync body and keys. The
    // proxy config is built from the host and port alone, so every other setting keeps its
    // default.
    fun startFromEntrySync(
        entrySyncBodyJson: String,
        expectedTenantId: String,
        expectedAppId: String,
        syncKey: String,
        verificationKey: String,
        listenHost: String,
        listenPort: Int,
    ): ZalronoSdkProxy {
        val session = native.zalrono_sdk_session_new_entry_sync(entrySyncBodyJson, expectedTenantId, expectedAppId, syncKey, verificationKey)
        // A 0 handle means native rejected the entry-sync input; this is reported as a
        // non-retryable configuration error.
        if (session == 0L) throw ZalronoSdkStartupException(diagnostic("entry_sync", "session_rejected", false, "configuration", lastError()), null)
        return startProxy(session, ZalronoSdkLocalProxyConfig(listenHost = listenHost, listenPort = listenPort))
    }

    // The proxy is stopped before its session is freed, because the proxy runs on that session.
    // The status code from stop is not checked.
    fun stop(proxy: ZalronoSdkProxy) {
        native.zalrono_sdk_local_proxy_stop(proxy.proxyHandle)
        native.zalrono_sdk_session_free(proxy.sessionHandle)
    }

    // ---- readiness ----

    private fun <T> JSONObject.list(key: String, item: (JSONObject) -> T): List<T> =
        optJSONArray(key)?.let { array -> (0 until array.length()).map { item(array.getJSONObject(it)) } } ?: emptyList()

    // Matches on wireValue. Null or unknown text falls back to default; for example an
    // unrecognized channel string yields default.
    private fun channelOf(wire: String?, default: ZalronoReadinessChannel) =
        ZalronoReadinessChannel.values().firstOrNull { it.wireValue == wire } ?: default

    // Blocks on native recovery work, so callers use IO, as ensureReadyAsync does.
    fun ensureReady(proxy: ZalronoSdkProxy, reason: ZalronoRecoveryReason, readinessConfig: ZalronoReadinessConfig): ZalronoSdkReadyResult {
        // With more than 64 KiB of output, readNative runs the ensure-ready call a second time,
        // and EnsureReadyJsonCall rebuilds its JSON each time.
        val json = JSONObject(readNative(EnsureReadyJsonCall(proxy, readinessConfig, reason)))
        // The channel falls back to the config's own when the reply omits it or names an unknown
        // one; the recovery reason below falls back to the passed reason in the same way.
        val channel = channelOf(json.optNullableString("channel"), readinessConfig.channel)
        // Arguments are positional and must follow ZalronoSdkReadinessDiagnostic's constructor
        // order. Missing booleans read as false, and missing strings read as null or empty.
        val diagnostic = ZalronoSdkReadinessDiagnostic(
            json.optNonNegativeLongSaturated("elapsed_ms"),
            ZalronoRecoveryReason.values().firstOrNull { it.wireValue == json.optString("recovery_reason") } ?: reason,
            jsonStringArray(json.optJSONArray("ready_address_codes")),
            jsonStringArray(json.optJSONArray("unavailable_address_codes")),
            json.optBoolean("refresh_triggered"),
            json.optBoolean("recovery_succeeded"),
            json.optBoolean("entry_switched"),
            channel,
            json.optBoolean("channel_ready"),
            json.optBoolean("websocket_ready"),
            json.optNullableString("failure_phase"),
            json.optNullableString("error_code"),
            json.optBoolean("retryable"),
            json.optNullableString("retry_after"),
            json.list("events") {
                // optLong gives 0 for a missing trace_id or timestamp.
                ZalronoSdkRouteEvent(it.optLong("trace_id"), it.optLong("timestamp_epoch_ms"), it.optString("channel"), it.optString("candidate_id"),
                    it.optString("entry_source"), it.optString("phase"), it.optNonNegativeLongSaturated("duration_ms"), it.optString("outcome"),
                    it.optBoolean("request_body_sent"), it.optNullableString("failover_reason"), it.optNullableString("error_code"),
                    it.optBoolean("retryable"), it.optNullableString("retry_after"), it.optBoolean("entry_switched"))
            },
            json.optNullableString("manifest_generation"),
            json.optNonNegativeLongSaturated("network_epoch"),
            json.optNullableString("route_key"),
            json.optNonNegativeIntSaturated("manifest_candidate_count"),
            json.optNonNegativeIntSaturated("l4_attempted_count"),
            json.optNonNegativeIntSaturated("business_attempted_count"),
            json.optNonNegativeIntSaturated("connection_candidate_count"),
            json.optBoolean("maintenance_in_flight"),
            json.optNonNegativeLongSaturated("maintenance_generation"),
            json.optNonNegativeLongSaturated("maintenance_network_epoch"),
            json.optNullableLong("last_probe_cycle_started_at_ms"),
            json.optNullableLong("last_probe_cycle_completed_at_ms"),
            json.optNullableLong("last_entry_version_check_at_ms"),
            json.optNullableLong("next_probe_due_in_ms"),
            json.optNullableLong("next_entry_refresh_due_in_ms"),
            json.optNonNegativeLongSaturated("route_generation"),
            json.list("verified_routes") {
                // A route with no channel, or an unknown one, takes the reply's top-level channel.
                ZalronoVerifiedRouteDiagnostic(it.optString("address_code"), channelOf(it.optNullableString("channel"), channel),
                    it.optNonNegativeIntSaturated("candidate_count"), it.optNullableString("selected_entry_id"),
                    it.optNonNegativeIntSaturated("manifest_candidate_count"), it.optNonNegativeIntSaturated("l4_terminal_count"),
                    it.optNonNegativeIntSaturated("business_terminal_count"))
            },
        )
        // state must be present (otherwise getString throws JSONException) and must exactly equal
        // a ZalronoReadinessState constant name (otherwise valueOf throws
        // IllegalArgumentException).
        return ZalronoSdkReadyResult(proxy, ZalronoReadinessState.valueOf(json.getString("state")), diagnostic)
    }

    // The channel argument replaces the config's channel, and the whole call runs on IO.
    suspend fun ensureReadyAsync(
        proxy: ZalronoSdkProxy,
        reason: ZalronoRecoveryReason,
        channel: ZalronoReadinessChannel,
        config: ZalronoReadinessConfig,
    ): ZalronoSdkReadyResult = withContext(Dispatchers.IO) { ensureReadyOnChannelAsyncBody(proxy, reason, config, channel) }

    // ---- the user's subscription ----

    private fun userSubscriptionProxyStore(context: Context): ZalronoUserSubscriptionProxyStore = ZalronoAndroidUserSubscriptionProxyStore(context)

    // Zero counts, no usage, no error, and effective source zalrono_entries.
    private fun disabledStatus() = ZalronoUserProxyStatus(false, ZalronoUserProxyMode.DISABLED, "zalrono_entries", null, null, null,
        0, 0, 0, 0, 0, null, null, null, null)

    // Unknown or missing mode text reads as PREFER_USER, and missing usage status reads as
    // UNKNOWN. A last_error object is mapped into the same diagnostic type used at startup.
    private fun userProxyStatus(json: JSONObject): ZalronoUserProxyStatus {
        val usage = json.optJSONObject("usage")?.let {
            ZalronoUserSubscriptionUsage(it.optNullableLong("upload_bytes"), it.optNullableLong("download_bytes"), it.optNullableLong("used_bytes"),
                it.optNullableLong("total_bytes"), it.optNullableLong("remaining_bytes"), it.optNullableLong("expire_unix"),
                it.optNullableString("expires_at"), it.optNullableString("status") ?: ZalronoUserSubscriptionStatuses.UNKNOWN,
                it.optNullableLong("profile_update_interval_hours"), it.optNullableString("profile_web_page_url"), it.optNullableString("source"))
        }
        val error = json.optJSONObject("last_error")?.let {
            diagnostic(it.optString("stage"), it.optString("code"), it.optBoolean("retryable"), it.optString("user_visible_category"), it.optString("developer_message"))
        }
        return ZalronoUserProxyStatus(json.optBoolean("enabled"),
            ZalronoUserProxyMode.values().firstOrNull { it.wireValue == json.optString("mode") } ?: ZalronoUserProxyMode.PREFER_USER,
            json.optString("effective_source"), json.optNullableString("fallback_reason"), json.optNullableString("active_node_id"),
            json.optNullableString("active_protocol"), json.optNonNegativeIntSaturated("usable_node_count"),
            json.optNonNegativeIntSaturated("healthy_node_count"), json.optNonNegativeIntSaturated("failed_node_count"),
            json.optNonNegativeIntSaturated("node_candidate_count"), json.optNonNegativeIntSaturated("filtered_node_count"),
            usage, json.optNullableLong("last_refresh_at"), json.optNullableLong("next_refresh_at"), error)
    }

    // A DISABLED config returns the fixed disabled status without calling native.
    private fun parseUserSubscriptionProxyStatus(config: ZalronoUserSubscriptionProxyConfig): ZalronoUserProxyStatus =
        if (config.mode == ZalronoUserProxyMode.DISABLED) disabledStatus()
        else userProxyStatus(JSONObject(readNative(UserSubscriptionParseJsonCall(config.toNativeRuntimeJson()))))

    private fun fetchSubscription(url: String, maxBytes: Long): ZalronoSubscriptionHttpResult {
        // The HTTP request itself is made by native; only the URL and the byte limit are sent.
        val json = JSONObject(readNative(ZalronoSdkUserSubscriptionHttpResultJson(JSONObject().put("url", url).put("max_bytes", maxBytes))))
        val status = json.optInt("status")
        // Any status outside 200..299 throws, including 0 when the reply has no status field.
        // Example: 404 gives "subscription HTTP 404" with a null errorCode.
        if (status !in 200..299) throw ZalronoSdkHttpException("user_subscription", status, null, "subscription HTTP $status")
        return ZalronoSubscriptionHttpResult(json.optString("body"), json.optNullableString("subscription_userinfo"),
            json.optNullableString("profile_update_interval"), json.optNullableString("profile_web_page_url"))
    }

    /** Fetches the subscription from its URL (when it has one), reads its status and saves it when it persists. */
    internal fun refreshUserSubscriptionProxyConfig(
        config: ZalronoUserSubscriptionProxyConfig,
        store: ZalronoUserSubscriptionProxyStore?,
    ): ZalronoUserSubscriptionRefreshResult {
        // A null or blank URL means nothing is fetched and the config is used as given. Otherwise
        // the fetched body and header fields replace the config's content fields.
        val refreshed = config.subscriptionUrl?.takeIf { it.isNotBlank() }?.let { fetchSubscription(it, config.maxSubscriptionBytes) }
            ?.let { config.copy(subscriptionContent = it.body, subscriptionUserinfo = it.subscriptionUserinfo,
                profileUpdateInterval = it.profileUpdateInterval, profileWebPageUrl = it.profileWebPageUrl) } ?: config
        // The status is parsed before saving, so content that fails the native parse is never
        // persisted.
        val status = parseUserSubscriptionProxyStatus(refreshed)
        // Saving needs both persist=true and a non-null store.
        if (refreshed.persist) store?.save(refreshed.toJson())
        return ZalronoUserSubscriptionRefreshResult(status, refreshed)
    }

    suspend fun refreshUserSubscriptionProxyAsync(
        context: Context,
        proxy: ZalronoSdkProxy? = null,
        config: ZalronoUserSubscriptionProxyConfig,
        dispatcher: CoroutineDispatcher = Dispatchers.IO,
        store: ZalronoUserSubscriptionProxyStore? = userSubscriptionProxyStore(context),
    ): ZalronoUserProxyStatus = withContext(dispatcher) {
        // With a proxy, the refresh goes through the proxy-aware body; without one, only the
        // config and the store are refreshed.
        if (proxy != null) refreshUserSubscriptionProxyAsyncBody(config, store, proxy)
        else refreshUserSubscriptionProxyConfigAsyncBody(config, store)
    }

    // Enabling is a refresh with no proxy, on IO, using the store built from the context.
    suspend fun enableUserSubscriptionProxyAsync(context: Context, config: ZalronoUserSubscriptionProxyConfig): ZalronoUserProxyStatus =
        refreshUserSubscriptionProxyAsync(context, config = config)

    fun updateUserSubscriptionProxy(proxy: ZalronoSdkProxy, userSubscriptionProxyConfig: ZalronoUserSubscriptionProxyConfig) {
        // A DISABLED config clears the overlay instead of sending the config to native.
        if (userSubscriptionProxyConfig.mode == ZalronoUserProxyMode.DISABLED) return clearUserSubscriptionOverlay(proxy)
        // check throws IllegalStateException with the native error text if the call returns
        // anything other than 0.
        check(native.zalrono_sdk_local_proxy_set_user_subscription(proxy.proxyHandle, userSubscriptionProxyConfig.toNativeRuntimeJson()) == 0) { lastError() }
    }

    fun clearUserSubscriptionOverlay(proxy: ZalronoSdkProxy) {
        // Passing null removes the overlay; a non-zero result throws through check.
        check(native.zalrono_sdk_local_proxy_set_user_subscription(proxy.proxyHandle, null) == 0) { lastError() }
    }

    /** Keeps the saved subscription with mode DISABLED, so the refresh loop stops, and drops the overlay. */
    fun disableUserSubscriptionProxy(context: Context, proxy: ZalronoSdkProxy? = null): ZalronoUserProxyStatus {
        val store = userSubscriptionProxyStore(context)
        // A saved value that fails to parse counts as absent, and the store is then cleared.
        val saved = store.load()?.let { runCatching { ZalronoUserSubscriptionProxyConfig.fromJson(it) }.getOrNull() }
        if (saved != null) store.save(saved.copy(mode = ZalronoUserProxyMode.DISABLED).toJson()) else store.clear()
        // The store is updated first. If clearing the overlay throws, the DISABLED state is
        // already saved.
        proxy?.let { clearUserSubscriptionOverlay(it) }
        return disabledStatus()
    }

    /** The status of the saved subscription, read from the store without fetching it. */
    fun userSubscriptionProxyStatus(context: Context): ZalronoUserProxyStatus =
        userSubscriptionProxyStore(context).load()?.let { runCatching { ZalronoUserSubscriptionProxyConfig.fromJson(it) }.getOrNull() }
            ?.let(::parseUserSubscriptionProxyStatus) ?: disabledStatus()

    // The loop runs in the caller's scope, so cancelling that scope ends it. The returned lease
    // holds the launched Job.
    fun startUserSubscriptionProxyRefreshLoop(
        context: Context,
        proxy: ZalronoSdkProxy,
        config: ZalronoUserSubscriptionProxyConfig,
        scope: CoroutineScope,
    ): ZalronoUserProxyRefreshLease = ZalronoUserProxyRefreshLease(scope.launch {
        // The store is built inside the coroutine, and IO is passed as the dispatcher for the
        // job's blocking work.
        runUserSubscriptionProxyRefreshJob(this, config, userSubscriptionProxyStore(context), context, proxy, Dispatchers.IO)
    })
}
