/*
 * Exercises UpdateProxyClient and the shellVersionRequest and updateVersionRequest helpers through
 * UpdateFixture. It covers version checks against the files in the server folder, the exceptions
 * for a server error, a shell that is too old and a missing edge secret, the background
 * checkForUpdates that fills the shell and resource stores, and a download resumed with a Range
 * request after CuttingProxy breaks it. Each test builds its own fixture in a new temporary
 * folder.
 */
package app.update

import android.app.Application
import app.update2.ResourceUpdateStore
import app.update2.ShellUpdateStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpdateProxyClientTest {
    @get:Rule
    val temp = TemporaryFolder()

    @Test
    fun checksReportTheNewestShellAndWebPackage() = runBlocking {
        val fixture = UpdateFixture(temp.newFolder())
        // Random bytes give the file its own hash, which is compared with the reported sha256 and
        // size.
        val apk = fixture.shellPackage("1.0.57", Random.nextBytes(5000))
        val zip = fixture.webPackage("1.2.0", mapOf("index.html" to "<html></html>"))
        // Two web packages exist, and the check must report the newer one, 1.2.0.
        fixture.webPackage("1.1.0", mapOf("index.html" to "<html></html>"))

        val shell = shellVersionRequest(fixture.client, "android", "1.0.56")
        assertTrue(shell.available)
        assertEquals("1.0.57", shell.version)
        assertEquals(sha256(apk), shell.sha256)
        assertEquals(apk.length(), shell.size)

        // Asked from web version 1.1.0, 1.2.0 is newer, so hasUpdate is true. Asked from 1.2.0
        // below, there is nothing newer.
        val web = updateVersionRequest(fixture.client, "android", "1.1.0", "1.0.56")
        assertTrue(web.hasUpdate)
        assertEquals("1.2.0", web.version)
        assertEquals(sha256(zip), web.sha256)
        assertFalse(updateVersionRequest(fixture.client, "android", "1.2.0", "1.0.56").hasUpdate)
    }

    @Test
    fun serverErrorAndTooOldShellThrowTheirExceptions() = runBlocking {
        val fixture = UpdateFixture(temp.newFolder())
        fixture.webPackage("1.2.0", mapOf("index.html" to "<html></html>"))
        try {
            // No shell package is in the folder yet, and the test expects ServerErrorException.
            shellVersionRequest(fixture.client, "android", "1.0.56")
            fail("no shell package is configured")
        } catch (expected: ServerErrorException) {
        }

        fixture.shellPackage("1.0.60", Random.nextBytes(100))
        // min_app_version 1.0.58 is above the shell version 1.0.56 the request sends. The web
        // check therefore throws VersionUpdateException carrying a mandatory shell update to
        // 1.0.60.
        fixture.settings("min_app_version=1.0.58")
        try {
            updateVersionRequest(fixture.client, "android", "1.1.0", "1.0.56")
            fail("the shell is below min_app_version")
        } catch (expected: VersionUpdateException) {
            assertTrue(expected.versionCheckResponse.available)
            assertTrue(expected.versionCheckResponse.mandatory)
            assertEquals("1.0.60", expected.versionCheckResponse.version)
        }
    }

    @Test
    fun backgroundCheckFillsTheStoresAndReportsMandatoryUpdates() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val shellStore = ShellUpdateStore(context)
        val resourceStore = ResourceUpdateStore(context)
        val fixture = UpdateFixture(temp.newFolder())
        fixture.shellPackage("1.0.57", Random.nextBytes(100))
        fixture.webPackage("1.2.0", mapOf("index.html" to "<html></html>"))

        // Nothing is mandatory yet, so the check returns false, yet both stores are filled: web
        // version 1.2.0 and an optional shell update.
        assertFalse(fixture.client.checkForUpdates(shellStore, resourceStore, context))
        assertEquals("1.2.0", resourceStore.status.version)
        assertTrue(shellStore.status.available && !shellStore.status.mandatory)

        // With min_app_version set to 1.0.57, the same check returns true and the stored shell
        // status turns mandatory.
        fixture.settings("min_app_version=1.0.57")
        assertTrue(fixture.client.checkForUpdates(shellStore, resourceStore, context))
        assertTrue(shellStore.status.mandatory)
    }

    @Test
    fun aRequestWithoutTheEdgeSecretIsRefusedWithItsStatus() = runBlocking {
        // The server requires this secret and the client sends none, so the request fails with
        // HttpStatusException carrying 401.
        val fixture = UpdateFixture(temp.newFolder(), secret = "edge-secret")
        fixture.shellPackage("1.0.57", Random.nextBytes(100))
        try {
            shellVersionRequest(fixture.client, "android", "1.0.56")
            fail("an unsigned request is refused")
        } catch (expected: HttpStatusException) {
            assertEquals(401, expected.statusCode)
        }
    }

    @Test
    fun brokenDownloadResumesWhereItStopped() = runBlocking {
        val fixture = UpdateFixture(temp.newFolder())
        // Forty entries of 3,000 random bytes each keep the zip from compressing below the
        // 60,000-byte cut, so the first download breaks part way.
        val zip = fixture.webPackage("1.2.0", (1..40).associate { "asset$it.js" to Random.nextBytes(3000).toString(Charsets.ISO_8859_1) })
        // The cutting proxy forwards to the proxy SDK's port, and the client below goes through
        // it.
        val proxy = CuttingProxy(fixture.port, 60_000)
        val client = UpdateProxyClient("http://127.0.0.1:${proxy.port}", "update_service", "http")
        val out = File(temp.root, "update.zip.part")
        val stages = mutableListOf<DialogEvent>()

        // The expected size is the zip's length, and the first callback ignores progress. Stage
        // events are collected to check for a retry.
        client.downloadUpdate("/api/v1/update/package/1.2.0?${client.buildBaseQuery()}", zip.length(), out, { _, _ -> }, { stages.add(it) })

        assertEquals(sha256(zip), sha256(out))
        // A RetryingState stage shows the break was noticed and the download tried again.
        assertTrue(stages.any { it is RetryingState })
        // The last GET recorded is the resumed one. Its Range start must be above 0, which shows
        // the download continued from the partial file instead of starting over.
        val resumed = proxy.requests.last { it.startsWith("GET") }
        assertTrue(resumed, Regex("Range: bytes=(\\d+)-").find(resumed)!!.groupValues[1].toLong() > 0)
        proxy.close()
    }
}
