/*
 * Calls App's onCreate again on the application that Robolectric has already created from the
 * manifest. It checks what onCreate does to the installed web package and to the security SDK.
 * Packages are written into filesDir as web and web_old directories, and launch state lives in the
 * update_prefs SharedPreferences.
 */
package com.lorvevel.club

import com.funpoker.app.R
import device.security.DeviceSecuritySdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication() as App
    /**
     * The same preferences file that MainActivityTest reads for its web_version_stable_ keys.
     */
    private val prefs = app.getSharedPreferences("update_prefs", 0)

    private fun webPackage(name: String, version: String) = File(app.filesDir, name).apply {
        mkdirs()
        File(this, "index.html").writeText("<html><head></head></html>")
        File(this, "version.json").writeText("{\"version\":\"$version\"}")
    }

    /**
     * The raw text of the installed version.json, or null when web has none. Tests check it with
     * contains.
     */
    private fun installedVersion() = File(app.filesDir, "web/version.json").takeIf { it.isFile }?.readText()

    @Test
    fun startCreatesComponentsAndSetsUpSecurityOnce() {
        // The manifest's App has started: its components exist and the SDK is set up.
        app.lineSelector; app.nodeProvider; app.meshBootstrap; app.zalroNoProxyManager
        assertNull(app.tunnelManager)
        assertTrue(DeviceSecuritySdk.initialized)
        val state = DeviceSecuritySdk.cachedState
        // A leftover web_temp directory is planted before the second onCreate, which removes it.
        File(app.filesDir, "web_temp").mkdirs()
        app.onCreate()
        // Repeating onCreate does not redo the SDK setup: the cached state is still the same
        // object.
        assertSame(state, DeviceSecuritySdk.cachedState)
        assertFalse(File(app.filesDir, "web_temp").exists())
    }

    @Test
    fun invalidPackageGivesWayToThePreviousOne() {
        // An empty web directory has neither index.html nor version.json, and onCreate puts
        // web_old's 1.0.0 package in its place.
        File(app.filesDir, "web").mkdirs()
        webPackage("web_old", "1.0.0")
        app.onCreate()
        assertTrue(installedVersion()!!.contains("1.0.0"))
    }

    @Test
    fun thirdFailedLaunchOfAPendingVersionRollsBack() {
        webPackage("web", "2.0.0")
        webPackage("web_old", "1.0.0")
        // 2.0.0 awaits validation and has already failed one launch.
        prefs.edit().putString("web_version_pending_validation", "2.0.0").putInt("web_version_launch_count_2.0.0", 1).commit()
        app.onCreate()
        // The second failed launch is counted; nothing is rolled back yet.
        assertEquals(2, prefs.getInt("web_version_launch_count_2.0.0", 0))
        assertTrue(installedVersion()!!.contains("2.0.0"))

        // The pending marker is written again before the next start, standing for one more launch
        // of 2.0.0.
        prefs.edit().putString("web_version_pending_validation", "2.0.0").commit()
        app.onCreate()
        // On the third failed launch, onCreate rolls back to web_old's 1.0.0, drops the launch
        // counter and shows the crash_rollback toast.
        assertTrue(installedVersion()!!.contains("1.0.0"))
        assertFalse(prefs.contains("web_version_launch_count_2.0.0"))
        assertEquals(app.getString(R.string.crash_rollback), ShadowToast.getTextOfLatestToast())
    }
}
