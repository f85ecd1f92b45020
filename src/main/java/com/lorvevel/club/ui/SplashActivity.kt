/*
 * Runs the splash gate in front of MainActivity. onCreate builds the splash UI and logo animation,
 * then runs runtime security checks. It then either jumps straight to a local server build or
 * calls scheduleZalronoRetry, which starts one coroutine: that coroutine starts the ZalroNo proxy,
 * takes the first mesh node and passes both to runStartupFlow. runStartupFlow picks a route,
 * decides whether update work is needed, runs the shell check and then the resource check through
 * an UpdateProxyClient, and ends in launchMainActivity or a blocked status. The startupJob,
 * zalronoConnecting and launched fields gate retries, and bootLogs carries every log line into
 * MainActivity. The two update stores keep pending update status across launches, so a mandatory
 * update found once keeps blocking later starts.
 */
package com.lorvevel.club.ui

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Debug
import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope
import app.zalrono.ZalroNoAddressCodeConfig
import app.zalrono.ProxyStartResult
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import app.network2.NetworkStates
import app.network2.NodeListLoader
import app.security.SecurityAction
import app.security.SecurityFinding
import app.security.SecurityReport
import app.security.SecurityRules
import app.splash.UpdateMetadataCheckTask
import app.splash.GameNodeConnectTask
import app.splash.LogoAnimationListener
import app.splash.RetryChoice
import app.splash.UpdateVersionFetch
import app.splash.ShellVersionRequest
import app.splash.SplashClickListener
import app.splash.StartupDecision
import app.splash.UpdateCancelledException
import app.splash.UpdatePromptRunnable
import app.tunnel.TunnelManager
import app.ui.LogoAnimatorUpdateListener
import app.update.ServerErrorException
import app.update.UpdateProxyClient
import app.update.VersionUpdateException
import app.update.downloadResourcePackage
import app.update.downloadShellPackage
import app.update2.ResourceUpdateStore
import app.update2.ShellUpdateStore
import app.update2.UnknownSourcesException
import com.zalrono.sdk.ZalronoReadinessChannel
import com.funpoker.app.BuildConfig
import com.funpoker.app.R
import com.lorvevel.club.App
import com.lorvevel.club.MainActivity
import com.lorvevel.club.network.GameNode
import com.lorvevel.club.network.NodeList
import com.lorvevel.club.network.http.ShellVersionCheckResponse
import com.lorvevel.club.network.http.VersionCheckResponse
import com.lorvevel.club.update.VersionInfo
import device.security.DeviceSecuritySdk
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import java.io.File
import java.net.URI
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

/**
 * Splash gate in front of MainActivity. It runs runtime security checks, then picks a network
 * route (ZalroNo proxy, then tunnel, then direct), then runs shell and resource update checks.
 * MainActivity is launched at most once, and the launched flag stops any further retries.
 */
class SplashActivity : ComponentActivity() {
    /**
     * These views are bound in onCreate; they are lateinit, so setStatus and the other UI helpers
     * must not run before findViewById has filled them.
     */
    private lateinit var statusText: TextView
    private lateinit var versionText: TextView
    private lateinit var splashProgress: ProgressBar
    private lateinit var splashProgressPercent: TextView
    /**
     * Hidden by scheduleZalronoRetry when an attempt starts, and made visible again only by
     * showZalronoBlocked.
     */
    lateinit var zalroNoReconnectButton: TextView
    private lateinit var splashBrand: View
    private lateinit var splashBottomPanel: View
    private lateinit var splashLogo: DiamondAssemblyLogoView
    /**
     * Each entry is a timestamped line built by log; launchMainActivity hands a copy to
     * MainActivity under "boot_logs".
     */
    private val bootLogs = ArrayList<String>()
    /**
     * Lazy, so applicationContext is only read once the activity exists. Its status feeds
     * mandatoryUpdatePending and checkResourcesLaunchable, and runResourceUpdateCheck saves or
     * clears it.
     */
    private val resourceUpdateState by lazy { ResourceUpdateStore(applicationContext) }
    /**
     * Holds the last shell update response. Its available and mandatory flags decide
     * shellPendingDecision and mandatoryUpdatePending on this launch and on later ones.
     */
    private val shellUpdateStore by lazy { ShellUpdateStore(applicationContext) }
    /**
     * The single running startup coroutine. scheduleZalronoRetry refuses to start another while it
     * is active, and onDestroy cancels it.
     */
    @JvmField var startupJob: Job? = null
    /**
     * While true, scheduleZalronoRetry returns at once; the activity result callback clears it
     * before asking for a retry.
     */
    @JvmField var zalronoConnecting = false
    /**
     * Set by launchMainActivity just before the intent is started; after that no retry can begin.
     */
    @JvmField var launched = false
    /**
     * Event id returned by NetworkStates.publishState. It is refreshed in onCreate and on every
     * connectZalrono, passed to restartProxy and sent to MainActivity as "network_event_id".
     */
    var networkEventId = 0L
    /**
     * Whatever result the launched screen returns, startup is retried through scheduleZalronoRetry.
     * That call does nothing if a job is still running or launch already happened.
     */
    @JvmField val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { _ -> zalronoConnecting = false; scheduleZalronoRetry(this) }

    /**
     * Steps that take the activity as an explicit argument; the instance wrappers after this
     * object forward to them.
     */
    companion object {
        /**
         * Returns null when no root public key is configured, when bootstrap yields nothing, when
         * there are no peers, or on any exception. When the peers produce game nodes, they are
         * merged with the bundled nodes and the merged list is cached. The caller still gets only
         * the peer-derived list.
         */
        @JvmStatic suspend fun fetchMeshNodes(activity: SplashActivity, app: App): NodeList? {
            try {
                if (app.meshConfig.rootPublicKey.isEmpty()) {
                    return null
                }
                val result = app.meshConfig.bootstrap(app.meshBootstrap)
                if (result == null) {
                    return null
                }
                val peers = result.peers
                if (peers.isEmpty()) {
                    return null
                }
                // If the peers give no game nodes, the list is still returned, so the caller's
                // firstOrNull yields null and no cache is written.
                val nodeListFromPeers = NodeList.fromPeers(peers)
                if (nodeListFromPeers.gameNodes.isNotEmpty()) {
                    val nodeProvider = app.nodeProvider
                    val merged = NodeListLoader.mergeNodeLists(nodeListFromPeers, nodeProvider.loadBundledNodes())
                    // The merged list goes to cached_nodes.json in filesDir. A write failure lands
                    // in the catch below and turns the whole result into null, even though peers
                    // were found.
                    File(nodeProvider.context.filesDir, "cached_nodes.json")
                        .writeText(nodeProvider.json.encodeToString(NodeList.serializer(), merged))
                }
                return nodeListFromPeers
            } catch (e: Exception) {
                return null
            }
        }

        /**
         * Returns false without trying when there is no node or its tunnelPort is zero or
         * negative. The TunnelManager is stored on App only when connect reports success.
         */
        @JvmStatic suspend fun checkTunnelReachable(activity: SplashActivity, app: App, node: GameNode?): Boolean {
            if (node == null || node.tunnelPort <= 0) {
                return false
            }
            return try {
                // A base URL without a host makes host null. The !! then throws, and the catch
                // below turns that into false.
                val host = URI(node.apiBaseUrl).host!!
                val tunnelManager = TunnelManager(host, node.tunnelPort)
                val tunnelConnect = tunnelManager.connect()
                if (tunnelConnect) {
                    app.tunnelManager = tunnelManager
                }
                tunnelConnect
            } catch (e: Exception) {
                false
            }
        }

        /**
         * Route priority is zalrono, then tunnel, then direct. The tunnel is probed only when
         * ZalroNo did not start and waitForNetwork is false, and the probe is capped at 12s with
         * false on timeout.
         */
        @JvmStatic suspend fun runStartupFlow(activity: SplashActivity, app: App, waitForNetwork: Boolean, node: GameNode?, proxy: ProxyStartResult) {
            // waitForNetwork receives the skipTunnel flag from scheduleZalronoRetry. The tunnel
            // probe is therefore skipped when that flag is set or when ZalroNo is already up.
            val zalronoStarted = proxy.started
            val tunnelUp = if (!waitForNetwork && !zalronoStarted) {
                activity.runWithTimeout("Tunnel proxy", 12000L, false) { GameNodeConnectTask(activity, app, node).run() as Boolean }
            } else {
                false
            }
            // This label travels to MainActivity as the "local_proxy_kind" extra.
            val appPhase = if (zalronoStarted) {
                "zalrono"
            } else {
                if (tunnelUp) "tunnel" else "direct"
            }
            if (zalronoStarted) {
                activity.log("ZalroNo update proxy selected: " + proxy.listenAddr, false)
            }
            val proxyBaseUrl = proxy.proxyBaseUrl
            val addressConfig = proxy.addressConfig
            // The update route counts as usable only when the proxy started, an address config
            // exists and its normalized update address code is not blank.
            val zalronoUpdateReady = proxy.started && addressConfig != null && !addressConfig.normalizedUpdateAddressCode.isNullOrBlank()
            val updateAddressCode = if (proxy.started && addressConfig != null) addressConfig.normalizedUpdateAddressCode else null
            val updateAddressScheme = addressConfig?.normalizedUpdateScheme
            val appApiBaseUrl = if (proxy.started && addressConfig != null) addressConfig.apiBaseUrl else null
            // API URL precedence is the ZalroNo address config, then the tunnel loopback port
            // 18080, then the mesh node. It stays null when none applies.
            val apiUrl = appApiBaseUrl ?: if (tunnelUp) "http://127.0.0.1:18080" else node?.apiBaseUrl
            val appWebSocketUrl = if (proxy.started && addressConfig != null) addressConfig.webSocketUrl else null
            val wsUrl = appWebSocketUrl ?: if (tunnelUp) "ws://127.0.0.1:18080/ws" else node?.wsUrl
            val serviceBaseUrl = proxy.proxyBaseUrl ?: apiUrl
            if (serviceBaseUrl != null) {
                val cleanServiceBase = serviceBaseUrl.trim().trimEnd('/')
                if (cleanServiceBase.isNotBlank()) {
                    DeviceSecuritySdk.setServiceId("$cleanServiceBase/api/v1")
                }
            }
            activity.setStatus(activity.getString(R.string.security_channel_initializing), 54)
            if (zalronoStarted) {
                activity.log("ZalroNo background prewarm scheduled: WebSocket + update_service", false)
                val proxyManager = app.zalroNoProxyManager
                // Prewarming is only requested when ZalroNo started, and it is started before the
                // wait on the security device below.
                proxyManager.prewarmInBackground(ZalronoReadinessChannel.WEBSOCKET)
                proxyManager.prewarmUpdateServiceInBackground()
            }
            activity.waitForSecurityDevice()
            // True for either local route, ZalroNo or tunnel; it selects the loopback fallback
            // URLs in launchMainActivity.
            val useLocalProxy = zalronoStarted || tunnelUp
            val hasWebAssets = activity.hasWebAssets()
            // Starts from the persisted store status, so a mandatory shell or resource update left
            // over from an earlier launch forces the full update flow.
            var updateFlowNeeded = activity.mandatoryUpdatePending()
            if (hasWebAssets && !updateFlowNeeded) {
                // When the ZalroNo update route is not usable, this block is skipped. An install
                // that has web assets and no pending mandatory update then launches with no update
                // check at all.
                if (zalronoUpdateReady && !proxyBaseUrl.isNullOrBlank() && !updateAddressCode.isNullOrBlank()) {
                    activity.setStatus(activity.getString(R.string.checking_shell_update), 66)
                    val metadataReady = activity.runWithTimeout("Update metadata", 12000L, false) {
                        UpdateMetadataCheckTask(app, proxyBaseUrl, updateAddressCode, updateAddressScheme).run() as Boolean
                    }
                    // Fetched metadata always goes through the update flow
                    updateFlowNeeded = if (!metadataReady) activity.mandatoryUpdatePending() else true
                }
                // Reached when no metadata check ran, or when it failed and nothing mandatory is
                // pending; the fast launch uses the route picked above.
                if (!updateFlowNeeded) {
                    activity.setStatus(activity.getString(R.string.startup_ready), 100)
                    activity.launchMainActivity(node, useLocalProxy, apiUrl, wsUrl, proxy.proxyBaseUrl, proxy.addressConfig, appPhase)
                    return
                }
            }
            // Recovery is attempted only when the ZalroNo update route is usable. Otherwise it
            // counts as not recovered.
            val zalronoRecovered = if (zalronoUpdateReady) app.zalroNoProxyManager.runStartupRecovery() else false
            // A needed update with no working update_service stops here and shows the reconnect
            // button. Without web assets and without ZalroNo, the flow continues below and ends in
            // checkResourcesLaunchable failing.
            if (updateFlowNeeded && !zalronoRecovered) {
                // The job then ends, so the reconnect button shown by this call can start a new
                // attempt through scheduleZalronoRetry.
                activity.showZalronoBlocked("A mandatory update is pending but update_service is unavailable")
                return
            }
            activity.setStatus(activity.getString(R.string.checking_shell_update), 66)
            // Passed as the enabled flag of buildZalronoProxy inside both checks. When false, both
            // checks fall back to the persisted store status.
            val updateServiceReady = zalronoUpdateReady && zalronoRecovered
            // STOP_STARTUP ends the flow with whatever status the shell handling left. The other
            // two decisions go on to the resource step or launch straight away.
            when (activity.checkShellUpdate(proxyBaseUrl, updateServiceReady, updateAddressCode, updateAddressScheme)) {
                StartupDecision.STOP_STARTUP -> {
                    activity.log("Shell update required; blocking startup", false)
                    return
                }
                StartupDecision.SKIP_RESOURCE_UPDATE_THIS_LAUNCH -> {
                    // Launches without a resource update only when assets exist and nothing
                    // mandatory is pending. Otherwise it falls through to the resource step below.
                    if (activity.hasWebAssets() && !activity.mandatoryUpdatePending()) {
                        activity.log("Shell update pending; skipping resource package update this launch", false)
                        activity.launchMainActivity(node, useLocalProxy, apiUrl, wsUrl, proxy.proxyBaseUrl, proxy.addressConfig, appPhase)
                        return
                    }
                    activity.log("Shell update pending; continuing required resource update flow", false)
                }
                StartupDecision.CONTINUE_STARTUP -> {
                }
            }
            activity.setStatus(activity.getString(R.string.checking_resource_update), 80)
            // A false result ends startup here. The callee has already set the status or shown a
            // dialog, and the reconnect button stays hidden.
            if (!activity.runResourceUpdateCheck(proxyBaseUrl, updateServiceReady, updateAddressCode, updateAddressScheme)) {
                activity.log("Resource package update required; blocking startup", false)
            } else {
                activity.setStatus(activity.getString(R.string.startup_ready), 100)
                activity.launchMainActivity(node, useLocalProxy, apiUrl, wsUrl, proxy.proxyBaseUrl, proxy.addressConfig, appPhase)
            }
        }

        /**
         * Does nothing while connecting, after launch, or while a startup job is active, so
         * repeated taps cannot start parallel flows. The reconnect button is hidden during the
         * attempt.
         */
        fun scheduleZalronoRetry(activity: SplashActivity, delayMs: Int? = null, reconnect: Boolean = true, skipTunnel: Boolean = false) {
            if (activity.zalronoConnecting || activity.launched) {
                return
            }
            val startupJob = activity.startupJob
            if (startupJob != null && startupJob.isActive) {
                return
            }
            activity.zalroNoReconnectButton.visibility = View.GONE
            // Launched in lifecycleScope, so destroying the activity also cancels the attempt.
            activity.startupJob = activity.lifecycleScope.launch {
                if (delayMs != null) {
                    delay(delayMs.toLong())
                }
                val app = activity.application as App
                // The reconnect flag reaches connectZalrono as waitForNetworkUp. It picks the
                // status text and progress (40 when reconnecting, 28 otherwise) and is passed to
                // restartProxy.
                val proxy = activity.connectZalrono(app, reconnect)
                // Only the first mesh node is used. With no node and no ZalroNo, the URLs handed on
                // can be null, and launchMainActivity then passes empty strings.
                val node = fetchMeshNodes(activity, app)?.gameNodes?.firstOrNull()
                runStartupFlow(activity, app, skipTunnel, node, proxy)
            }
        }

        private fun buildZalronoProxy(baseUrl: String?, updateAddressCode: String?, scheme: String?, enabled: Boolean): UpdateProxyClient? {
            if (baseUrl == null || baseUrl.isBlank()) {
                return null
            }
            if (!enabled || updateAddressCode == null || updateAddressCode.isBlank()) {
                return null
            }
            var clientScheme = scheme
            if (clientScheme == null || clientScheme.isBlank()) {
                clientScheme = "http"
            }
            return UpdateProxyClient(baseUrl, updateAddressCode, clientScheme)
        }

        /**
         * The positive button is update_now and the negative is update_later; only the positive
         * one gives true.
         */
        private suspend fun confirmUpdate(activity: SplashActivity, title: String, message: String, cancelable: Boolean): Boolean {
            return activity.showConfirmDialog(title, message, cancelable, activity.getString(R.string.update_now), activity.getString(R.string.update_later))
        }
    }

    // The companion's steps as the app/splash tasks call them, on this activity.
    internal suspend fun fetchMeshNodes(app: App) = fetchMeshNodes(this, app)

    internal suspend fun checkTunnelReachable(app: App, node: GameNode?) = checkTunnelReachable(this, app, node)

    internal suspend fun runStartupFlow(app: App, waitForNetwork: Boolean, node: GameNode?, proxy: ProxyStartResult) =
        runStartupFlow(this, app, waitForNetwork, node, proxy)

    protected override fun onCreate(savedInstanceState: Bundle?) {
        // installSplashScreen comes before super.onCreate, as the AndroidX splash screen API
        // requires.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        this.statusText = findViewById(R.id.splash_status)
        this.versionText = findViewById(R.id.splash_version)
        this.splashProgress = findViewById(R.id.splash_progress)
        this.splashProgressPercent = findViewById(R.id.splash_progress_percent)
        this.zalroNoReconnectButton = findViewById(R.id.splash_retry_connection)
        this.splashBrand = findViewById(R.id.splash_brand)
        this.splashBottomPanel = findViewById(R.id.splash_bottom_panel)
        this.splashLogo = findViewById(R.id.splash_logo)
        // Publishes the current network state once at creation; connectZalrono refreshes this id
        // on every attempt.
        this.networkEventId = NetworkStates.publishState(NetworkStates.currentState(applicationContext)).eventId
        findViewById<View>(R.id.splash_proxy_settings).setOnClickListener(SplashClickListener(this, 0))
        this.zalroNoReconnectButton.setOnClickListener(SplashClickListener(this, 1))
        this.versionText.text = getString(R.string.splash_version_label, BuildConfig.VERSION_NAME)
        // The first visible step at progress 10, shown while the layout animates in and the
        // security checks run.
        setStatus(getString(R.string.security_checking), 10)
        val density = resources.displayMetrics.density
        val animatedViews = listOf(this.splashBrand, this.splashBottomPanel)
        // Brand and bottom panel start invisible and 12dp lower. With density 3.0 that is 36px,
        // which the animation at the end of onCreate brings back to 0.
        animatedViews.forEach { view ->
            view.alpha = 0f
            view.translationY = 12f * density
        }
        val splashLogo = this.splashLogo
        // All logo progress values are reset to 0 first, so both branches below start from the
        // same state.
        splashLogo.cancelAnimations()
        val facets = splashLogo.facets
        facets.forEach { facet -> facet.assemblyProgress = 0f }
        splashLogo.topFacetProgress = 0f
        splashLogo.rightFacetProgress = 0f
        splashLogo.glowProgress = 0f
        // When animators are disabled on API 26 and above, the logo jumps to its end state: facets
        // fully assembled, glow fixed at 0.72, top and right facets at 0. Below API 26 this check
        // is skipped and the animators always run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !ValueAnimator.areAnimatorsEnabled()) {
            facets.forEach { facet -> facet.assemblyProgress = 1f }
            splashLogo.topFacetProgress = 0f
            splashLogo.rightFacetProgress = 0f
            splashLogo.glowProgress = 0.72f
            splashLogo.invalidate()
        } else {
            // Facets are staggered by 74ms each and each runs for 760ms, so the facet at index 3
            // starts at 222ms and finishes at 982ms.
            val facetAnimators = facets.mapIndexed { index, facet ->
                val facetIntro = ValueAnimator.ofFloat(0f, 1f)
                facetIntro.startDelay = index * 74L
                facetIntro.duration = 760L
                facetIntro.interpolator = DecelerateInterpolator(1.45f)
                facetIntro.addUpdateListener(LogoAnimatorUpdateListener(facet, splashLogo, 1))
                facetIntro
            }
            // The top, right and glow animators repeat forever after start delays of 2350, 2870
            // and 2610ms, so the set never ends on its own. It is kept in splashLogo.animators.
            val topAnimator = ValueAnimator.ofFloat(0f, 1f)
            topAnimator.startDelay = 2350L
            topAnimator.duration = 5600L
            topAnimator.repeatCount = ValueAnimator.INFINITE
            topAnimator.interpolator = AccelerateDecelerateInterpolator()
            topAnimator.addUpdateListener(LogoAnimationListener(splashLogo, 0))
            splashLogo.topAnimator = topAnimator
            val rightAnimator = ValueAnimator.ofFloat(0f, 1f)
            rightAnimator.startDelay = 2870L
            rightAnimator.duration = 5200L
            rightAnimator.repeatCount = ValueAnimator.INFINITE
            rightAnimator.interpolator = AccelerateDecelerateInterpolator()
            rightAnimator.addUpdateListener(LogoAnimationListener(splashLogo, 1))
            splashLogo.rightAnimator = rightAnimator
            val glowAnimator = ValueAnimator.ofFloat(0f, 1f)
            glowAnimator.startDelay = 2610L
            glowAnimator.duration = 4800L
            glowAnimator.repeatCount = ValueAnimator.INFINITE
            glowAnimator.interpolator = DecelerateInterpolator(1.2f)
            glowAnimator.addUpdateListener(LogoAnimationListener(splashLogo, 2))
            splashLogo.glowAnimator = glowAnimator
            val splashAnimatorSet = AnimatorSet()
            // listOfNotNull drops any unset looping animator before all of them are played
            // together with the facet intros.
            splashAnimatorSet.playTogether(listOfNotNull(splashLogo.topAnimator, splashLogo.rightAnimator, splashLogo.glowAnimator) + facetAnimators)
            splashLogo.animators.add(splashAnimatorSet)
            splashAnimatorSet.start()
        }
        // The brand starts fading in at 220ms and the bottom panel at 340ms; each takes 520ms.
        animatedViews.forEachIndexed { index, view ->
            view.animate().alpha(1f).translationY(0f).setStartDelay(index * 120L + 220L).setDuration(520L).setInterpolator(DecelerateInterpolator(1.4f)).start()
        }
        // A blocked device keeps the splash on screen with the security_blocked status; no startup
        // job is ever scheduled.
        if (!runSecurityChecks()) {
            return
        }
        // The local server build skips routing and updates entirely. It uses port 9080, and
        // localProxy false makes the proxy kind "direct".
        if (BuildConfig.FORCE_LOCAL_SERVER) {
            launchMainActivity(null, false, "http://127.0.0.1:9080", "ws://127.0.0.1:9080/ws")
            return
        }
        // The first attempt runs with reconnect false, so connectZalrono shows network_connecting
        // at progress 28.
        scheduleZalronoRetry(this, reconnect = false)
    }

    protected override fun onDestroy() {
        // Cancelling reaches the suspended steps: the CancellationException catches rethrow, and
        // showConfirmDialog dismisses any open dialog.
        this.startupJob?.cancel()
        this.startupJob = null
        super.onDestroy()
    }

    /**
     * Returns true when web assets exist. Otherwise it shows update_failed, keeps the current
     * progress and logs the reason as an error.
     */
    fun checkWebAssetsOrFail(reason: String): Boolean {
        if (hasWebAssets()) {
            return true
        }
        setStatus(getString(R.string.update_failed), null)
        log("$reason; cannot start WebView", true)
        return false
    }

    /**
     * The zalronoRecovered argument is the flow's updateServiceReady. Without a client, on a 12s
     * timeout or on a generic failure, the result comes from the persisted shell status. No update
     * clears that status and continues; an available update is saved and handled.
     */
    suspend fun checkShellUpdate(baseUrl: String?, zalronoRecovered: Boolean, updateAddressCode: String?, updateAddressScheme: String?): StartupDecision {
        val updateBase = buildZalronoProxy(baseUrl, updateAddressCode, updateAddressScheme, zalronoRecovered)
        if (updateBase == null) {
            log("ZalroNo update proxy unavailable; shell update check skipped", true)
            return shellPendingDecision()
        }
        return try {
            val response = withTimeoutOrNull(12000L) { ShellVersionRequest(updateBase).run() as ShellVersionCheckResponse }
            if (response == null) {
                log("Shell update metadata check timed out", true)
                shellPendingDecision()
            } else {
                if (!response.available) {
                    shellUpdateStore.prefs.edit().clear().apply()
                    StartupDecision.CONTINUE_STARTUP
                } else {
                    shellUpdateStore.save(response)
                    log("Shell update available: ${response.version}, mandatory=${response.mandatory}", false)
                    handleShellUpdate(updateBase, response, false)
                }
            }
        } catch (e: CancellationException) {
            // Rethrown so that cancellation is not swallowed by the generic Exception catch below
            // and turned into a startup decision.
            throw e
        } catch (e: ServerErrorException) {
            // A server error is treated as shell updates not being configured: stored status is
            // dropped and startup continues.
            shellUpdateStore.prefs.edit().clear().apply()
            log("Shell update not configured: ${e.message}", false)
            StartupDecision.CONTINUE_STARTUP
        } catch (e: Exception) {
            log("Shell update check failed: ${e.message}", true)
            shellPendingDecision()
        }
    }

    /**
     * True means startup may launch. Metadata comes through UpdateVersionFetch with a 12s limit.
     * Timeouts and generic failures fall back to checkResourcesLaunchable, and a too-old shell is
     * passed to the shell error handling.
     */
    suspend fun runResourceUpdateCheck(baseUrl: String?, zalronoRecovered: Boolean, updateAddressCode: String?, updateAddressScheme: String?): Boolean {
        val updateBase = buildZalronoProxy(baseUrl, updateAddressCode, updateAddressScheme, zalronoRecovered)
        if (updateBase == null) {
            log("ZalroNo update proxy unavailable; remote resource update disabled", true)
            return checkResourcesLaunchable("ZalroNo update proxy unavailable")
        }
        val currentVersion = VersionInfo.loadLatestVersion(this)
        val response = try {
            withTimeoutOrNull(12000L) { UpdateVersionFetch(updateBase, currentVersion).run() as VersionCheckResponse }
                ?: return checkResourcesLaunchable("Resource package metadata check timed out")
        } catch (e: CancellationException) {
            throw e
        } catch (e: VersionUpdateException) {
            // The resource check passes only if the shell handling returns CONTINUE_STARTUP, after
            // the user confirmed and the gate cleared.
            return handleShellVersionError(updateBase, e) == StartupDecision.CONTINUE_STARTUP
        } catch (e: Exception) {
            log("Update metadata check failed: ${e.message}", true)
            return checkResourcesLaunchable("Update metadata check failed")
        }
        try {
            // The download page URL is saved from every response, before the update-available
            // check.
            resourceUpdateState.saveDownloadPageUrl(response)
            val assetsMissing = !hasWebAssets()
            if (!response.hasUpdate) {
                resourceUpdateState.clear()
                return checkWebAssetsOrFail("No resource update package is available")
            }
            val info = VersionInfo(response.version)
            // The staleness check applies only when assets exist. With assets missing, even an
            // older remote package is accepted and downloaded.
            if (!assetsMissing && !VersionInfo.isAtLeast(info, currentVersion)) {
                resourceUpdateState.clear()
                log("Ignoring stale resource package: remote=${response.version}, current=${currentVersion.version}", false)
                return checkWebAssetsOrFail("Remote resource package is older than current resources")
            }
            // Saved before downloading, so a failed mandatory download leaves a pending mandatory
            // status that blocks the next launch too.
            resourceUpdateState.save(response)
            log("Resource package update available: ${response.version}, size=${response.size}, mandatory=${response.mandatory}, missingLaunchResources=$assetsMissing", false)
            // An optional update with assets present is offered in a cancellable dialog.
            // Declining, or any download outcome, still launches if assets exist afterwards; state
            // is cleared only after a successful download.
            if (!response.mandatory && !assetsMissing) {
                if (!confirmResourceUpdate(response)) {
                    log("Optional update declined", false)
                    return checkWebAssetsOrFail("Resource package is missing after update check")
                }
                if (downloadResourceWithRetry(updateBase, response, true, true)) {
                    resourceUpdateState.clear()
                }
                return checkWebAssetsOrFail("Resource package is missing after update check")
            }
            // A mandatory update, or any update when assets are missing, downloads without asking
            // and cannot be cancelled; a failure here blocks startup.
            if (!downloadResourceWithRetry(updateBase, response, false, false)) {
                return false
            }
            resourceUpdateState.clear()
            return checkWebAssetsOrFail("Resource package is missing after update check")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            log("Update flow failed: ${e.message}", true)
            return checkResourcesLaunchable("Update flow failed")
        }
    }

    /**
     * Launchable means no stored mandatory resource update and web assets present. Assets on disk
     * with a stored available and mandatory status still give false.
     */
    private fun checkResourcesLaunchable(reason: String): Boolean {
        val status = resourceUpdateState.status
        val launchable = !(status.available && status.mandatory) && hasWebAssets()
        if (!launchable) {
            setStatus(getString(R.string.update_failed), null)
            log("$reason; mandatory or launchable resource requirements are not satisfied", true)
        }
        return launchable
    }

    private suspend fun confirmResourceUpdate(response: VersionCheckResponse): Boolean {
        val title = getString(R.string.resource_update_available)
        val notes = response.releaseNotes
        // Blank release notes fall back to the same string as the title.
        val message = if (notes.isBlank()) getString(R.string.resource_update_available) else notes
        return confirmUpdate(this, title, message, true)
    }

    /**
     * Loops until the download succeeds (true), the user cancels (false) or the user skips after a
     * failure (false). The retry dialog is cancelable only for optional updates, and its message
     * differs for required ones.
     */
    suspend fun downloadResourceWithRetry(baseUrl: UpdateProxyClient, response: VersionCheckResponse, cancellable: Boolean, optional: Boolean): Boolean {
        var downloadResult = downloadResourcePackage(baseUrl, response, cancellable)
        while (true) {
            if (downloadResult.isSuccess) {
                return true
            }
            val error = downloadResult.exceptionOrNull()
            if (error is UpdateCancelledException) {
                break
            }
            val title = getString(R.string.update_download_failed)
            val message = getString(if (optional) R.string.update_download_failed_retry_or_skip else R.string.update_mandatory)
            val choice = askRetryOrSkip(title, message, optional)
            if (choice == RetryChoice.SKIP) {
                if (optional) {
                    log("Optional resource package update failed; user skipped retry", true)
                } else {
                    log("Required resource package update failed; user skipped retry", true)
                }
                return false
            }
            downloadResult = downloadResourcePackage(baseUrl, response, cancellable)
        }
        log("Optional resource package download cancelled by user", false)
        return false
    }

    /**
     * A true dialog result maps to RETRY; any false result maps to SKIP.
     */
    suspend fun askRetryOrSkip(title: String, message: String, cancelable: Boolean): RetryChoice {
        val choice = showConfirmDialog(title, message, cancelable, getString(R.string.retry_update), getString(R.string.skip_update))
        return if (choice) RetryChoice.RETRY else RetryChoice.SKIP
    }

    /**
     * Exceptions from the download become a failed Result instead of propagating, so the retry
     * loop can check their type.
     */
    @JvmName("downloadResourcePackage") suspend fun downloadResourcePackage(baseUrl: UpdateProxyClient, response: VersionCheckResponse, cancellable: Boolean): Result<Unit> {
        return coroutineScope {
            return@coroutineScope runCatching { baseUrl.downloadResourcePackage(this@SplashActivity, response, cancellable) }
        }
    }

    /**
     * With force set, an optional response is turned into a mandatory one before saving. Mandatory
     * updates go through the confirmation loop. Declining an optional update returns
     * SKIP_RESOURCE_UPDATE_THIS_LAUNCH.
     */
    suspend fun handleShellUpdate(baseUrl: UpdateProxyClient, response: ShellVersionCheckResponse, force: Boolean): StartupDecision {
        val shellResponse = if (force && !response.mandatory) {
            ShellVersionCheckResponse.asMandatory(response)
        } else {
            response
        }
        val shellForced = force || shellResponse.mandatory
        shellUpdateStore.save(shellResponse)
        val notes = shellResponse.releaseNotes
        if (!shellResponse.isOptional()) {
            val message = if (notes.isBlank()) getString(R.string.shell_update_mandatory) else notes
            return if (confirmMandatoryShellUpdate(baseUrl, message)) StartupDecision.CONTINUE_STARTUP else StartupDecision.STOP_STARTUP
        }
        if (shellForced) {
            // The forced download cannot be cancelled. Whatever it returns, startup stops here.
            downloadShellWithRetry(baseUrl, shellResponse, false)
            return StartupDecision.STOP_STARTUP
        }
        val title = getString(R.string.shell_update_available)
        val message2 = if (notes.isBlank()) getString(R.string.shell_update_available) else notes
        if (!confirmUpdate(this, title, message2, true)) {
            log("Optional shell update declined", false)
            return StartupDecision.SKIP_RESOURCE_UPDATE_THIS_LAUNCH
        }
        // downloadShellWithRetry gives false after a successful download, so a fetched shell stops
        // startup at the install prompt. True means an optional update was cancelled or skipped,
        // and startup goes on without resource updates.
        return if (downloadShellWithRetry(baseUrl, shellResponse, true)) StartupDecision.SKIP_RESOURCE_UPDATE_THIS_LAUNCH else StartupDecision.STOP_STARTUP
    }

    /**
     * If the error carries an available shell response, it goes through forced handling. Otherwise
     * the error text, or the default mandatory message when blank, drives the confirmation loop.
     */
    suspend fun handleShellVersionError(baseUrl: UpdateProxyClient, error: VersionUpdateException): StartupDecision {
        log("Shell version too old: ${error.message}", true)
        val server = error.versionCheckResponse
        if (server != null && server.available) {
            return handleShellUpdate(baseUrl, server, true)
        }
        val errorMessage = error.message ?: ""
        val message = if (errorMessage.isBlank()) getString(R.string.shell_update_mandatory) else errorMessage
        return if (confirmMandatoryShellUpdate(baseUrl, message)) StartupDecision.CONTINUE_STARTUP else StartupDecision.STOP_STARTUP
    }

    /**
     * Repeats a non-cancelable dialog until the user declines (false) or a recheck settles it. An
     * available update is handled as forced, and none available passes only if verifyShellGate
     * clears. Failed rechecks are logged and the dialog is shown again.
     */
    suspend fun confirmMandatoryShellUpdate(baseUrl: UpdateProxyClient, message: String): Boolean {
        while (true) {
            if (!confirmUpdate(this, getString(R.string.shell_update_mandatory), message, false)) {
                log("Mandatory shell update declined", true)
                return false
            }
            try {
                val recheck = ShellVersionRequest(baseUrl).run() as ShellVersionCheckResponse
                when {
                    recheck.available -> return handleShellUpdate(baseUrl, recheck, true) == StartupDecision.CONTINUE_STARTUP
                    verifyShellGate(baseUrl) -> return true
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: ServerErrorException) {
                log("Shell update still not configured", true)
            } catch (e: Exception) {
                log("Shell re-check failed: ${e.message}", true)
            }
        }
    }

    /**
     * Sends a resource version request with the current version only for its side effect: no
     * exception means the minimum app version is met. VersionUpdateException means it is still
     * unmet, and other failures are logged; both give false.
     */
    suspend fun verifyShellGate(baseUrl: UpdateProxyClient): Boolean {
        return try {
            val current = VersionInfo.loadLatestVersion(this).version
            UpdateVersionFetch(baseUrl, VersionInfo(current)).run()
            log("Shell gate cleared (min_app_version satisfied)", false)
            true
        } catch (e: CancellationException) {
            throw e
        } catch (e: VersionUpdateException) {
            false
        } catch (e: Exception) {
            log("Shell gate verify failed: ${e.message}", true)
            false
        }
    }

    /**
     * Returns true only when an optional update is cancelled or skipped. It returns false when a
     * mandatory one is cancelled or skipped, and after a successful download, which sets the
     * install prompt status at 100.
     */
    suspend fun downloadShellWithRetry(baseUrl: UpdateProxyClient, response: ShellVersionCheckResponse, cancellable: Boolean): Boolean {
        var downloadResult = downloadShellPackage(baseUrl, response, cancellable)
        while (!downloadResult.isSuccess) {
            val error = downloadResult.exceptionOrNull()
            if (error is UpdateCancelledException) {
                log("Optional shell update download cancelled by user", false)
                return !response.mandatory
            }
            // The permission hint is shown as a toast, and the same retry or skip dialog follows.
            if (error is UnknownSourcesException) {
                // The permission hint is shown, and the user is still offered a retry.
                Toast.makeText(this, R.string.shell_install_unknown_sources_required, Toast.LENGTH_LONG).show()
            }
            val title = getString(R.string.shell_update_failed)
            val message = getString(if (response.mandatory) R.string.shell_update_mandatory else R.string.update_download_failed_retry_or_skip)
            val choice = askRetryOrSkip(title, message, !response.mandatory)
            if (choice == RetryChoice.SKIP) {
                if (response.mandatory) {
                    log("Mandatory shell update failed; user skipped retry", true)
                    return false
                }
                log("Optional shell update failed; user skipped retry", true)
                return true
            }
            downloadResult = downloadShellPackage(baseUrl, response, cancellable)
        }
        setStatus(getString(R.string.shell_install_prompt), 100)
        return false
    }

    @JvmName("downloadShellPackage") suspend fun downloadShellPackage(baseUrl: UpdateProxyClient, response: ShellVersionCheckResponse, cancellable: Boolean): Result<File> {
        return coroutineScope {
            return@coroutineScope runCatching { baseUrl.downloadShellPackage(this@SplashActivity, response, cancellable) }
        }
    }

    /**
     * The downloaded copy in filesDir is checked first, then the bundled asset. Opening and
     * closing the asset stream serves as an existence probe, and any exception counts as missing.
     */
    private fun hasWebAssets(): Boolean {
        if (File(filesDir, "web/index.html").isFile()) {
            return true
        }
        try {
            assets.open("web/index.html").close()
            return true
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Returns at once when the SDK is not initialized. Otherwise it waits up to 3000ms; the
     * outcome is only logged and never blocks startup.
     */
    suspend fun waitForSecurityDevice() {
        if (!DeviceSecuritySdk.initialized) {
            return
        }
        log("Waiting for security device enrollment (up to 3000ms)...", false)
        val state = DeviceSecuritySdk.awaitState(3000L)
        val deviceId = state.deviceId
        val isReady = deviceId != null && deviceId.isNotBlank()
        val summary = if (isReady) {
            "Security device ready: deviceId=${state.deviceId}, trust=${state.trustLevel}"
        } else {
            "Device enrollment pending; continuing with install_id only"
        }
        log(summary, false)
    }

    /**
     * Used when the shell check could not run; startup is blocked only if the stored shell status
     * is both available and mandatory.
     */
    private fun shellPendingDecision(): StartupDecision {
        val status = shellUpdateStore.status
        if (status.available && status.mandatory) {
            setStatus(getString(R.string.update_failed), null)
            log("Mandatory shell update remains pending; startup is blocked", true)
            return StartupDecision.STOP_STARTUP
        }
        return StartupDecision.CONTINUE_STARTUP
    }

    /**
     * True when either store holds an available mandatory update; the shell store is checked
     * first.
     */
    private fun mandatoryUpdatePending(): Boolean {
        val shell = shellUpdateStore.status
        if (shell.available && shell.mandatory) {
            return true
        }
        val resource = resourceUpdateState.status
        return resource.available && resource.mandatory
    }

    /**
     * Since T is non-null, a null from withTimeoutOrNull can only mean a timeout. The status then
     * shows update_failed, a line such as "Tunnel proxy timed out after 12s" is logged (12000 /
     * 1000), and the fallback is returned.
     */
    suspend fun <T : Any> runWithTimeout(name: String, timeoutMs: Long, fallback: T, block: suspend () -> T): T {
        val result = withTimeoutOrNull(timeoutMs) { block() }
        if (result != null) {
            return result
        }
        setStatus(getString(R.string.update_failed), null)
        log("$name timed out after ${timeoutMs / 1000}s", true)
        return fallback
    }

    /**
     * Reconnects show network_reconnecting at 40 and first attempts network_connecting at 28. A
     * proxy failure is logged only when ZALRONO_ENABLED is set, but the result is returned either
     * way.
     */
    suspend fun connectZalrono(app: App, waitForNetworkUp: Boolean): ProxyStartResult {
        setStatus(getString(if (waitForNetworkUp) R.string.network_reconnecting else R.string.network_connecting), if (waitForNetworkUp) 40 else 28)
        networkEventId = NetworkStates.publishState(NetworkStates.currentState(applicationContext)).eventId
        val proxy = app.zalroNoProxyManager.restartProxy(waitForNetworkUp, networkEventId = networkEventId)
        if (!proxy.started) {
            if (BuildConfig.ZALRONO_ENABLED) {
                log("ZalroNo proxy unavailable: ${proxy.error}", true)
            }
        } else {
            log("ZalroNo HTTP route ready: ${proxy.listenAddr} (${proxy.source})", false)
        }
        return proxy
    }

    /**
     * Sets the retry message at progress 40 and logs the reason; the button shown here leads back
     * to scheduleZalronoRetry.
     */
    fun showZalronoBlocked(reason: String?) {
        val message = getString(R.string.network_unavailable_retry_later)
        log("ZalroNo startup blocked: $reason", true)
        setStatus(message, 40)
        // Shown again, which offers the manual retry.
        zalroNoReconnectButton.visibility = View.VISIBLE
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Null URLs fall back to the loopback port 18080 for a local proxy, then to the node's URLs,
     * then to an empty string. Every nullable extra is sent as an empty string rather than
     * omitted.
     */
    fun launchMainActivity(node: GameNode?, localProxy: Boolean, apiUrl: String? = null, wsUrl: String? = null, zalronoProxyUrl: String? = null, zalroNoAddressCodeConfig: ZalroNoAddressCodeConfig? = null, localProxyKind: String = if (localProxy) "tunnel" else "direct") {
        val targetApi = apiUrl ?: (if (localProxy) "http://127.0.0.1:18080" else node?.apiBaseUrl ?: "")
        val targetWs = wsUrl ?: (if (localProxy) "ws://127.0.0.1:18080/ws" else node?.wsUrl ?: "")
        // Set before startActivity so that no retry path can start a second flow once the hand-off
        // begins; finish then removes the splash.
        this.launched = true
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("game_node_id", node?.id ?: "")
        intent.putExtra("game_api_url", targetApi)
        intent.putExtra("game_ws_url", targetWs)
        intent.putExtra("zalrono_proxy_url", zalronoProxyUrl ?: "")
        intent.putExtra("zalrono_app_address_code", zalroNoAddressCodeConfig?.normalizedAppAddressCode ?: "")
        intent.putExtra("zalrono_update_address_code", zalroNoAddressCodeConfig?.normalizedUpdateAddressCode ?: "")
        intent.putExtra("zalrono_app_address_scheme", zalroNoAddressCodeConfig?.normalizedAppScheme ?: "")
        intent.putExtra("zalrono_update_address_scheme", zalroNoAddressCodeConfig?.normalizedUpdateScheme ?: "")
        intent.putExtra("zalrono_app_health_path", zalroNoAddressCodeConfig?.normalizedHealthPath ?: "")
        intent.putExtra("zalrono_websocket_path", zalroNoAddressCodeConfig?.normalizedWebSocketPath ?: "")
        intent.putExtra("local_proxy_kind", localProxyKind)
        intent.putExtra("network_event_id", this.networkEventId)
        // A copy, so later log calls on this activity do not change the list already sent.
        intent.putStringArrayListExtra("boot_logs", ArrayList<String>(this.bootLogs))
        startActivity(intent)
        finish()
    }

    /**
     * Each line reads "[<millis>] INFO: message" or "[<millis>] ERROR: message"; the error flag
     * also picks the logcat level under the tag SplashActivity.
     */
    fun log(message: String, error: Boolean) {
        val line = "[${System.currentTimeMillis()}] ${if (error) "ERROR" else "INFO"}: $message"
        this.bootLogs.add(line)
        if (error) {
            Log.e("SplashActivity", message)
        } else {
            Log.i("SplashActivity", message)
        }
    }

    /**
     * Suspends until UpdatePromptRunnable resumes the continuation with the user's choice. The
     * ObjectRef lets the cancellation handler reach the dialog created on the UI thread and
     * dismiss it there.
     */
    private suspend fun showConfirmDialog(title: String, message: String, cancelable: Boolean, positiveText: String, negativeText: String): Boolean {
        return suspendCancellableCoroutine { continuation ->
            val dialog = Ref.ObjectRef<Any?>()
            runOnUiThread(UpdatePromptRunnable(this, title, message, positiveText, negativeText, dialog, cancelable, continuation))
            continuation.invokeOnCancellation { runOnUiThread { (dialog.element as androidx.appcompat.app.AlertDialog?)?.dismiss() } }
        }
    }

    /**
     * A null progress changes only the text. Other values are clamped to 0..100, so 120 shows 100
     * and -5 shows 0, and the bar leaves indeterminate mode and animates.
     */
    fun setStatus(text: String, progress: Int?) {
        statusText.text = text
        if (progress == null) {
            return
        }
        val safeProgress = progress.coerceIn(0, 100)
        this.splashProgress.isIndeterminate = false
        this.splashProgress.setProgress(safeProgress, true)
        this.splashProgressPercent.text = getString(R.string.progress_percent, safeProgress)
    }

    /**
     * With checks disabled, the report is unflagged and startup is allowed. Otherwise findings
     * from debug, root, hooking, emulator and signing checks are collected. Any finding blocks
     * with the security_blocked status and a toast, while an enabled run with no findings is
     * allowed.
     */
    fun runSecurityChecks(): Boolean {
        val report: SecurityReport = if (!BuildConfig.RUNTIME_SECURITY_ENABLED) {
            SecurityReport(emptyList(), false)
        } else {
            val findings = ArrayList<SecurityFinding>()
            val maps = try {
                // If the memory map cannot be read, it becomes empty, and the memory-map checks
                // below find nothing.
                File("/proc/self/maps").readText(Charsets.UTF_8).lowercase(Locale.ROOT)
            } catch (e: Throwable) {
                ""
            }
            if ((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                findings.add(SecurityFinding("debuggable_app"))
            }
            if (Debug.isDebuggerConnected() || Debug.waitingForDebugger()) {
                findings.add(SecurityFinding("debugger_attached"))
            }
            val buildTags = Build.TAGS
            // Root is flagged by the test-keys build tag or by any listed root path existing on
            // disk.
            val root = (buildTags != null && buildTags.contains("test-keys")) || SecurityRules.rootPaths.any { path -> File(path).exists() }
            if (root) {
                findings.add(SecurityFinding("root_or_magisk"))
            }
            // Each listed class name is looked up without initializing it; one that loads counts
            // as a hooking framework.
            val hasHookClass = SecurityRules.hookClasses.any { name ->
                runCatching { Class.forName(name, false, SecurityRules::class.java.classLoader) }.isSuccess
            }
            if (hasHookClass || maps.contains("xposed") || maps.contains("lsposed") || maps.contains("LSPosed".lowercase(Locale.ROOT))) {
                findings.add(SecurityFinding("hooking_framework"))
            }
            if (maps.contains("frida") || maps.contains("gum-js-loop")) {
                findings.add(SecurityFinding("frida_signal"))
            }
            val fingerprint = Build.FINGERPRINT.orEmpty().lowercase(Locale.ROOT)
            val model = Build.MODEL.orEmpty().lowercase(Locale.ROOT)
            val manufacturer = Build.MANUFACTURER.orEmpty().lowercase(Locale.ROOT)
            val brand = Build.BRAND.orEmpty().lowercase(Locale.ROOT)
            val device = Build.DEVICE.orEmpty().lowercase(Locale.ROOT)
            val product = Build.PRODUCT.orEmpty().lowercase(Locale.ROOT)
            val hardware = Build.HARDWARE.orEmpty().lowercase(Locale.ROOT)
            // Any one of these lowercased build property matches is enough to flag the device as
            // an emulator.
            val emulator = fingerprint.startsWith("generic") || fingerprint.startsWith("unknown") || fingerprint.contains("sdk_gphone") || model.contains("google_sdk") || model.contains("emulator") || model.contains("android sdk built for") || manufacturer.contains("genymotion") || brand.startsWith("generic") || device.startsWith("generic") || product.contains("sdk") || product.contains("google_sdk") || product.contains("sdk_gphone") || product.contains("vbox86") || hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox86")
            if (emulator) {
                findings.add(SecurityFinding("emulator"))
            }
            // The expected digest list is split on commas, trimmed, lowercased and stripped of
            // colons, so colon-separated uppercase forms compare equal to plain lowercase ones.
            val expectedSha256 = "51bf7b8f3d854a56916dab702066ab1d0f5fd3b31b39bf6df612321f39f3fc6b".split(',').map { it.trim().lowercase(Locale.ROOT).replace(":", "") }.filter { it.isNotBlank() }.toSet()
            val signatureFindings = if (expectedSha256.isEmpty()) {
                listOf(SecurityFinding("signature_baseline_missing"))
            } else {
                val actualSha256 = runCatching {
                    // API 28 and above read signing certificates, older releases read signatures.
                    // A read failure, an empty set, or no digest in the expected set each add one
                    // signature finding.
                    val packageInfo = packageManager.getPackageInfo(packageName, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) PackageManager.GET_SIGNING_CERTIFICATES else PackageManager.GET_SIGNATURES)
                    SecurityRules.signingCertificateSha256(packageInfo).map { it.trim().lowercase(Locale.ROOT).replace(":", "") }.toSet()
                }.getOrNull()
                if (actualSha256 == null) {
                    listOf(SecurityFinding("signature_read_failed"))
                } else if (actualSha256.isEmpty()) {
                    listOf(SecurityFinding("signature_missing"))
                } else if (actualSha256.any { digest -> digest in expectedSha256 }) {
                    emptyList()
                } else {
                    listOf(SecurityFinding("signature_mismatch"))
                }
            }
            findings.addAll(signatureFindings)
            // Duplicate codes are dropped and the first occurrence keeps its place in the order.
            val seen = hashSetOf<String>()
            SecurityReport(findings.filter { finding -> seen.add(finding.code) }, true)
        }
        // flagged is false only when runtime checks are disabled, so every enabled run goes on to
        // the findings test below.
        if (!report.flagged) {
            return true
        }
        if (report.findings.isNotEmpty()) {
            log("Runtime security findings at startup: findings=" + report.findings.joinToString(",") { it.code }, true)
        }
        val action = if (report.flagged && report.findings.isNotEmpty()) SecurityAction.BLOCK else SecurityAction.ALLOW
        return when (action) {
            SecurityAction.ALLOW -> true
            SecurityAction.BLOCK -> {
                setStatus(getString(R.string.security_blocked), null)
                Toast.makeText(this, getString(R.string.security_blocked), Toast.LENGTH_LONG).show()
                false
            }
        }
    }
}
