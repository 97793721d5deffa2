/*
 * Runs watch results through the background upload path under Robolectric, with Firebase Auth and
 * Firestore. A result sent by WearSyncClient or the data layer transport enqueues the unique
 * WorkManager upload. awaitUpload pumps the main looper until that work either finishes or waits
 * to retry. Each test then reads the stored documents straight from the server, along with the
 * local queue and status stores. The tests cover stats applied once per receipt, tolerant parsing,
 * suppressed stats, retries with no user or an unreachable server, and a permanent failure for an
 * oversized result.
 */
package com.db97531.jugglepal.sync

import android.app.Application
import android.os.Looper
import android.util.Base64
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.db97531.jugglepal.bridge.BackgroundResultQueueStore
import com.db97531.jugglepal.bridge.BackgroundResultStatusStore
import com.db97531.jugglepal.data.TrainingResult
import com.db97531.jugglepal.data.TrainingRun
import com.db97531.jugglepal.devicesync.DeviceSyncMessage
import com.db97531.jugglepal.devicesync.DeviceSyncMessageType
import com.db97531.jugglepal.devicesync.WearDataLayerTransport
import com.db97531.jugglepal.host.Host
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Source
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CloudWorkTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = Host.setUp(app)

    @After
    fun tearDown() {
        // unreachableServerMeansRetry sets this property. Clearing it here keeps it from carrying
        // into later tests.
        System.clearProperty("jugglepal.firestore.offline")
    }

    private fun signIn(): String = runBlocking {
        val claims = JSONObject().put("sub", "uid-1").put("email", "ada@example.com")
        // The token has three dot-separated parts: a fixed header, the claims JSON encoded as
        // unpadded URL-safe Base64, and an empty signature. The claims carry the subject uid-1,
        // and the function returns the signed-in user's uid.
        val token = "e30." + Base64.encodeToString(claims.toString().toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING) + "."
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token, null)).await()
        FirebaseAuth.getInstance().currentUser!!.uid
    }

    /**
     * Ids of upload work already returned, so each awaitUpload call waits for work that is new.
     */
    private val seen = mutableSetOf<java.util.UUID>()

    /** Runs the main looper until the newest upload has run (finished, or waiting to retry), and returns it. */
    private fun awaitUpload(): WorkInfo {
        val work = WorkManager.getInstance(app)
        // At most 400 polls with a 25 ms sleep between them, which is about 10 seconds of sleeping
        // before the error.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            val fresh = work.getWorkInfosForUniqueWork("db97531_training_result_upload_additive").get().filter { it.id !in seen }
            val info = fresh.singleOrNull()
            // Only a single new work entry counts. It is returned once finished, or once enqueued
            // again after at least one attempt, which means it is waiting to retry.
            if (info != null && (info.state.isFinished || (info.state == WorkInfo.State.ENQUEUED && info.runAttemptCount > 0))) {
                seen += info.id
                return info
            }
            Thread.sleep(25)
        }
        error("upload work did not finish")
    }

    /**
     * With the defaults, the first run has 20 throws over 5,000 ms and the second has 30 - 20 = 10
     * throws over 2.5 s. The upload stores that as durationMs 2500.
     */
    private fun result(id: String, trickId: String = "t1", throws: Int = 30, maxRun: Int = 20) = TrainingResult(
        id = id,
        sessionId = "s-$id",
        trickId = trickId,
        pattern = "531",
        startedAt = 1_700_000_000_000,
        endedAt = 1_700_000_060_000,
        throws = throws,
        attempts = 2,
        maxRun = maxRun,
        tps = 4.0,
        runs = listOf(TrainingRun(throws = maxRun, durationMs = 5_000), TrainingRun(throws = throws - maxRun, durationSeconds = 2.5)),
    )

    private fun doc(path: String) = runBlocking {
        // The path alternates collection and document segments, so it needs an even number of
        // parts.
        val parts = path.split('/')
        var ref = FirebaseFirestore.getInstance().collection(parts[0]).document(parts[1])
        for (i in 2 until parts.size step 2) ref = ref.collection(parts[i]).document(parts[i + 1])
        // Source.SERVER bypasses the local cache. A missing document gives null data.
        ref.get(Source.SERVER).await().data
    }

    @Test
    fun uploadedResultUpdatesStatsOncePerReceipt() = runBlocking {
        val uid = signIn()
        WearSyncClient(app).sendResult(result("r1"))
        assertEquals(WorkInfo.State.SUCCEEDED, awaitUpload().state)
        val stored = doc("trainingResults/r1")!!
        assertEquals("synced", stored["syncStatus"])
        assertEquals(uid, stored["ownerUid"])
        assertEquals("2023-11-14T22:13:20Z", stored["startedAt"])
        assertEquals(true, stored["statsApplied"])
        @Suppress("UNCHECKED_CAST")
        val runs = stored["runs"] as List<Map<String, Any>>
        // Stored run indexes start at 1.
        assertEquals(listOf(1L, 2L), runs.map { it["index"] })
        assertEquals(2500L, runs[1]["durationMs"])
        assertTrue(stored["gameMode"] == null)
        val stats = doc("users/$uid/trickStats/t1")!!
        assertEquals(30L, stats["totalThrows"])
        assertEquals(1L, stats["sessions"])
        assertEquals("r1", doc("users/$uid/trainingResultReceipts/r1")!!["resultId"])
        assertEquals(0, BackgroundResultQueueStore(app).count())
        assertTrue(BackgroundResultStatusStore(app).snapshot().lastCloudSuccessAt > 0)

        // The watch sends the same result again: merged again, counted once.
        WearSyncClient(app).sendResult(result("r1"))
        assertEquals(WorkInfo.State.SUCCEEDED, awaitUpload().state)
        // The same result sent again merges into the same documents, but the existing receipt
        // keeps the session count at 1.
        assertEquals(1L, doc("users/$uid/trickStats/t1")!!["sessions"])
        WearSyncClient(app).sendResult(result("r2", throws = 50, maxRun = 40))
        awaitUpload()
        val after = doc("users/$uid/trickStats/t1")!!
        // r2 adds 50 throws to 30, making 80 and two sessions. Its best run of 40 beats 20, so r2
        // becomes both the latest and the best result.
        assertEquals(listOf(80L, 2L, 40L, "r2", "r2"), listOf(after["totalThrows"], after["sessions"], after["bestRun"], after["lastResultId"], after["bestResultId"]))
    }

    @Test
    fun resultWithNullArraysAndABlockSessionWithoutIndexIsUploaded() = runBlocking {
        signIn()
        // The payload has null arrays, a string where the other results carry members, and the
        // block index only at the top level. The stored blockSession receives that index 2.
        val raw = """{"id":"r8","trickId":"t1","throws":5,"runs":null,"activeMembers":"RH","blockIndex":2,"blockSession":{"blockSessionId":"b1","segments":null}}"""
        WearDataLayerTransport(app).send(DeviceSyncMessage(DeviceSyncMessageType.TRAINING_RESULT, raw))
        assertEquals(WorkInfo.State.SUCCEEDED, awaitUpload().state)
        @Suppress("UNCHECKED_CAST")
        val block = doc("trainingResults/r8")!!["blockSession"] as Map<String, Any?>
        assertEquals(listOf("b1", 2L), listOf(block["blockSessionId"], block["blockIndex"]))
        assertEquals(0, BackgroundResultQueueStore(app).count())
    }

    @Test
    fun resultsWithoutTrickOrProgressAreMergedWithoutStats() = runBlocking {
        val uid = signIn()
        // An empty trick id stores the result with statsApplied false.
        WearSyncClient(app).sendResult(result("r3", trickId = ""))
        awaitUpload()
        assertEquals(false, doc("trainingResults/r3")!!["statsApplied"])
        // A game result that does not count toward progress is stored with a suppression reason,
        // and neither result creates stats for t1.
        WearSyncClient(app).sendResult(result("r4").copy(gameMode = "high-score", gameCountsTowardProgress = false))
        awaitUpload()
        val game = doc("trainingResults/r4")!!
        assertEquals(false, game["statsApplied"])
        assertEquals("embedded-game-parent-session-counts-progress", game["statsSuppressedReason"])
        assertEquals(null, doc("users/$uid/trickStats/t1"))
    }

    @Test
    fun uploadRetriesWithoutUser() = runBlocking {
        // With no one signed in, the work is re-enqueued for retry. The result stays in the local
        // queue and the status records the error.
        WearSyncClient(app).sendResult(result("r5"))
        val noUser = awaitUpload()
        assertEquals(WorkInfo.State.ENQUEUED, noUser.state)
        assertTrue(BackgroundResultStatusStore(app).snapshot().lastError.contains("no currentUser"))
        assertEquals(1, BackgroundResultQueueStore(app).count())
    }

    @Test
    fun unreachableServerMeansRetry() = runBlocking {
        signIn()
        // With this property set, the upload fails as UNAVAILABLE and stays enqueued for retry.
        System.setProperty("jugglepal.firestore.offline", "true")
        WearSyncClient(app).sendResult(result("r6"))
        assertEquals(WorkInfo.State.ENQUEUED, awaitUpload().state)
        assertTrue(BackgroundResultStatusStore(app).snapshot().lastError.startsWith("Firestore UNAVAILABLE"))
    }

    @Test
    fun oversizedResultIsRejectedForGood() = runBlocking {
        signIn()
        // A pattern of 1,100,000 characters is rejected with INVALID_ARGUMENT, and the work ends
        // FAILED instead of retrying.
        WearSyncClient(app).sendResult(result("r7").copy(pattern = "5".repeat(1_100_000)))
        assertEquals(WorkInfo.State.FAILED, awaitUpload().state)
        assertTrue(BackgroundResultStatusStore(app).snapshot().lastError.startsWith("Firestore INVALID_ARGUMENT"))
    }
}
