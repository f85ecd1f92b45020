/*
 * Checks NetworkStates.publishState. Publishing the same network again, or one that differs only
 * in validation, keeps the event id. A new network handle sets changed and gives an event id that
 * differs from both the earlier id and NetworkMonitor.INITIAL_EVENT_ID.
 */
package app.network2

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NetworkStatesTest {
    @Test
    fun aNewNetworkMovesTheEventIdAndAValidationFlipDoesNot() {
        val base = NetworkStates.publishState(NetworkState(hasInternet = true, handle = 100L, validated = false))
        // The positional arguments repeat base: internet, handle 100, not validated.
        val same = NetworkStates.publishState(NetworkState(true, 100L, false))
        assertFalse(same.changed)
        assertEquals(base.eventId, same.eventId)

        val validated = NetworkStates.publishState(NetworkState(true, 100L, true))
        assertTrue(validated.validationChanged)
        assertFalse(validated.changed)
        assertEquals(base.eventId, validated.eventId)

        // Only the handle moves, from 100 to 200, and that alone counts as a new network.
        val switched = NetworkStates.publishState(NetworkState(true, 200L, true))
        assertTrue(switched.changed)
        assertNotEquals(base.eventId, switched.eventId)
        assertNotEquals(NetworkMonitor.INITIAL_EVENT_ID, switched.eventId)
    }
}
