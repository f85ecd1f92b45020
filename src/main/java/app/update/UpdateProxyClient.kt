package app.update

import android.util.Base64
import app.network.VersionCheckCoroutine
import app.update2.ResourceUpdateStore
import app.update2.ShellUpdateStore
import android.content.Context
import app.zalrono.ZalroNoValidators
import com.funpoker.app.BuildConfig
import com.lorvevel.club.network.http.ShellVersionCheckResponse
import com.lorvevel.club.network.http.VersionCheckResponse
import device.security.DeviceSecuritySdk
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URI
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * The constructor throws IllegalArgumentException from require when localProxyBaseUrl is not a
 * bare loopback origin, so an instance always has a proxied httpClient.
 */
class UpdateProxyClient(
    localProxyBaseUrl: String,
    localProxyAddressCode: String,
    localProxyAddressScheme: String,
) {
    private val packageName: String = BuildConfig.UPDATE_PACKAGE_NAME
    /**
     * The origin that every request path is appended to in buildRequest; it is not the proxy
     * address checked in init.
     */
    private val proxyBaseUrl: String
    @JvmField
    internal val json: Json
    /**
     * One shared client, so download and version-check calls share its proxy, timeouts and
     * connection pool.
     */
    private val httpClient: OkHttpClient

    init {
        val base = localProxyBaseUrl.trim().trimEnd('/')
        require(base.isNotEmpty()) { "local update proxy base URL is required" }
        val url = URI(base)
        val host = url.host.orEmpty()
        require(url.scheme.equals("http", ignoreCase = true) && host == "127.0.0.1") {
            "local update proxy must be http://127.0.0.1:<port>"
        }
        val port = url.port
        require(port in 1..65535) { "local update proxy must include an explicit port" }
        require(url.userInfo.isNullOrBlank()) { "local update proxy must not include userinfo" }
        require(url.query == null && url.fragment == null) { "local update proxy must not include query or fragment" }
        require(url.rawPath.orEmpty().isBlank() || url.rawPath == "/") { "local update proxy must be an origin root" }
        // Request URLs use this origin built from the scheme and code arguments; the validated URL
        // supplies only the proxy host and port.
        proxyBaseUrl = ZalroNoValidators.buildBaseUrl(localProxyAddressScheme, localProxyAddressCode)
        json = Json { ignoreUnknownKeys = true }
        // The 30 s read timeout limits the gap between reads, not the whole download, so large
        // packages can still finish.
        httpClient = OkHttpClient.Builder().apply {
            // All traffic is routed through the local loopback proxy.
            val safeProxy = Proxy(Proxy.Type.HTTP, InetSocketAddress(host, port))
            proxy(safeProxy)
            connectTimeout(8, TimeUnit.SECONDS)
            readTimeout(30, TimeUnit.SECONDS)
            writeTimeout(10, TimeUnit.SECONDS)
        }.build()
    }

    /**
     * Downloads an update into [outputFile] on the IO dispatcher, resuming a
     * partial file with a Range request and retrying transient failures.
     */
    suspend fun downloadUpdate(
        downloadUrl: String,
        expectedSizeBytes: Long,
        outputFile: File,
        onProgress: (Long, Long) -> Unit,
        onStage: (DialogEvent) -> Unit,
    ) = withContext(Dispatchers.IO) {
        // Runs on the IO dispatcher because writeResponseToFile does blocking file writes.
        downloadWithRetry(
            client = this@UpdateProxyClient,
            downloadUrl = downloadUrl,
            expectedSizeBytes = expectedSizeBytes,
            outputFile = outputFile,
            onProgress = onProgress,
            onStage = onStage,
        )
    }

    /** Both checks together; fills the stores and tells whether an update is mandatory. */
    suspend fun checkForUpdates(shellStore: ShellUpdateStore, resourceStore: ResourceUpdateStore, app: Context): Boolean =
        coroutineScope { VersionCheckCoroutine(shellStore, resourceStore, this@UpdateProxyClient, app).run(this) }

    /** Sends the request and maps its response, which is closed afterwards. */
    internal suspend fun <T> execute(request: Request, mapper: (Response) -> T): T = executeCall(request) {}.use(mapper)

    /**
     * The unchecked cast throws ClassCastException if the mapper returns another type.
     */
    internal fun mapShellVersionCheck(response: Response) = VersionCheckMapper(this, 1).invoke(response) as ShellVersionCheckResponse

    /**
     * Same mapper with the other mode argument, cast to the non-shell response type.
     */
    internal fun mapVersionCheck(response: Response) = VersionCheckMapper(this, 0).invoke(response) as VersionCheckResponse

    internal fun buildBaseQuery(): String {
        // Brand and channel are URL-encoded so reserved characters such as '&' or '=' cannot split
        // the query.
        return "brand=${urlEncode(BuildConfig.UPDATE_BRAND)}&channel=${urlEncode(BuildConfig.UPDATE_CHANNEL)}"
    }

    internal fun urlEncode(value: String): String {
        // URLEncoder uses form encoding, so a space becomes '+' rather than "%20".
        return URLEncoder.encode(value, Charsets.UTF_8.name())
    }

    /**
     * Adds the package name to the brand and channel query, encoded the same way.
     */
    internal fun buildPackageQuery(): String {
        return buildBaseQuery() + "&package_name=${urlEncode(packageName)}"
    }

    /**
     * Builds a GET to proxyBaseUrl + path. Identity headers are added only when the SDK is
     * initialized and has a non-blank install ID; the signature is added only when a non-blank
     * "edge_request_secret" is stored.
     */
    internal fun buildRequest(path: String, extraHeaders: Map<String, String>): Request {
        val headers = mutableMapOf<String, String>()
        
        if (DeviceSecuritySdk.initialized) {
            val installId = DeviceSecuritySdk.getInstallId()
            if (!installId.isBlank()) {
                DeviceSecuritySdk.checkInitialized()
                // A missing device ID becomes an empty string, so the header is still sent and the
                // signed payload keeps seven fields.
                val deviceId = (DeviceSecuritySdk.cachedState ?: DeviceSecuritySdk.loadState()).deviceId ?: ""

                val requestId = UUID.randomUUID().toString()
                val nonce = UUID.randomUUID().toString()
                val timestamp = System.currentTimeMillis().toString()
                // Fixed to GET because the request built below always uses that method, so the
                // signed method matches what is sent.
                val methodStr = "GET"
                val canonicalPath = RequestTarget.canonicalize(path)

                headers["X-Install-ID"] = installId
                headers["X-Device-ID"] = deviceId
                headers["X-Request-ID"] = requestId
                headers["X-Nonce"] = nonce
                headers["X-Timestamp"] = timestamp
                headers["X-SDK-Version"] = "2.0.0"

                val secret = if (!DeviceSecuritySdk.initialized) {
                    null
                } else {
                    DeviceSecuritySdk.storage.get("edge_request_secret")
                }
                if (!secret.isNullOrBlank()) {
                    // Hex SHA-256 of the canonical path is part of the signed payload.
                    val canonicalPathDigest = MessageDigest.getInstance("SHA-256")
                        .digest(
                            RequestTarget.canonicalize(canonicalPath)
                                .toByteArray(Charsets.UTF_8),
                        )
                        .joinToString("") { "%02x".format(it) }
                    // The signed payload joins the fields with '|' in a fixed order: install ID,
                    // device ID, request ID, nonce, timestamp, method, path digest. Changing the
                    // order or a field changes the signature.
                    val joined = arrayOf(
                        installId,
                        deviceId,
                        requestId,
                        nonce,
                        timestamp,
                        methodStr.trim().uppercase(),
                        canonicalPathDigest,
                    ).joinToString("|")

                    // The HMAC key is the UTF-8 bytes of the stored secret, and the Base64 result
                    // uses NO_WRAP so the header value has no line breaks.
                    val mac = Mac.getInstance("HmacSHA256")
                    mac.init(SecretKeySpec(secret.toByteArray(Charsets.UTF_8), "HmacSHA256"))
                    val signatureBytes = mac.doFinal(joined.toByteArray(Charsets.UTF_8))
                    val signature = Base64.encodeToString(signatureBytes, Base64.NO_WRAP)

                    headers["X-SDK-Signature"] = signature
                }
            }
        }
        
        // Caller headers go in last, so a key such as "X-Nonce" in extraHeaders replaces the
        // generated value before the builder adds the headers.
        headers.putAll(extraHeaders)
        return Request.Builder().apply {
            url(proxyBaseUrl + path)
            headers.forEach { (key, value) -> addHeader(key, value) }
            method("GET", null)
        }.build()
    }

    /**
     * Suspends until OkHttp answers. onResponse runs on the callback thread before resuming, and
     * an exception it throws is delivered to the caller instead of the response. The caller must
     * close the returned Response.
     */
    suspend fun executeCall(
        request: Request,
        onResponse: (Response) -> Unit,
    ): Response = suspendCancellableCoroutine { continuation ->
        val call = httpClient.newCall(request)
        // Cancelling the coroutine cancels the HTTP call, which then reaches onFailure.
        continuation.invokeOnCancellation { call.cancel() }
        call.enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                try {
                    onResponse(response)
                } catch (error: Exception) {
                    continuation.resumeWithException(error)
                    return
                }
                continuation.resume(response)
            }

            // A failure caused by cancellation is rethrown as CancellationException, so coroutine
            // code treats it as cancellation and not as an I/O error.
            override fun onFailure(call: Call, e: IOException) {
                if (call.isCanceled()) {
                    continuation.resumeWithException(CancellationException(e.message))
                } else {
                    continuation.resumeWithException(e)
                }
            }
        })
    }

    /**
     * Makes one download attempt. It decides from the current file length whether to skip, restart
     * or resume, and it suspends until writeResponseToFile finishes or throws.
     */
    private suspend fun resumeDownload(
        downloadUrl: String,
        expectedSizeBytes: Long,
        outputFile: File,
        progressThrottle: DownloadProgressThrottle,
        onProgress: (Long, Long) -> Unit,
        onStage: (DialogEvent) -> Unit,
    ) {
        // The file already has the expected size, so a 100% progress report is sent and no request
        // is made.
        if (expectedSizeBytes > 0L && outputFile.length() == expectedSizeBytes) {
            reportProgress(
                progressThrottle,
                onProgress,
                onStage,
                expectedSizeBytes,
                expectedSizeBytes,
            )
            return
        }
        // A file longer than expected cannot be resumed. It is deleted, so the length below
        // becomes 0 and the download starts over.
        if (expectedSizeBytes > 0L && outputFile.length() > expectedSizeBytes) {
            outputFile.delete()
        }
        // A missing file has length 0. Example: expected 1000 and 400 bytes on disk gives
        // startByte 400 and the header "bytes=400-".
        val startByte = outputFile.length().takeIf { it > 0L } ?: 0L
        val headers = if (startByte > 0L) {
            mapOf("Range" to "bytes=$startByte-")
        } else {
            emptyMap()
        }
        val request = buildRequest(downloadUrl, headers)
        val call = httpClient.newCall(request)
        // The call is created outside the coroutine so the cancellation handler can cancel that
        // same call.
        suspendCancellableCoroutine<Unit> { continuation ->
            continuation.invokeOnCancellation { call.cancel() }
            call.enqueue(object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    try {
                        // Closing the response on every path hands its connection back.
                        response.use { writeResponseToFile(
                            client = this@UpdateProxyClient,
                            response = response,
                            startByte = startByte,
                            expectedSizeBytes = expectedSizeBytes,
                            outputFile = outputFile,
                            progressEmitter = { downloaded, total ->
                                reportProgress(
                                    progressThrottle,
                                    onProgress,
                                    onStage,
                                    downloaded,
                                    total,
                                )
                            },
                            isActive = { continuation.isActive },
                        ) }
                    } catch (error: Exception) {
                        // HTTP-status, range and size errors from writeResponseToFile all reach
                        // downloadWithRetry through this path.
                        continuation.resumeWithException(error)
                        return
                    }
                    continuation.resume(Unit)
                }

                // Unlike executeCall, a cancelled call's IOException is passed on as it is.
                override fun onFailure(call: Call, e: IOException) {
                    continuation.resumeWithException(e)
                }
            })
        }
    }

    companion object {
        private const val ONE_SECOND_MS = 1_000L
        /**
         * The number of retries after the first attempt, so a download makes at most four
         * attempts.
         */
        private const val MAX_DOWNLOAD_RETRIES = 3

        /**
         * Loops over resumeDownload until it succeeds. Cancellation is rethrown at once, and any
         * error that is not an HTTP status error is retried like an I/O error. The throttle lives
         * across attempts, so progress thinning carries over between retries.
         */
        @JvmStatic
        suspend fun downloadWithRetry(
            client: UpdateProxyClient,
            downloadUrl: String,
            expectedSizeBytes: Long,
            outputFile: File,
            onProgress: (Long, Long) -> Unit,
            onStage: (DialogEvent) -> Unit,
        ) {
            // Creates missing parent directories so RandomAccessFile can create the output file.
            outputFile.parentFile?.mkdirs()
            val throttle = DownloadProgressThrottle()
            var attempt = 0
            while (true) {
                try {
                    onStage(ConnectingState.INSTANCE)
                    client.resumeDownload(
                        downloadUrl,
                        expectedSizeBytes,
                        outputFile,
                        throttle,
                        onProgress,
                        onStage,
                    )
                    return
                } catch (error: Exception) {
                    // Rethrown before any retry check, so cancellation is never retried or
                    // delayed.
                    if (error is CancellationException) {
                        throw error
                    }
                    // A 416 means the stored offset is unusable. Deleting the file makes the retry
                    // request the whole package without a Range header.
                    if (error is HttpStatusException && error.statusCode == 416) {
                        outputFile.delete()
                    }
                    // Only HTTP errors with a non-transient status are final.
                    val retryable = error is IOException ||
                        ((error as? HttpStatusException)?.statusCode?.let {
                            it == 408 || it == 416 || it == 429 || it in 500..599
                        } ?: true)
                    // attempt counts retries already made, so failures at attempts 0, 1 and 2 are
                    // retried and the fourth failure is thrown.
                    if (!retryable || attempt >= MAX_DOWNLOAD_RETRIES) {
                        throw error
                    }
                    attempt++
                    val delayMs = when (attempt) {
                        // Backoff after retries 1, 2 and 3 is 1 s, 2 s and 4 s; the else branch
                        // covers retry 3.
                        1 -> ONE_SECOND_MS
                        2 -> 2 * ONE_SECOND_MS
                        else -> 4 * ONE_SECOND_MS
                    }
                    // The stage is reported before sleeping, so the UI can show the retry number
                    // and the wait.
                    onStage(RetryingState(attempt, delayMs))
                    delay(delayMs)
                }
            }
        }

        /**
         * Checks the status, gets a write plan from the Content-Range header and the lengths, then
         * streams the body into outputFile. It throws when the byte counts do not match the plan.
         */
        @Throws(
            HttpStatusException::class,
            InvalidResponseException::class,
            IOException::class,
        )
        @JvmStatic
        fun writeResponseToFile(
            client: UpdateProxyClient,
            response: Response,
            startByte: Long,
            expectedSizeBytes: Long,
            outputFile: File,
            progressEmitter: (Long, Long) -> Unit,
            isActive: () -> Boolean,
        ) {
            // These two statuses get fixed messages; any other non-2xx status is thrown with "HTTP
            // <code>". downloadWithRetry treats 416 and 503 as retryable.
            when (response.code) {
                503 -> throw HttpStatusException(503, "download capacity reached")
                416 -> throw HttpStatusException(416, "HTTP 416")
            }
            if (response.code !in 200..299) {
                throw HttpStatusException(
                    response.code,
                    "HTTP ${response.code}",
                )
            }

            // A 2xx response without a body is rejected before any file is touched.
            val body = response.body ?: throw InvalidResponseException.INVALID_RESPONSE

            // The plan tells whether to append at startByte or rewrite from zero, how many bytes
            // count as done, and what total and response length to expect.
            val plan = try {
                ContentRangeParser.planFromResponse(
                    startByte,
                    response.code,
                    response.header("Content-Range"),
                    body.contentLength(),
                    expectedSizeBytes,
                )
            } catch (error: ContentRangeException) {
                // A range the parser rejects makes the partial file unusable, so it is deleted
                // before the error reaches the retry loop.
                outputFile.delete()
                throw error
            }

            // A resume request the plan says not to append to is restarted: the old partial file
            // is deleted and rewritten from zero.
            if (startByte > 0L && !plan.append) {
                outputFile.delete()
            }

            // When appending, progress starts from the bytes already on disk, so the first report
            // is, for example, 400 of 1000, not 0.
            var downloadedTotal = plan.downloadedBeforeResponse
            val totalSize = plan.totalBytes
            progressEmitter(downloadedTotal, totalSize)

            // Both streams close even when the loop throws, so the file handle is not left open on
            // cancellation.
            body.source().inputStream().use { input ->
                RandomAccessFile(outputFile, "rw").use { output ->
                    if (plan.append) {
                        output.seek(startByte)
                    } else {
                        output.setLength(0L)
                    }

                    // isActive is checked before each 8 KiB read, so a cancelled coroutine stops
                    // the copy within one buffer.
                    val buffer = ByteArray(8192)
                    var responseTotal = 0L
                    while (true) {
                        if (!isActive()) {
                            throw CancellationException("Update download cancelled")
                        }
                        val bytesRead = input.read(buffer)
                        if (bytesRead <= 0) {
                            break
                        }
                        output.write(buffer, 0, bytesRead)
                        downloadedTotal += bytesRead
                        responseTotal += bytesRead
                        progressEmitter(downloadedTotal, totalSize)
                    }

                    // When the plan knows the response length, a body that ends early is an
                    // IOException, which downloadWithRetry retries.
                    plan.expectedResponseBytes?.let { expected ->
                        if (responseTotal != expected) {
                            throw IOException(
                                "Incomplete update response: received $responseTotal of $expected bytes",
                            )
                        }
                    }

                    // The whole file must reach the known total. Example: 400 bytes on disk plus
                    // 500 received against a total of 1000 fails here.
                    if (totalSize > 0L && downloadedTotal != totalSize) {
                        throw IOException(
                            "Incomplete update package: downloaded $downloadedTotal of $totalSize bytes",
                        )
                    }
                    // With no known total, a last report uses the downloaded count as the total so
                    // listeners see completion.
                    if (totalSize <= 0L && downloadedTotal > 0L) {
                        progressEmitter(downloadedTotal, downloadedTotal)
                    }
                }
            }
        }

        /**
         * Sends progress and a DownloadProgress stage to the listeners unless the throttle drops
         * the report. Comparisons use values clamped to zero, while the callbacks get the raw
         * arguments.
         */
        @JvmStatic
        fun reportProgress(
            throttle: DownloadProgressThrottle,
            onProgress: (Long, Long) -> Unit,
            onStage: (DialogEvent) -> Unit,
            downloadedBytes: Long,
            totalBytes: Long,
        ) {
            // Despite its name, nowNs holds milliseconds from the monotonic nanoTime clock.
            val nowNs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime())
            val progressDownloaded = downloadedBytes.coerceAtLeast(0L)
            val progressTotal = totalBytes.coerceAtLeast(0L)
            // The first report always goes out; later ones only when the values changed and
            // progress went backwards, finished, or the minimum interval has passed.
            val shouldEmit = if (!throttle.hasPending) {
                // The first report sets the throttle state: pendingTotalBytes gets the downloaded
                // count and pendingDownloadedBytes gets the total, and later comparisons read them
                // the same way.
                throttle.hasPending = true
                throttle.pendingTotalBytes = progressDownloaded
                throttle.pendingDownloadedBytes = progressTotal
                throttle.pendingEmitAtMs = nowNs
                throttle.lastKnownDownloadedBytes = progressDownloaded
                true
            } else {
                // A drop in the downloaded count or a clock behind the last emit time counts as
                // non-monotonic, which bypasses the interval check.
                val isMonotonicIncrease = progressDownloaded >= throttle.lastKnownDownloadedBytes &&
                    nowNs >= throttle.pendingEmitAtMs
                val intervalReached = nowNs - throttle.pendingEmitAtMs >=
                    throttle.minIntervalMs
                throttle.lastKnownDownloadedBytes = progressDownloaded
                // A report at or past a known total always goes out, so the last progress value is
                // not lost to throttling.
                val isFinal = progressTotal > 0L && progressDownloaded >= progressTotal
                // Repeated identical values are dropped regardless of timing, including the final
                // one.
                val valueChanged = progressDownloaded != throttle.pendingTotalBytes ||
                    progressTotal != throttle.pendingDownloadedBytes
                // Example: after emitting 0 of 1000, a report of 8192 of 1000 arriving before
                // minIntervalMs is dropped, while 1000 of 1000 is sent at once.
                if (!valueChanged) {
                    false
                } else if (isMonotonicIncrease && !isFinal && !intervalReached) {
                    false
                } else {
                    throttle.pendingTotalBytes = progressDownloaded
                    throttle.pendingDownloadedBytes = progressTotal
                    throttle.pendingEmitAtMs = nowNs
                    true
                }
            }
            // A dropped report updates only lastKnownDownloadedBytes, so the next report is
            // compared with the last emitted values.
            if (!shouldEmit) {
                return
            }
            // Both callbacks run on whatever thread is reporting, which during streaming is the
            // OkHttp callback thread.
            onProgress(downloadedBytes, totalBytes)
            onStage(DownloadProgress(downloadedBytes, totalBytes))
        }
    }
}
