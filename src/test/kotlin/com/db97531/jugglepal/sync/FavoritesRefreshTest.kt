/*
 * Checks, under Robolectric, the favorites catalog the phone builds from Firestore for the watch.
 * Each test signs in and seeds documents under users/uid-1/favorites. It then builds the catalog
 * with NativeFavoriteCatalogBuilder, triggers FavoritesRefreshWorker through a watch request, or
 * presses the DIAG button of MainActivity. Results are read from the worker's output, the catalog
 * and status stores, TrainingRepository and the diagnostic dialog, while awaitRefresh polls
 * WorkManager by tag.
 */
package com.db97531.jugglepal.sync

import android.app.AlertDialog
import android.app.Application
import android.os.Looper
import android.util.Base64
import android.widget.ScrollView
import android.widget.TextView
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.db97531.jugglepal.MainActivity
import com.db97531.jugglepal.bridge.BackgroundCatalogStatusStore
import com.db97531.jugglepal.bridge.PendingResultStore
import com.db97531.jugglepal.bridge.WearFavoriteCatalogStore
import com.db97531.jugglepal.data.TrainingRepository
import com.db97531.jugglepal.host.Host
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Source
import java.time.Duration
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class FavoritesRefreshTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * WorkManager tags each request with its worker's class name, so this tag finds the worker
     * however it was enqueued.
     */
    private val tag = FavoritesRefreshWorker::class.java.name

    @Before
    fun setUp() = Host.setUp(app)

    private fun signIn() = runBlocking {
        val claims = JSONObject().put("sub", "uid-1").put("email", "ada@example.com").toString()
        // The token has three dot-separated parts, the last one empty. The middle part is the
        // claims JSON in URL-safe Base64 without padding or wrapping, and it names the uid-1 used
        // in every seeded path.
        val token = "e30." + Base64.encodeToString(claims.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING) + "."
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token, null)).await()
    }

    /**
     * Segments alternate collection and document, so after users/uid-1 the rest of
     * favorites/box/variations/a adds two more collection-document steps. An odd segment count
     * fails on parts[i + 1].
     */
    private fun seed(path: String, data: Map<String, Any?>) = runBlocking {
        val parts = path.split('/')
        var ref = FirebaseFirestore.getInstance().collection(parts[0]).document(parts[1])
        for (i in 2 until parts.size step 2) ref = ref.collection(parts[i]).document(parts[i + 1])
        ref.set(data).await()
    }

    /**
     * Seeds six favorite documents. The marker's deletedAtClient is later than old's
     * updatedAtClient and gone is flagged deleted, so neither is expected in the catalog. Box's
     * two variations make it two items, four in all.
     */
    private fun seedFavorites() {
        val base = "users/uid-1/favorites"
        seed("$base/db97531_reset_marker_v1", mapOf("resetMarker" to true, "deletedAtClient" to "2025-01-01T00:00:00Z"))
        seed("$base/old", mapOf("title" to "Old", "siteswap" to "3", "updatedAtClient" to "2024-12-01T00:00:00Z"))
        seed("$base/old/variations/v", mapOf("name" to "default"))
        seed("$base/gone", mapOf("title" to "Gone", "siteswap" to "5", "deleted" to true, "updatedAtClient" to "2025-02-01T00:00:00Z"))
        seed("$base/gone/variations/v", mapOf("name" to "default"))
        seed("$base/ten", mapOf("title" to "Ten", "siteswap" to "10", "updatedAtClient" to "2025-02-01T00:00:00Z"))
        seed("$base/ten/variations/v", mapOf("name" to "Default", "trickId" to "t10"))
        seed("$base/box", mapOf("title" to "Box", "siteswap" to "(4,2x)(2x,4)", "updatedAtClient" to "2025-02-01T00:00:00Z"))
        seed("$base/box/variations/a", mapOf("name" to "clubs", "props" to listOf(mapOf("type" to "club"), mapOf("type" to "club"), mapOf("type" to "ball"))))
        seed("$base/box/variations/b", mapOf("name" to "", "moveTracks" to listOf(mapOf("code" to "a"), mapOf("code" to "A"))))
        seed("$base/nine", mapOf("title" to "", "siteswap" to "9", "createdAtClient" to "2025-03-01T00:00:00Z"))
        seed("$base/nine/variations/v", mapOf("name" to "default"))
    }

    /**
     * Polls up to 400 rounds of 25 ms, about ten seconds. It returns once the single work item
     * under the tag has finished, or is enqueued again after an attempt, as a retry shows. With
     * two items under the tag singleOrNull gives null and polling runs on to the error, so earlier
     * work must be pruned first.
     */
    private fun awaitRefresh(): WorkInfo {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            val info = WorkManager.getInstance(app).getWorkInfosByTag(tag).get().singleOrNull()
            if (info != null && (info.state.isFinished || (info.state == WorkInfo.State.ENQUEUED && info.runAttemptCount > 0))) {
                shadowOf(Looper.getMainLooper()).idle()
                return info
            }
            Thread.sleep(25)
        }
        error("refresh did not run")
    }

    @Test
    fun catalogFollowsResetDeletesNamesPropsProfilesAndSort() = runBlocking {
        signIn()
        seedFavorites()
        val build = NativeFavoriteCatalogBuilder.build(FirebaseFirestore.getInstance(), "uid-1")
        val items = JSONObject(build.json).getJSONArray("items")
        val names = (0 until items.length()).map { items.getJSONObject(it).getString("displayName") }
        // Old and gone are left out. The favorite with an empty title is shown by its siteswap,
        // and the unnamed second Box variation is shown as Variation 2.
        assertEquals(listOf("Box · clubs", "Box · Variation 2", "9", "Ten"), names)
        assertEquals(4, build.itemCount)
        val clubs = items.getJSONObject(0)
        assertEquals("2 Clubs · 1 Ball", clubs.getString("propDescription"))
        assertEquals("A", items.getJSONObject(1).getString("propDescription"))
        // JSONArray.join quotes each string, so the quotes are stripped before comparing.
        assertEquals("RH/LH", clubs.getJSONObject("countingProfile").getJSONArray("activeMembers").join("/").replace("\"", ""))
        assertEquals(2, clubs.getJSONObject("countingProfile").getInt("throwMultiplier"))
        assertEquals("t10", items.getJSONObject(3).getString("trickId"))
    }

    @Test
    fun watchRequestRefreshesTheCatalogFromTheServer() = runBlocking {
        signIn()
        seedFavorites()
        WearSyncClient(app).requestFavoriteCatalog()
        val info = awaitRefresh()
        assertEquals(WorkInfo.State.SUCCEEDED, info.state)
        assertEquals(4, info.outputData.getInt(FavoritesRefreshWorker.KEY_RESULT_ITEM_COUNT, -1))
        assertEquals(4, BackgroundCatalogStatusStore(app).snapshot().lastItemCount)
        assertTrue(WearFavoriteCatalogStore(app).load().contains("Box · clubs"))
        assertEquals(listOf("Box · clubs", "Box · Variation 2", "9", "Ten"), TrainingRepository(app).loadFavoriteCatalog().items.map { it.displayName })
    }

    @Test
    fun refreshFailsWithoutUserAndRetriesAFailedSend() = runBlocking {
        // Without signIn the worker has no Firebase user, so it is expected to fail and record
        // this message.
        WearSyncClient(app).requestFavoriteCatalog()
        assertEquals(WorkInfo.State.FAILED, awaitRefresh().state)
        assertEquals("Native Firebase Auth has no currentUser", BackgroundCatalogStatusStore(app).snapshot().lastError)

        signIn()
        // Drops the finished first run so awaitRefresh sees only one item under the tag.
        WorkManager.getInstance(app).pruneWork()
        // This run has a user and a source node id. The send to that node is expected to fail and
        // the work to be re-enqueued for a retry.
        WorkManager.getInstance(app).enqueue(
            OneTimeWorkRequestBuilder<FavoritesRefreshWorker>().setInputData(workDataOf(FavoritesRefreshWorker.KEY_SOURCE_NODE_ID to "left-node")).build()
        )
        assertEquals(WorkInfo.State.ENQUEUED, awaitRefresh().state)
        assertTrue(BackgroundCatalogStatusStore(app).snapshot().lastError.contains("Could not send refreshed favorites catalog"))
    }

    @Test
    fun diagChecksTheServerWithASignedInUser() = runBlocking {
        signIn()
        seedFavorites()
        // Queues one pending result so the diagnostic has one to sample; the count must still be 1
        // at the end.
        PendingResultStore(app).addResultJson("""{"id":"r9","trainingModelVersion":2,"trainingModelRevision":1,"sessionId":"s","activityType":"trick","subjectId":"t","runs":[],"session":{},"blockSession":{}}""")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
        val out = ArrayList<android.view.View>()
        activity.window.decorView.findViewsWithText(out, "DIAG", android.view.View.FIND_VIEWS_WITH_TEXT)
        out.single().performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The report is the TextView inside the dialog's ScrollView, with one check per line.
        val lines = ((shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).view as ScrollView).getChildAt(0) as TextView).text.lines()
        assertTrue("Native Firebase Auth: ✓ ada@example.com" in lines)
        assertTrue("Firestore SERVER read: ✓" in lines)
        // Six counts every seeded favorite document, including the marker and the deleted one.
        assertTrue("Favorites found: 6" in lines)
        assertTrue("Wear result sample: current pending" in lines)
        assertTrue("Native Firestore result CREATE: ✓" in lines)
        assertTrue("Firestore verify read: ✓" in lines)
        assertTrue("Diagnostic cleanup delete: ✓" in lines)
        // The report names the id of the diagnostic result, and a server read confirms that the
        // cleanup deleted it.
        val diagnosticId = lines.first { it.startsWith("Diagnostic result ID: ") }.removePrefix("Diagnostic result ID: ")
        assertTrue(!FirebaseFirestore.getInstance().collection("trainingResults").document(diagnosticId).get(Source.SERVER).await().exists())
        assertEquals(1, PendingResultStore(app).count())
    }
}
