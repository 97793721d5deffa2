/*
 * Tests watch training sessions under Robolectric: favorites pushed from the phone, training plans
 * run block by block, session action guards, and result syncing with its SENT, FAILED and
 * confirmed states. setUp only prepares the host and the simulated wrist, so each test can seed
 * stores or send phone messages before calling launch. Runs are fed through Wrist and followed by
 * idle, so sensor handling and recomposition finish before assertions. Results reaching the phone
 * are read back from PendingResultStore as JSON objects.
 */
package com.db97531.jugglepal.presentation

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeUp
import com.db97531.jugglepal.bridge.PendingResultStore
import com.db97531.jugglepal.bridge.WearFavoriteCatalogStore
import com.db97531.jugglepal.data.HistorySyncStateStore
import com.db97531.jugglepal.host.DataLayerHost
import com.db97531.jugglepal.host.Host
import com.db97531.jugglepal.sync.PhoneWearSyncClient
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w227dp-h227dp-round-watch")
class WatchTrainingTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app: Application = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    private lateinit var wrist: Wrist
    private lateinit var activity: MainActivity
    /**
     * The favorite has a throw multiplier of 2, so a run of 3 caught throws is recorded as 6.
     */
    private val catalog = """{"schemaVersion":2,"items":[{"favoriteId":"f1","variationId":"v1","trickId":"t1","displayName":"Mills Mess","notation":"(4,2x)(2x,4)","countingProfile":{"activeMembers":["RH","LH"],"throwMultiplier":2}}]}"""
    /**
     * Block e1 has a goal of 6 throws and its own profile with multiplier 1. Block e2 has a goal
     * of one run and no counting profile.
     */
    private val plan = """{"schemaVersion":3,"id":"plan-7","name":"Warm-up","exercises":[
        {"id":"e1","name":"Cascade","pattern":"3","goal":{"metric":"throws","target":6},"countingProfile":{"activeMembers":["RH"],"throwMultiplier":1}},
        {"id":"e2","name":"Fountain","pattern":"4","goal":{"metric":"runs","target":1}}]}"""

    @Before
    fun setUp() {
        Host.setUp(app)
        wrist = Wrist(app)
    }

    private fun launch() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
    }

    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        compose.waitForIdle()
    }

    private fun run(throws: Int) {
        wrist.run(throws)
        idle()
    }

    /**
     * Turns the pending JSON array into a list of its objects, in queue order.
     */
    private fun phoneResults() = JSONArray(PendingResultStore(app).pendingJsonArray()).let { array -> (0 until array.length()).map { array.getJSONObject(it) } }

    @Test
    fun favoritesFromThePhoneStartASessionWithTheirMultiplierAndGoal() = runBlocking {
        WearFavoriteCatalogStore(app).save(catalog)
        launch()
        // The empty watch asked the phone, which answered from its cache.
        compose.onNodeWithText("(4,2x)(2x,4)").assertExists()
        // The 10-run goal is chosen before the favorite is opened, so the session starts at "0 /
        // 10 runs".
        compose.onNodeWithText("10 runs").performClick()
        compose.onNodeWithText("(4,2x)(2x,4)").performClick()
        compose.onNodeWithText("0 / 10 runs").assertExists()
        run(3)
        compose.onNodeWithText("1 / 10 runs").assertExists()
        // 3 caught throws times multiplier 2 give a count of 6.
        assertEquals(listOf(6), activity.sessionRecords.map { it.count })

        // A new catalog with the name and notation swapped replaces the old one: afterwards only
        // "Box" is listed, so the update does not merge with the old entries.
        PhoneWearSyncClient(app).sendFavoriteCatalog(catalog.replace("Mills Mess", "Box").replace("(4,2x)(2x,4)", "(4,2x)*"))
        idle()
        assertEquals(listOf("Box"), activity.favorites.map { it.displayName })
    }

    @Test
    fun planBlocksRunInOrderAndTheirResultsReachThePhone() = runBlocking {
        launch()
        // The plan arrives from the phone after launch and has to be handled while the activity is
        // running.
        PhoneWearSyncClient(app).sendTrainingPlan(plan)
        idle()
        compose.scrollTo("Start plan")
        compose.onNodeWithText("Start plan").performClick()
        idle()
        assertEquals("Cascade", activity.activeSession?.title)
        // 4 + 3 = 7 throws in two runs. Only the second run brings the total past 6.
        run(4)
        run(3)
        // 7 throws reach the 6-throw goal: the next block starts.
        assertEquals("Fountain", activity.activeSession?.title)
        // One run meets Fountain's one-run goal, so the plan and its session end.
        run(2)
        assertNull(activity.activeSession)
        val history = activity.loadHistoryItems(app).toList()
        // Each block is saved as its own history item with its block index, and both items share
        // one session id.
        assertEquals(listOf("Cascade" to 0, "Fountain" to 1), history.map { it.note to it.db97531BlockIndex })
        assertEquals(1, history.map { it.db97531SessionId }.distinct().size)
        val results = phoneResults()
        assertEquals(2, results.size)
        val first = results[0]
        assertEquals(listOf("plan-7", "e1", "trick"), listOf(first.getString("planId"), first.getString("exerciseId"), first.getString("activityType")))
        // Run indexes in the phone result start at 1.
        assertEquals(listOf(1, 2), (0 until 2).map { first.getJSONArray("runs").getJSONObject(it).getInt("index") })
        assertEquals(first.getString("sessionId"), first.getJSONObject("session").getString("sessionId"))
        assertEquals("e1", first.getJSONObject("blockSession").getString("exerciseId"))
        val ids = results.map { it.getString("id") }
        // Sent results stay SENT until the phone acknowledges them.
        assertEquals(HistorySyncStateStore.State.SENT, HistorySyncStateStore(app).state(ids[0]))

        // The phone confirms: the watch marks them confirmed.
        PhoneWearSyncClient(app).sendResultAcknowledgements(ids)
        idle()
        assertEquals(ids.toSet(), HistorySyncStateStore(app).confirmedIds())
    }

    @Test
    fun sessionActionsIgnoreTapsWhileCounting() {
        WearFavoriteCatalogStore(app).save(catalog)
        launch()
        compose.onNodeWithText("(4,2x)(2x,4)").performClick()
        compose.onRoot().performTouchInput { swipeUp() }
        idle()
        // Going Home keeps the session alive: the home screen shows "Train" and the active session
        // is still Mills Mess. The swipe left below returns to the session.
        compose.scrollTo("Home")
        compose.onNodeWithText("Home").performClick()
        idle()
        compose.onNodeWithText("Train").assertExists()
        assertEquals("Mills Mess", activity.activeSession?.title)
        compose.onRoot().performTouchInput { swipeLeft() }
        idle()
        // While a run is counted, the finish tap does nothing.
        wrist.run(2, end = false)
        compose.scrollTo("Finish")
        compose.onNodeWithText("Finish").performClick()
        assertEquals("Mills Mess", activity.activeSession?.title)
        // A run of zero throws sends only the 45 quiet samples, which ends the run left open
        // above.
        run(0)
        compose.scrollTo("Cancel exercise")
        compose.onNodeWithText("Cancel exercise").performClick()
        compose.onNodeWithText("Cancel exercise?").assertExists()
        // Cancelling needs the confirmation step, and dropping the exercise leaves no history
        // item.
        compose.onNodeWithText("Drop this exercise").performClick()
        assertNull(activity.activeSession)
        assertTrue(activity.loadHistoryItems(app).isEmpty())
    }

    @Test
    fun failedSendsAreMarkedAndTestResetClearsTheWatch() = runBlocking {
        WearFavoriteCatalogStore(app).save(catalog)
        launch()
        compose.onNodeWithText("(4,2x)(2x,4)").performClick()
        run(2)
        // With the peer disconnected, the send triggered by finishSession fails and the result is
        // marked FAILED.
        DataLayerHost.reset(peerConnected = false)
        activity.finishSession()
        idle()
        // The sync state is keyed by the id that OriginalHistoryResultMapper derives from the
        // history item.
        val id = activity.loadHistoryItems(app).single().let { com.db97531.jugglepal.sync.OriginalHistoryResultMapper.resultId(it) }
        assertEquals(HistorySyncStateStore.State.FAILED, HistorySyncStateStore(app).state(id))

        // The peer is reconnected first so the test reset message reaches the watch. The reset
        // clears the history and the favorites.
        DataLayerHost.reset(peerConnected = true)
        PhoneWearSyncClient(app).sendTestReset()
        idle()
        assertTrue(activity.loadHistoryItems(app).isEmpty())
        assertTrue(activity.favorites.isEmpty())
        compose.onRoot().performTouchInput { swipeLeft() }
        compose.onRoot().performTouchInput { swipeLeft() }
        idle()
        compose.onNodeWithText("No sessions yet").assertExists()
        // runBlocking returns the value of its last expression, and a JUnit test method must
        // return void, so the lambda ends with Unit.
        Unit
    }
}
