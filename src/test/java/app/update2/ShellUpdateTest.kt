/*
 * Runs the shell APK update on a Robolectric SplashActivity: the version check through
 * UpdateFixture, ShellInstaller downloading and verifying the APK, a PackageInstaller session, and
 * ShellInstallConfirmationActivity handling the installer's status. The shadow package manager is
 * told which signer the installed app has and which signer the cached archive has, so the
 * signature check passes or fails as each test needs. Install calls run on the IO dispatcher while
 * the test thread keeps idling the main looper, so main-thread work that the install waits on can
 * run.
 */
package app.update2

import app.update.shellVersionRequest
import android.app.Application
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.os.Looper
import android.provider.Settings
import app.splash.ShellInstallTask
import app.splash.UpdateProgressDialog
import app.update.UpdateFixture
import com.lorvevel.club.network.http.ShellVersionCheckResponse
import com.lorvevel.club.ui.SplashActivity
import com.lorvevel.club.update.ShellInstallConfirmationActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLog
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ShellUpdateTest {
    @get:Rule
    val temp = TemporaryFolder()
    /**
     * The activity is only built, not created, and serves as the context and the package manager.
     */
    private val activity: SplashActivity = Robolectric.buildActivity(SplashActivity::class.java).get()
    private val packageManager = shadowOf(activity.packageManager)
    /**
     * A random 64-byte signature is the installed app's signer in every test.
     */
    private val appSigner = Signature(Random.nextBytes(64))

    /**
     * Builds a SigningInfo through Robolectric's Shadow with exactly one signer.
     */
    private fun signingInfo(signer: Signature): SigningInfo =
        Shadow.newInstanceOf(SigningInfo::class.java).also { shadowOf(it).setSignatures(arrayOf(signer)) }

    /** The fixture's shell package as the server offers it, parsed by the package manager as signed by signer. */
    private fun offeredShell(fixture: UpdateFixture, signer: Signature): ShellVersionCheckResponse {
        // The installed app is always signed by appSigner here. Only the archive's signer changes
        // from test to test.
        packageManager.getInternalMutablePackageInfo(activity.packageName).signingInfo = signingInfo(appSigner)
        // Version 1.0.57 is offered against the 1.0.56 sent in the check.
        fixture.shellPackage("1.0.57", Random.nextBytes(20_000))
        val response = runBlocking { shellVersionRequest(fixture.client, "android", "1.0.56") }
        val archive = PackageInfo().apply {
            packageName = activity.packageName
            signingInfo = signingInfo(signer)
        }
        // The archive info is registered at the path where ShellInstaller caches the download, so
        // parsing that file reports this package and this signer.
        packageManager.setPackageArchiveInfo(ShellInstaller(activity).getCachedShellFile(response).path, archive)
        return response
    }

    /** Runs the install off the main thread while this (main) thread runs the main looper's work. */
    private fun <T> offMain(block: suspend () -> T): T {
        // The install runs on IO, and the loop idles the main looper every 5 ms until it
        // completes.
        val install = CoroutineScope(Dispatchers.IO).async { block() }
        while (!install.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // The Deferred has already completed, so await returns its value at once or rethrows its
        // failure.
        return runBlocking { install.await() }
    }

    /** The splash screen's install task: ShellInstaller.downloadShell with the dialog's progress callbacks. */
    private fun downloadShell(fixture: UpdateFixture, response: ShellVersionCheckResponse): Result<Unit> =
        offMain { ShellInstallTask(ShellInstaller(activity), fixture.client, response, activity, UpdateProgressDialog(activity))() }

    @Test
    fun shellUpdateIsDownloadedVerifiedAndCommittedToTheInstaller() {
        // Unknown-source installs are allowed, so the task gets past the permission check that the
        // last test covers.
        packageManager.setCanRequestPackageInstalls(true)
        val fixture = UpdateFixture(temp.newFolder())
        val response = offeredShell(fixture, appSigner)

        assertTrue(downloadShell(fixture, response).isSuccess)

        val installer = shadowOf(activity.packageManager.packageInstaller)
        // single asserts that exactly one installer session was created.
        val session = activity.packageManager.packageInstaller.allSessions.single()
        // Marking the session as succeeding lets the shadow installer fire the commit, which the
        // next line reads as the started confirmation activity with the session id.
        installer.setSessionSucceeds(session.sessionId)
        val commit = shadowOf(activity.application).nextStartedActivity
        assertEquals(ShellInstallConfirmationActivity::class.java.name, commit.component!!.className)
        assertEquals(session.sessionId, commit.getIntExtra("shell_install_session_id", -1))
        // The installer adds its status to the committed intent.
        commit.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
        // With STATUS_SUCCESS in the intent, the confirmation activity finishes during create and
        // logs the completion checked below.
        assertTrue(Robolectric.buildActivity(ShellInstallConfirmationActivity::class.java, commit).create().get().isFinishing)
        assertTrue(ShadowLog.getLogsForTag("ShellInstallActivity").any { it.msg == "Shell install completed" })
    }

    @Test
    fun manualInstallUsesTheVerifiedCachedApkOnly() {
        packageManager.setCanRequestPackageInstalls(true)
        val fixture = UpdateFixture(temp.newFolder())
        val response = offeredShell(fixture, appSigner)
        // Before any download there is no verified cached APK, so ensureShellReady fails.
        assertTrue(offMain { ShellInstaller(activity).ensureShellReady(response) }.isFailure)

        assertTrue(downloadShell(fixture, response).isSuccess)
        // With the server stopped, the next ensureShellReady can use only the APK already cached
        // and verified.
        fixture.server.stop()

        assertTrue(offMain { ShellInstaller(activity).ensureShellReady(response) }.isSuccess)
        // Two sessions are expected: one from the download task and one from the manual install.
        assertEquals(2, activity.packageManager.packageInstaller.allSessions.size)
    }

    @Test
    fun confirmationActivityStartsTheInstallersUserAction() {
        // The installer's user-action intent travels inside the status intent as EXTRA_INTENT,
        // next to STATUS_PENDING_USER_ACTION.
        val confirm = Intent("android.content.pm.action.CONFIRM_INSTALL")
        val status = Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
            .putExtra(Intent.EXTRA_INTENT, confirm)

        val screen = Robolectric.buildActivity(ShellInstallConfirmationActivity::class.java, status).create().get()

        // The confirmation activity starts the nested intent and then finishes.
        assertEquals(confirm.action, shadowOf(screen).nextStartedActivity.action)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun apkFromAnotherSignerIsRefusedAndDeleted() {
        packageManager.setCanRequestPackageInstalls(true)
        val fixture = UpdateFixture(temp.newFolder())
        // The archive is signed by a new random signature, which does not match appSigner.
        val response = offeredShell(fixture, Signature(Random.nextBytes(64)))

        assertTrue(downloadShell(fixture, response).exceptionOrNull() is SecurityException)
        // The refused APK is deleted from the cache, and no installer session is opened.
        assertFalse(ShellInstaller(activity).getCachedShellFile(response).exists())
        assertTrue(activity.packageManager.packageInstaller.allSessions.isEmpty())
    }

    @Test
    fun missingInstallPermissionOpensItsSettingsScreen() {
        // Without install permission, the task fails with UnknownSourcesException and opens the
        // system screen for managing unknown sources.
        packageManager.setCanRequestPackageInstalls(false)
        val fixture = UpdateFixture(temp.newFolder())
        val response = offeredShell(fixture, appSigner)

        assertTrue(downloadShell(fixture, response).exceptionOrNull() is UnknownSourcesException)
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).nextStartedActivity.action)
    }
}
