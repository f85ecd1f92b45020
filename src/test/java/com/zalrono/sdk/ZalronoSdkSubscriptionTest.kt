package com.zalrono.sdk

import android.app.Application
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.zalrono.SubscriptionServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ZalronoSdkSubscriptionTest {
    private fun refresh(url: String, protocols: Set<String> = setOf("vless", "trojan")) = runBlocking {
        ZalronoSdk.refreshUserSubscriptionProxyAsync(RuntimeEnvironment.getApplication(),
            config = ZalronoUserSubscriptionProxyConfig(subscriptionUrl = url, persist = false, allowedProtocols = protocols))
    }

    @Test
    fun aFetchedSubscriptionIsCountedAndItsUsageRead() {
        val links = listOf("vless://id@node-a:443#a", "trojan://pw@node-b:443#b", "vmess://eyJ2IjoyfQ==")
        SubscriptionServer("target/native/stub-tls.p12", links, "upload=100; download=200; total=1300; expire=4102444800").use { server ->
            val status = refresh(server.url())
            assertEquals(2, status.usableNodeCount)
            assertEquals(1, status.filteredNodeCount)
            assertEquals(0, status.healthyNodeCount)
            assertEquals(ZalronoAvailability.USABLE, status.availability)
            val usage = status.subscriptionUsage!!
            assertEquals(1000L, usage.remainingBytes)
            assertEquals("2100-01-01T00:00:00Z", usage.expiresAt)
            assertEquals(ZalronoUserSubscriptionStatuses.ACTIVE, usage.status)
            assertNull(status.lastError)
        }
    }

    @Test
    fun usageStatusAndErrorsFollowTheSubscription() {
        SubscriptionServer("target/native/stub-tls.p12", listOf("ss://x@y:1"), "upload=5; download=5; total=10").use { server ->
            val status = refresh(server.url())
            assertEquals(ZalronoUserSubscriptionStatuses.TRAFFIC_EXHAUSTED, status.subscriptionUsage!!.status)
            // No entry of an allowed protocol: not usable, with the reason.
            assertEquals(ZalronoAvailability.UNAVAILABLE, status.availability)
            assertEquals("no_usable_nodes", status.lastError!!.code)
        }
        SubscriptionServer("target/native/stub-tls.p12", listOf("vless://a@b:1"), "upload=1; expire=1000").use { server ->
            assertEquals(ZalronoUserSubscriptionStatuses.EXPIRED, refresh(server.url()).subscriptionUsage!!.status)
            val missing = runCatching { refresh(server.url().replace("/sub", "/none")) }.exceptionOrNull()
            assertTrue("$missing", missing is ZalronoSdk.ZalronoSdkHttpException && missing.statusCode == 404)
        }
    }
}
