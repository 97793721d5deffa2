/*
 * Runs the watch MainActivity under Robolectric on a small round-watch screen and drives its
 * Compose UI. It checks paging, settings persistence, history grouping and detail, juggler naming,
 * and the settings dialogs. Swiping left moves from the Train page (0) to the session page (1),
 * then History (2), then Settings (3). State is seeded and checked through the "app_prefs"
 * SharedPreferences. Restarts are simulated by destroying the controller and launching again,
 * which proves that values were read back from preferences.
 */
package com.db97531.jugglepal.presentation

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onLast
import com.db97531.jugglepal.host.Host
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w227dp-h227dp-round-watch")
class WatchAppTest {
    /**
     * An empty compose rule is used because the activity is built by Robolectric rather than by
     * the rule.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use fetches the preferences again after writes made by the activity.
     */
    private val prefs get() = app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    private lateinit var controller: ActivityController<MainActivity>

    @Before
    fun setUp() = Host.setUp(app)

    private fun launch() {
        // setup() runs the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Runs posted main-looper work first, so Compose sees the activity's initial state before
        // waiting for idle.
        shadowOf(Looper.getMainLooper()).idle()
        compose.waitForIdle()
    }

    /**
     * Each left swipe advances one page; waiting after each swipe keeps the next swipe from
     * starting mid-animation.
     */
    private fun swipeToPage(pages: Int) = repeat(pages) {
        compose.onRoot().performTouchInput { swipeLeft() }
        compose.waitForIdle()
    }

    /**
     * Builds a HistoryItem whose derived fields agree with its counts; every run lasts count / 4 s
     * at 4 throws per second.
     */
    private fun item(dateTime: String, note: String, vararg counts: Int) = HistoryItem(
        dateTime = dateTime,
        throwRecords = counts.map { ThrowRecord(it, it / 4f, 4f) },
        note = note,
        attempts = counts.size,
        totalThrows = counts.sum(),
        maxThrow = counts.max(),
        averageThrow = counts.average().toFloat(),
        tps = 4f,
        totalDuration = counts.sum() / 4f,
    )

    @Test
    fun startsOnTheTrainPageAndMovesBetweenPages() {
        launch()
        compose.onNodeWithText("Train").assertExists()
        // The Train page shows a two-digit hh:mm clock.
        compose.onNode(hasText(Regex("^\\d\\d:\\d\\d$"))).assertExists()
        swipeToPage(1)
        compose.onNodeWithText("No session running").assertExists()
        // Choosing what to juggle from the empty session page leads back to Train.
        compose.onNodeWithText("Choose what to juggle").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Train").assertExists()
        swipeToPage(2)
        compose.onNodeWithText("History").assertExists()
        // "‹" on History steps back one page, to the session page.
        compose.onNodeWithText("‹").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("No session running").assertExists()
        // From the session page, two swipes reach Settings.
        swipeToPage(2)
        compose.onNodeWithText("Settings").assertExists()
    }

    /**
     * Matches a node when any of its Text entries fully matches the regex; nodes without text get
     * an empty list and never match.
     */
    private fun hasText(regex: Regex) = androidx.compose.ui.test.SemanticsMatcher("text ~ $regex") { node ->
        node.config.getOrNull(androidx.compose.ui.semantics.SemanticsProperties.Text).orEmpty().any { regex.matches(it.text) }
    }

    /**
     * SemanticsConfiguration.get throws for an absent key, so presence is checked first.
     */
    private fun <T> androidx.compose.ui.semantics.SemanticsConfiguration.getOrNull(key: androidx.compose.ui.semantics.SemanticsPropertyKey<T>): T? =
        if (contains(key)) get(key) else null

    @Test
    fun settingsChangeAtOnceAreKeptAndSurviveARestart() {
        launch()
        swipeToPage(3)
        // One tap on the feedback button both updates the label and writes swapAudio at once.
        compose.onNodeWithText("Feedback: Mute").performClick()
        compose.onNodeWithText("Feedback: Vibrate").assertExists()
        compose.scrollTo(hasText("BPM (3.0/s)"))
        // The first "+" belongs to the BPM control, so one press moves BPM to 186.
        compose.onAllNodesWithText("+")[0].performClick()
        compose.onNodeWithText("186").assertExists()
        assertEquals(1, prefs.getInt("swapAudio", 0))
        assertEquals(186, prefs.getInt("bpm", 0))
        // Tearing the activity down forces the relaunch to read everything back from preferences.
        controller.pause().stop().destroy()
        launch()
        swipeToPage(3)
        compose.onNodeWithText("Feedback: Vibrate").assertExists()
        compose.scrollTo(hasText("186"))
    }

    @Test
    fun historyGroupsSessionsAndDetail() {
        val items = listOf(
            item("01-03-25 10:00:00", "Mills Mess", 12, 20),
            item("02-03-25 10:00:00", "", 5),
            item("03-03-25 11:00:00", "Mills Mess", 30),
        )
        // commit writes synchronously, so the activity reads the seeded history on launch.
        prefs.edit().putString("history", Gson().toJson(items)).commit()
        launch()
        swipeToPage(2)
        compose.scrollTo(hasText("Workout"))
        // Groups by summed runs, most first.
        val order = compose.onAllNodes(hasText(" sessions · ", substring = true)).fetchSemanticsNodes()
            .map { node -> node.config[SemanticsProperties.Text].joinToString { it.text } }
        // Both Mills Mess items form one group with runs 12, 20 and 30, which sum to 62 with a
        // best of 30; the blank note is grouped as "Workout". Mills Mess comes first with 3 runs
        // against 1. The session count is not pluralised.
        assertEquals(listOf("Mills Mess, 2 sessions · 3 runs · 62 throws · best 30", "Workout, 1 sessions · 1 runs · 5 throws · best 5"), order)
        compose.scrollTo(hasText("2 sessions · 3 runs · 62 throws · best 30"))
        // Opening a group lists its sessions by date.
        compose.onNodeWithText("2 sessions · 3 runs · 62 throws · best 30").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("03-03-25 11:00:00").assertExists()
        // Opening a session shows its runs; run 2 of that item has 20 throws.
        compose.onNodeWithText("01-03-25 10:00:00").performClick()
        compose.waitForIdle()
        compose.scrollTo(hasText("Run 2"))
        compose.onNodeWithText("20 throws").assertExists()
        // Each right swipe steps back one level, first to the session list and then to the groups.
        compose.onRoot().performTouchInput { swipeRight() }
        compose.waitForIdle()
        compose.onNodeWithText("03-03-25 11:00:00").assertExists()
        compose.onRoot().performTouchInput { swipeRight() }
        compose.waitForIdle()
        compose.scrollTo(hasText("Workout"))
    }

    @Test
    fun renamingTheJugglerStampsEveryHistoryItem() {
        // One item has a blank note, so renaming must stamp items no matter which group they fall
        // in.
        prefs.edit().putString("history", Gson().toJson(listOf(item("01-03-25 10:00:00", "Box", 9), item("02-03-25 10:00:00", "", 4)))).commit()
        launch()
        swipeToPage(2)
        compose.onNodeWithText("Tap to name the juggler").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("Bea")
        compose.onNodeWithContentDescription("Rename juggler").performClick()
        // Reads the stored JSON directly, to check the rename was written to preferences and not
        // only shown.
        val renamed = Gson().fromJson<List<HistoryItem>>(prefs.getString("history", "[]"), LoadHistoryItemsType().type)
        assertEquals(listOf("Bea", "Bea"), renamed.map { it.jugglerName })
        compose.onNodeWithText("History").assertExists()
        compose.onNodeWithText("Bea").assertExists()
        controller.pause().stop().destroy()
        launch()
        swipeToPage(2)
        compose.onNodeWithText("Bea").performClick()
        // Reopening the name editor after a restart shows the saved name as its text.
        compose.onNode(hasSetTextAction() and hasText("Bea")).assertExists()
    }

    @Test
    fun unreadableHistoryIsDroppedAndShowsEmpty() {
        // The stored value is not valid JSON.
        prefs.edit().putString("history", "{not json").commit()
        launch()
        swipeToPage(2)
        compose.onNodeWithText("No sessions yet").assertExists()
        // The unreadable value is removed from preferences, not just ignored.
        assertFalse(prefs.contains("history"))
    }

    @Test
    fun settingBoundsAndSteps() {
        launch()
        swipeToPage(3)
        compose.scrollTo(hasText("Force"))
        // Twenty presses exceed the range, so the value stops at its minimum; the assert below
        // shows this is thresholdZ at 1.0.
        repeat(20) { compose.onAllNodesWithText("−")[1].performClick() }
        compose.onNodeWithText("1.0").assertExists()
        // Three presses of this "+" bring gapZ to 6.5, as stored below.
        repeat(3) { compose.onAllNodesWithText("+")[2].performClick() }
        compose.onNodeWithText("6.5").assertExists()
        compose.scrollTo(hasText("Smooth"))
        // Thirty presses run the smoothing window up to its ceiling of 25.
        repeat(30) { compose.onAllNodesWithText("+").onLast().performClick() }
        compose.onNodeWithText("25").assertExists()
        compose.scrollTo(hasText("×5"))
        compose.onNodeWithText("×5").performClick()
        // All four values were written to preferences at once, with no save step.
        assertEquals(listOf(1.0f, 6.5f, 25, 5), listOf(prefs.getFloat("thresholdZ", 0f), prefs.getFloat("gapZ", 0f), prefs.getInt("windowSize", 0), prefs.getInt("throwMultiplier", 0)))
        compose.scrollTo(hasText("BPM (3.0/s)"))
        // Ten presses of the BPM minus end on 150.
        repeat(10) { compose.onAllNodesWithText("−")[0].performClick() }
        compose.onNodeWithText("150").assertExists()
        compose.scrollTo(hasText("Feedback: Mute"))
        // Feedback cycles Mute, Vibrate, Voice and then back to Mute.
        compose.onNodeWithText("Feedback: Mute").performClick()
        compose.onNodeWithText("Feedback: Vibrate").performClick()
        compose.onNodeWithText("Feedback: Voice").performClick()
        compose.onNodeWithText("Feedback: Mute").assertExists()
    }

    @Test
    fun settingsDialogOpensTheSensorDialogAndTheAccountForm() {
        // Seeds one history item so the account save has something to stamp.
        prefs.edit().putString("history", Gson().toJson(listOf(item("01-03-25 10:00:00", "Box", 9)))).commit()
        launch()
        swipeToPage(3)
        compose.scrollTo(hasText("Classic tracker"))
        compose.onNodeWithText("Classic tracker").performClick()
        compose.onNodeWithContentDescription("Quick Controls").performClick()
        // Settings sits below the fold of the quick-controls list, so it is scrolled into view
        // before the click.
        compose.onNodeWithText("Settings").performScrollTo().performClick()
        compose.onNodeWithText("Sensor settings").performClick()
        // The sensor dialog shows Force as a percentage.
        compose.onNodeWithText("Force: 15%").assertExists()
        compose.onNodeWithContentDescription("Close").performClick()
        compose.onNodeWithText("Juggler account").performClick()
        compose.onNode(hasSetTextAction() and hasText("Juggler name")).performTextInput("Ada")
        compose.onNode(hasSetTextAction() and hasText("Juggler nick name")).performTextInput("A")
        // The PIN field keeps digits only and at most four of them, so "12x345" is stored as
        // "1234".
        compose.onNode(hasSetTextAction() and hasText("4-digit PIN")).performTextInput("12x345")
        compose.onNodeWithContentDescription("Save juggler account").performScrollTo().performClick()
        // Each account field lands under its own preferences key.
        assertEquals(listOf("Ada", "A", "1234"), listOf("juggler_name", "juggler_nickname", "juggler_pass").map { prefs.getString(it, "") })
        val stamped = Gson().fromJson<List<HistoryItem>>(prefs.getString("history", "[]"), LoadHistoryItemsType().type)
        // Saving the account also stamps the juggler name on the stored history.
        assertEquals(listOf("Ada"), stamped.map { it.jugglerName })
        // After saving, the settings dialog is showing again.
        compose.onNodeWithText("Sensor settings").assertExists()
        compose.onNodeWithContentDescription("Close settings").performClick()
        compose.onNodeWithText("Classic tracker").assertExists()
    }
}
