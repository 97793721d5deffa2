/*
 * Exercises the messages between phone and watch through PhoneWearSyncClient and WearSyncClient.
 * The messages cover training plans, results, acknowledgements, history requests, a test reset and
 * the favorites catalog. Each test sends, drains the main looper with idle, and then checks the
 * stores, preferences, notifications, WorkManager and the broadcasts Robolectric recorded.
 */
package com.db97531.jugglepal.sync

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.work.WorkManager
import com.db97531.jugglepal.bridge.BackgroundCatalogStatusStore
import com.db97531.jugglepal.bridge.BackgroundResultQueueStore
import com.db97531.jugglepal.bridge.BackgroundResultStatusStore
import com.db97531.jugglepal.bridge.PendingResultStore
import com.db97531.jugglepal.bridge.WearFavoriteCatalogStore
import com.db97531.jugglepal.data.HistorySyncStateStore
import com.db97531.jugglepal.data.TrainingRepository
import com.db97531.jugglepal.data.TrainingResult
import com.db97531.jugglepal.host.DataLayerHost
import com.db97531.jugglepal.host.Host
import com.db97531.jugglepal.presentation.HistoryItem
import com.db97531.jugglepal.presentation.ThrowRecord
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SyncJobsTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = Host.setUp(app)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Robolectric records every broadcast the application sends; this keeps only those with the
     * given action.
     */
    private fun broadcasts(action: String) = shadowOf(app).broadcastIntents.filter { it.action == action }

    @Test
    fun planReachesTheWatchOnlyWhenValid() = runBlocking {
        val phone = PhoneWearSyncClient(app)
        // A plan with no name and no exercises still reports Sent to JugglePal, yet nothing is
        // stored. Only ok together with the stored plan proves acceptance.
        val bad = phone.sendTrainingPlan("""{"schemaVersion":3,"id":"p0","exercises":[]}""")
        idle()
        assertEquals("Sent to JugglePal", bad.message)
        assertNull(TrainingRepository(app).loadPlan())

        val ok = phone.sendTrainingPlan("""{"schemaVersion":3,"id":"p1","name":"Cascades","exercises":[{"id":"e1","pattern":"3"}]}""")
        idle()
        assertTrue(ok.ok)
        assertEquals("Cascades", TrainingRepository(app).loadPlan()?.name)
        assertEquals(1, broadcasts(TrainingMessageService.ACTION_PLAN_UPDATED).size)

        // With no peer connected, the send is expected to stop with this message whatever the JSON
        // is.
        DataLayerHost.reset(peerConnected = false)
        assertEquals("No JugglePal watch connected", phone.sendTrainingPlan("{}").message)
    }

    @Test
    fun resultFromTheWatchIsKeptShownBroadcastAndQueued() = runBlocking {
        val result = TrainingResult(id = "r1", pattern = "531", throws = 42)
        // One result from the watch should land in the pending store, the background queue and the
        // status store. It should also raise one notification and one broadcast carrying its JSON,
        // and create one unique upload work.
        assertTrue(WearSyncClient(app).sendResult(result))
        idle()
        assertEquals(1, PendingResultStore(app).count())
        assertEquals(1, BackgroundResultQueueStore(app).count())
        assertEquals("r1", BackgroundResultStatusStore(app).snapshot().lastResultId)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(1, notifications.size)
        val sent = broadcasts(TrainingResultMessageService.ACTION_RESULTS_UPDATED).single()
        assertEquals("r1", JSONObject(sent.getStringExtra("result_json")!!).getString("id"))
        // This is the unique work name under which the result upload is expected to be enqueued.
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("db97531_training_result_upload_additive").get()
        assertEquals(1, work.size)
    }

    @Test
    fun acknowledgementsConfirmOnTheWatch() = runBlocking {
        val phone = PhoneWearSyncClient(app)
        // Blank and empty ids are dropped, and with none left nothing is sent and no broadcast
        // follows.
        val none = phone.sendResultAcknowledgements(listOf(" ", ""))
        assertEquals("No JugglePal confirmations pending", none.message)
        idle()
        assertTrue(broadcasts(TrainingMessageService.ACTION_RESULT_ACK).isEmpty())

        // Duplicates and blanks are removed in order, so a, empty, a, b becomes a, b. The result
        // is checked both in the stored confirmed set and in the single broadcast.
        phone.sendResultAcknowledgements(listOf("a", "", "a", "b"))
        idle()
        val store = HistorySyncStateStore(app)
        assertEquals(setOf("a", "b"), store.confirmedIds())
        assertEquals(HistorySyncStateStore.State.CONFIRMED, store.state("a"))
        assertEquals(listOf("a", "b"), broadcasts(TrainingMessageService.ACTION_RESULT_ACK).single().getStringArrayListExtra("result_ids"))
    }

    @Test
    fun syncRequestSendsUnconfirmedHistory() = runBlocking {
        val first = historyItem("01-02-25 10:00:00", "3 ball cascade")
        val second = historyItem("01-02-25 11:00:00", "531")
        // The history list is stored as Gson JSON under history in app_prefs. Its first item is
        // marked confirmed by the id the mapper derives.
        app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit()
            .putString("history", Gson().toJson(listOf(first, second))).commit()
        val confirmedId = OriginalHistoryResultMapper.resultId(first)
        HistorySyncStateStore(app).markConfirmed(listOf(confirmedId))

        // Only the unconfirmed second item is expected in the pending JSON, and its state moves to
        // SENT.
        PhoneWearSyncClient(app).requestPendingResults()
        idle()
        idle()
        val pending = PendingResultStore(app).pendingJsonArray()
        val secondId = OriginalHistoryResultMapper.resultId(second)
        assertTrue(pending.contains(secondId))
        assertTrue(!pending.contains(confirmedId))
        assertEquals(HistorySyncStateStore.State.SENT, HistorySyncStateStore(app).state(secondId))
    }

    @Test
    fun testResetClearsTheWatch() = runBlocking {
        val prefs = app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        // bpm is a preference the reset must keep, while history, recorded_records, the demo plan
        // and the sent ids must go.
        prefs.edit().putString("history", "[]").putString("recorded_records", "[]").putInt("bpm", 200).commit()
        TrainingRepository(app).installDemoPlan()
        HistorySyncStateStore(app).markSent(listOf("x"))

        assertTrue(PhoneWearSyncClient(app).sendTestReset().ok)
        idle()
        assertTrue(!prefs.contains("history") && !prefs.contains("recorded_records"))
        assertEquals(200, prefs.getInt("bpm", 0))
        assertNull(TrainingRepository(app).loadPlan())
        assertTrue(HistorySyncStateStore(app).sentIds().isEmpty())
        assertEquals(1, broadcasts(TrainingMessageService.ACTION_TEST_RESET).size)
    }

    @Test
    fun favoritesCatalogAndRequest() = runBlocking {
        val catalog = """{"schemaVersion":2,"items":[{"favoriteId":"f1","variationId":"v1","displayName":"Mills Mess","notation":"3"}]}"""
        // A catalog with schemaVersion 3 is expected to be ignored, leaving the repository empty;
        // the accepted one below uses version 2.
        PhoneWearSyncClient(app).sendFavoriteCatalog("""{"schemaVersion":3,"items":[{"displayName":"Future"}]}""")
        idle()
        assertTrue(TrainingRepository(app).loadFavoriteCatalog().items.isEmpty())

        // The watch asks; the phone answers from its cache and enqueues a refresh for that node.
        WearFavoriteCatalogStore(app).save(catalog)
        assertTrue(WearSyncClient(app).requestFavoriteCatalog())
        idle()
        idle()
        assertEquals("Mills Mess", TrainingRepository(app).loadFavoriteCatalog().items.single().displayName)
        assertEquals(1, broadcasts(TrainingMessageService.ACTION_FAVORITES_UPDATED).size)
        // A watch request is expected to record a nonzero request time.
        assertTrue(BackgroundCatalogStatusStore(app).snapshot().lastRequestAt > 0)
    }

    /**
     * The numbers are fixed; only the date and note vary between calls.
     */
    private fun historyItem(dateTime: String, note: String) = HistoryItem(
        dateTime = dateTime,
        throwRecords = listOf(ThrowRecord(20, 5f, 4f), ThrowRecord(30, 6f, 5f)),
        note = note,
        attempts = 2,
        totalThrows = 50,
        maxThrow = 30,
        averageThrow = 25f,
        tps = 4.5f,
        totalDuration = 11f,
    )
}
