/*
 * Drives the splash screen's web package install step end to end against an UpdateFixture server,
 * then checks what ends up under filesDir and cacheDir. Before each test, a package of version
 * 1.1.0 is written to filesDir/web. Each test then publishes a 1.2.0 package through the fixture
 * and runs the version check. It feeds the check's response, sometimes altered, to the install
 * step and inspects the Result. A good package replaces web and keeps the previous one as web_old,
 * while every failing case here must leave 1.1.0 installed and no download behind.
 */
package app.update2

import app.update.updateVersionRequest
import android.app.Application
import android.content.Context
import app.splash.ResourceInstallStep
import app.splash.UpdateProgressDialog
import app.update.UpdateFixture
import com.lorvevel.club.network.http.VersionCheckResponse
import com.lorvevel.club.ui.SplashActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WebPackageUpdateTest {
    @get:Rule
    val temp = TemporaryFolder()
    /**
     * Built but not taken through onCreate. It only serves as the Activity that the install step
     * and its progress dialog are given.
     */
    private val splash: SplashActivity = Robolectric.buildActivity(SplashActivity::class.java).get()
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var fixture: UpdateFixture

    @Before
    fun installedPackage() {
        File(context.filesDir, "web").mkdirs()
        File(context.filesDir, "web/index.html").writeText("<html>old</html>")
        File(context.filesDir, "web/version.json").writeText("{\"version\":\"1.1.0\"}")
        // A fresh temporary folder for each test, so nothing the fixture stores carries over from
        // one test to the next.
        fixture = UpdateFixture(temp.newFolder())
    }

    private fun check(): VersionCheckResponse = runBlocking { updateVersionRequest(fixture.client, "android", "1.1.0", "1.0.56") }

    /** The splash screen's install step: UpdateDownloader with the dialog's progress callbacks. */
    private fun download(response: VersionCheckResponse) = runBlocking {
        // Returns the step's Result. The trailing () invokes the step, and runBlocking waits for
        // it to finish.
        ResourceInstallStep(splash, fixture.client, response, UpdateProgressDialog(splash))()
    }

    private fun installedVersion() = WebPackageStore.readVersion(File(context.filesDir, "web"))

    @Test
    fun newerPackageIsDownloadedUnpackedAndInstalledWithTheOldOneKept() {
        fixture.webPackage("1.2.0", mapOf("index.html" to "<html><script src=\"js/app.js\"></script></html>", "js/app.js" to "run()"))

        assertTrue(download(check()).isSuccess)

        assertEquals("1.2.0", installedVersion())
        assertEquals("run()", File(context.filesDir, "web/js/app.js").readText())
        assertEquals("1.1.0", WebPackageStore.readVersion(File(context.filesDir, "web_old")))
        assertFalse(File(context.filesDir, "web_temp").exists())
        assertTrue(context.cacheDir.listFiles()!!.none { it.name.startsWith("update_") })
        // The new version is installed, but the validation tracker has not yet marked it stable.
        assertFalse(ValidationTracker(context).isStable("1.2.0"))
    }

    @Test
    fun packageFailingValidationLeavesTheInstalledOne() {
        // index.html names a script that the zip does not contain, so validation fails: the Result
        // carries an IllegalStateException and web keeps 1.1.0.
        fixture.webPackage("1.2.0", mapOf("index.html" to "<html><script src=\"js/missing.js\"></script></html>"))

        val result = download(check())

        assertTrue(result.exceptionOrNull() is IllegalStateException)
        assertEquals("1.1.0", installedVersion())
        assertFalse(File(context.filesDir, "web_temp").exists())
    }

    @Test
    fun wrongHashIsRefusedAndTheDownloadDeleted() {
        fixture.webPackage("1.2.0", mapOf("index.html" to "<html></html>"))
        // Overwriting the advertised sha256 makes the digest check refuse the download with a
        // SecurityException, and the downloaded file is removed from cacheDir.
        val response = check().copy(sha256 = "0".repeat(64))

        assertTrue(download(response).exceptionOrNull() is SecurityException)
        assertEquals("1.1.0", installedVersion())
        assertTrue(context.cacheDir.listFiles()!!.none { it.name.startsWith("update_") })
    }

    @Test
    fun shortDownloadFailsAfterItsRetries() {
        val zip = fixture.webPackage("1.2.0", mapOf("index.html" to "<html></html>"))
        // Advertising 100 bytes more than the zip holds makes the download end short. Once the
        // step gives up, the partial file named update_<version>_<sha256>.zip is gone.
        val response = check().copy(size = zip.length() + 100)

        assertTrue(download(response).isFailure)
        assertEquals("1.1.0", installedVersion())
        assertFalse(File(context.cacheDir, "update_1.2.0_${response.sha256}.zip").exists())
    }
}
