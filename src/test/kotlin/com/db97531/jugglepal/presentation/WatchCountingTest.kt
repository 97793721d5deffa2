/*
 * Runs the watch MainActivity under Robolectric and feeds it simulated wrist motion through Wrist.
 * It checks counting during a favorite session, the classic tracker's stats, edits and charts, the
 * feedback and metronome, and saving runs to history. Favorites come from a catalog saved through
 * TrainingRepository before launch, or before loadPhoneData is called. Results are read back from
 * the UI, from activity fields, and from the JSON the activity writes to "app_prefs".
 */
package com.db97531.jugglepal.presentation

import android.app.Application
import android.content.Context
import android.hardware.Sensor
import android.media.SoundPool
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.os.Vibrator
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import com.db97531.jugglepal.R
import com.db97531.jugglepal.data.ActivityCountingProfile
import com.db97531.jugglepal.data.TrainingRepository
import com.db97531.jugglepal.data.WearFavoriteCatalog
import com.db97531.jugglepal.data.WearFavoriteOption
import com.db97531.jugglepal.host.Host
import com.github.mikephil.charting.charts.CombinedChart
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w227dp-h227dp-round-watch")
class WatchCountingTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app: Application = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    /**
     * Made in setUp after Host.setUp, so it is built on the prepared application.
     */
    private lateinit var wrist: Wrist
    private lateinit var activity: MainActivity
    /**
     * The counting profile doubles every detected throw.
     */
    private val favorite = WearFavoriteOption(
        favoriteId = "f1", variationId = "v1", trickId = "t1", displayName = "Mills Mess", notation = "3",
        countingProfile = ActivityCountingProfile(activeMembers = listOf("RH", "LH"), throwMultiplier = 2),
    )

    @Before
    fun setUp() {
        Host.setUp(app)
        wrist = Wrist(app)
    }

    private fun launch() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        compose.waitForIdle()
    }


    private fun run(throws: Int, end: Boolean = true) {
        // Waits for Compose so the UI reflects the samples before any assert.
        wrist.run(throws, end)
        compose.waitForIdle()
    }

    private fun openClassicTracker() {
        // Three left swipes reach the Settings page, where the classic tracker is opened.
        repeat(3) { compose.onRoot().performTouchInput { swipeLeft() }; compose.waitForIdle() }
        compose.scrollTo("Classic tracker")
        compose.onNodeWithText("Classic tracker").performClick()
    }

    /**
     * Reads the history JSON the activity saved; a missing key parses as an empty list.
     */
    private fun history(): List<HistoryItem> =
        Gson().fromJson<List<HistoryItem>>(prefs.getString("history", "[]"), LoadHistoryItemsType().type)

    @Test
    fun countsThrowsIntoRunsDuringASession() {
        TrainingRepository(app).saveFavoriteCatalog(WearFavoriteCatalog(items = listOf(favorite)))
        launch()
        // Tapping the favorite's notation starts a session with it.
        compose.onNodeWithText("3").performClick()
        compose.onNodeWithText("Mills Mess").assertExists()
        run(3, end = false)
        // 3 detected throws times the profile's multiplier of 2 give 6.
        compose.onNodeWithText("6").assertExists()
        // The screen stays blocked while the run is still open.
        assertTrue(activity.isScreenBlocked())
        // 45 resting samples end the run, which unblocks the screen and adds it to the summary.
        repeat(45) { wrist.sample(9.8f) }
        compose.waitForIdle()
        assertFalse(activity.isScreenBlocked())
        compose.onNodeWithText("1 runs · 6 throws · best 6").assertExists()
        // A stronger Force setting misses the same catches.
        activity.thresholdZ = 30f
        run(4)
        compose.onNodeWithText("1 runs · 6 throws · best 6").assertExists()
    }

    @Test
    fun classicTrackerStatsEditToolsAndDialogs() {
        launch()
        openClassicTracker()
        run(4)
        run(2)
        // Runs of 4 and 2 give 2 runs and a total of 6.
        compose.onNodeWithText("runs\n2").assertExists()
        compose.onNodeWithText("total\n6").assertExists()
        compose.onNodeWithContentDescription("Add").performClick()
        // Add raises the last run from 2 to 3, since deleting that run below leaves just [4].
        compose.onNodeWithText("total\n7").assertExists()
        compose.onNodeWithContentDescription("Delete last run").performClick()
        compose.onNodeWithText("Are you sure you want to delete this entry?").assertExists()
        compose.onNodeWithText("YES").performClick()
        compose.onNodeWithText("runs\n1").assertExists()
        // The deletion is written to "recorded_records" at once.
        assertEquals(listOf(4), Gson().fromJson<List<ThrowRecord>>(prefs.getString("recorded_records", "[]"), LoadRecordedRecordsType().type).map { it.count })

        compose.onNodeWithContentDescription("Quick Controls").performClick()
        compose.onNodeWithText("Advanced").performScrollTo().performClick()
        compose.onNodeWithContentDescription("Sensor Info").performClick()
        compose.onNodeWithText("Status: ").assertExists()
        // The sensor dialog tracks the resting 9.8 readings as its minimum z.
        compose.onNode(hasText("min z: 9.8", substring = true)).assertExists()
    }

    @Test
    fun chartsZoomAndSelectBins() {
        launch()
        openClassicTracker()
        // Runs of 3 to 9 throws, one per run.
        repeat(7) { run(it + 3) }
        // Items: header, live count, tools, stats, save row, "Controls", 7 runs, then the three charts.
        val list = compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
        // Index 13 is the first chart: six fixed items plus seven runs come before it.
        list.performScrollToIndex(13)
        // charts collects charts in view-tree order, so the first one is the attempts chart.
        val attempts = charts(activity.window.decorView).first()
        assertEquals(7, attempts.visibleEntries.size)
        tap(attempts)
        // A second tap 150 ms after the first zooms in, leaving five visible entries.
        tap(attempts, after = 150L)
        assertEquals(listOf(2f, 3f, 4f, 5f, 6f), attempts.visibleEntries.map { it.x })
        list.performScrollToIndex(15)
        val histogram = charts(activity.window.decorView).last()
        // Tapping the histogram selects a bin; all seven runs, from 3 to 9, fall into 0–9.
        tap(histogram)
        compose.onNodeWithText("0–9").assertExists()
        compose.onNodeWithText("(7 runs)").assertExists()
    }

    /**
     * Searches the view tree depth-first and returns every CombinedChart it finds.
     */
    private fun charts(view: View): List<CombinedChart> = when (view) {
        is CombinedChart -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { charts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * after offsets both events' times, so a second tap can land a chosen interval after the
     * first.
     */
    private fun tap(view: View, after: Long = 0L) {
        val time = android.os.SystemClock.uptimeMillis() + after
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 5f, 5f, 0))
        shadowOf(Looper.getMainLooper()).idle()
        compose.waitForIdle()
    }

    @Test
    fun feedbackAndMetronome() {
        TrainingRepository(app).saveFavoriteCatalog(WearFavoriteCatalog(items = listOf(favorite)))
        // Feedback is set to vibrate, the metronome is on, and BPM is 240.
        prefs.edit().putInt("swapAudio", 1).putInt("swapMetronome", 1).putInt("bpm", 240).commit()
        launch()
        compose.onNodeWithText("3").performClick()
        // Starting a session also starts the metronome.
        assertTrue(activity.isMetronomeRunning)
        run(1, end = false)
        // Each counted throw vibrates for 30 ms.
        assertEquals(30L, shadowOf(app.getSystemService(Vibrator::class.java)).milliseconds)
        val soundPool = MetronomePlayer::class.java.getDeclaredField("soundPool").apply { isAccessible = true }.get(activity.metronome) as SoundPool
        // At 240 BPM a beat is 250 ms, so 300 ms of real time covers at least one tick.
        Thread.sleep(300)
        assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.tick))
        activity.swapAudio = 2
        run(2)
        val tts = shadowOf(android.speech.tts.TextToSpeech::class.java.let { org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance() })
        // 2 earlier plus 2 new detections, each doubled, give a spoken count of 6.
        assertEquals("6", tts.lastSpokenText)
        // Finishing the session also stops the metronome.
        activity.finishSession()
        assertFalse(activity.isMetronomeRunning)
    }

    @Test
    fun savesRunsToHistoryUnderAFavorite() {
        launch()
        openClassicTracker()
        run(5)
        compose.onNodeWithText("Save all").performClick()
        // With no catalog, the save dialog says no favorites exist on the watch.
        compose.onNode(hasText("No DB97531 Favorites on this watch", substring = true)).assertExists()
        compose.onNodeWithText("✓").performClick()
        // Confirming without a favorite is refused with a toast, and nothing is saved.
        assertEquals("Choose a DB97531 trick first", ShadowToast.getTextOfLatestToast())
        compose.onNodeWithText("No Favorites available. Sync the DB97531 mobile app with this watch.").assertExists()
        assertTrue(history().isEmpty())

        TrainingRepository(app).saveFavoriteCatalog(WearFavoriteCatalog(items = listOf(favorite)))
        // Reloads the catalog saved just above, without restarting the activity.
        activity.loadPhoneData()
        compose.waitForIdle()
        compose.onNodeWithText("Mills Mess").performClick()
        compose.onNodeWithText("✓").performClick()
        val saved = history().single()
        // The saved item carries the favorite's name as its note, along with its trick id,
        // favorite id and notation.
        assertEquals(listOf("Mills Mess", "t1", "f1", "3"), listOf(saved.note, saved.db97531TrickId, saved.db97531FavoriteId, saved.db97531Notation))
        assertEquals(listOf(5), saved.throwRecords.map { it.count })
        // Saving clears the tracker's current records.
        assertTrue(activity.records.isEmpty())
        // The history page shows it.
        compose.onNodeWithText("‹").performClick()
        // "‹" leaves the tracker and the right swipe reaches History, whose group line shows the
        // saved run.
        compose.onRoot().performTouchInput { swipeRight() }
        compose.waitForIdle()
        compose.onNodeWithText("1 sessions · 1 runs · 5 throws · best 5").assertExists()
    }
}
