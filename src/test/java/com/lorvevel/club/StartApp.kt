package com.lorvevel.club

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.funpoker.app.BuildConfig
import com.lorvevel.club.ui.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import app.update.settings
import app.update.webPackage
import stubs.keystore.AndroidKeyStoreProvider
import stubs.update.UpdateServer
import stubs.webview.WebViewProxyOverride.ShadowProxyController
import stubs.webview.WebViewProxyOverride.ShadowWebViewFeature
import stubs.zalrono.RuntimeCredentialsServer
import stubs.zalrono.ZalronoUpstreams
import java.io.File
import java.net.URI
import java.nio.file.Files
import java.time.Duration

/**
 * The start (`mvn -B test -Dtest=StartApp`): Robolectric hosts the app as a device would, the
 * manifest's App and the launcher SplashActivity, with the stubs/ servers behind the proxy SDK's
 * native stand-in. The update server offers a web package; the splash downloads it and hands on to
 * MainActivity. Each screen's texts are printed and its picture written to target/start-*.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = [ShadowWebViewFeature::class, ShadowProxyController::class])
class StartApp {
    @Test
    fun start() {
        AndroidKeyStoreProvider.install()
        val folder = Files.createTempDirectory("update-server").toFile()
        webPackage(folder, "1.0.1", mapOf("index.html" to "<html><head><title>FunPoker</title></head><body>Lobby</body></html>"))
        settings(folder, "web.mandatory=true\n")
        val updatePort = UpdateServer(folder, null).start()
        ZalronoUpstreams.set("app_service=http://127.0.0.1:$updatePort,update_service=http://127.0.0.1:$updatePort")
        RuntimeCredentialsServer(URI(BuildConfig.ZALRONO_ENTRY_SYNC_URL).port, BuildConfig.ZALRONO_TENANT_ID, BuildConfig.ZALRONO_APP_ID)

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var shown = show(splash, "")
        val deadline = System.currentTimeMillis() + 60_000
        while (splash.startupJob?.isCompleted == false && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            shown = show(splash, shown)
        }
        picture(splash)
        val intent = shadowOf(splash).nextStartedActivity ?: return
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        show(main, "")
        // The page as the app's WebView client serves it for the loaded URL.
        val page = shadowOf(main.webView).webViewClient.shouldInterceptRequest(main.webView, request(shadowOf(main.webView).lastLoadedUrl))
        println("Page: " + page?.data?.reader()?.readText()?.substringAfter("<body>")?.substringBefore("</body>"))
        picture(main)
    }

    /** Prints the activity and its visible texts when they differ from what was printed last. */
    private fun show(activity: Activity, last: String): String {
        val texts = mutableListOf<String>()
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
            if (view is WebView) texts += "WebView " + shadowOf(view).lastLoadedUrl
            if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        walk(activity.window.decorView)
        val screen = activity.javaClass.simpleName + ": " + texts.joinToString(" | ")
        if (screen != last) println(screen)
        return screen
    }

    private fun picture(activity: Activity) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/start-${activity.javaClass.simpleName}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to $file")
    }
}
