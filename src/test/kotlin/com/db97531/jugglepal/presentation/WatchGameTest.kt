/*
 * Drives the watch game flow on a round-watch screen under Robolectric. Each test starts inside
 * the Box favorite session that setUp opens. openGame then picks mode, goal and Δ from the session
 * actions, and simulated runs are fed through Wrist. The tests check the UI text, MainActivity's
 * game state, the saved history and the pending phone results. Every click and sensor burst is
 * followed by idle, so work posted to the main looper and the recomposition finish before any
 * assertion reads them.
 */
package com.db97531.jugglepal.presentation

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import com.db97531.jugglepal.bridge.PendingResultStore
import com.db97531.jugglepal.bridge.WearFavoriteCatalogStore
import com.db97531.jugglepal.host.Host
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
class WatchGameTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored value, so each access fetches the preferences again after the
     * activity has written them.
     */
    private val prefs get() = app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    /**
     * Built right after Host.setUp and before the activity, so the shadow accelerometer already
     * exists when MainActivity registers for sensor events.
     */
    private lateinit var wrist: Wrist
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        Host.setUp(app)
        wrist = Wrist(app)
        // Saved before the activity is built, so the favorites list shows "(4,2x)*" on first
        // composition and the click below can find it.
        WearFavoriteCatalogStore(app).save(
            """{"schemaVersion":2,"items":[{"favoriteId":"f1","variationId":"v1","trickId":"t1","displayName":"Box","notation":"(4,2x)*","countingProfile":{"activeMembers":["RH","LH"],"throwMultiplier":1}}]}"""
        )
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // Clicking the notation starts a session with the Box favorite, and every test begins
        // inside that session.
        compose.onNodeWithText("(4,2x)*").performClick()
        idle()
    }

    private fun idle() {
        // Sensor events and other posted work run on the main looper, so it is drained first;
        // waitForIdle then lets Compose settle on the new state.
        shadowOf(Looper.getMainLooper()).idle()
        compose.waitForIdle()
    }


    private fun run(throws: Int) {
        wrist.run(throws)
        idle()
    }

    /** From the session's actions: the game settings with [mode], goal and Δ chosen. */
    private fun openGame(mode: String, goal: String, delta: String) {
        // The swipe up opens the session actions, where the Game entry lives.
        compose.onRoot().performTouchInput { swipeUp() }
        idle()
        compose.scrollTo("Game")
        compose.onNodeWithText("Game").performClick()
        compose.onAllNodesWithText(mode)[0].performClick()
        compose.scrollTo("Throws per point")
        compose.onAllNodesWithText(goal)[0].performClick()
        // The goal takes the first node with its label and Δ takes the last, so a label shown in
        // both option lists, such as "5", picks a different option in each.
        compose.onAllNodesWithText(delta).onLast().performClick()
    }

    /**
     * Takes the last matching node. On an empty collection the index is -1 and the get fails.
     */
    private fun androidx.compose.ui.test.SemanticsNodeInteractionCollection.onLast() = get(fetchSemanticsNodes().size - 1)

    private fun history() = activity.loadHistoryItems(app).toList()

    @Test
    fun settingsKeepModeGoalAndDelta() {
        openGame("High Score", "15", "5")
        // High Score is stored as mode 1. Goal 15 is written to both target keys and Δ 5 to the
        // per-mode key and the shared key. The -1 and 0 defaults make a missing key fail the
        // comparison.
        assertEquals(listOf(1, 15, 15, 5, 5), listOf(
            prefs.getInt(MainActivity.KEY_GAME_MODE, -1), prefs.getInt("game_target_runs", 0), prefs.getInt("game_goal", 0),
            prefs.getInt("game_throws_per_point_high-score", 0), prefs.getInt("game_throws_per_point", 0),
        ))
        compose.onNodeWithText("Δ 5 throws").assertExists()
    }

    @Test
    fun scoreRaceEndsAtTheTargetAndIsSaved() {
        openGame("Score Race", "10", "3")
        compose.scrollTo("Start game")
        compose.onNodeWithText("Start game").performClick()
        idle()
        // Three runs of 6 throws give "7 points · streak 3". The fourth run below reaches the
        // target of 10 and finishes the game.
        repeat(3) { run(6) }
        compose.onNodeWithText("7 points · streak 3").assertExists()
        run(6)
        assertEquals(true, activity.activeGame?.finished)
        compose.onRoot().performTouchInput { swipeUp() }
        idle()
        compose.onNodeWithText("Game finished").assertExists()
        // Saving writes one history item and queues one pending phone result.
        compose.onNodeWithText("Save result").performClick()
        idle()
        val game = history().single()
        // Traced from this game: score 10 of target 10, reached in 4 runs, best streak 4, Δ 3.
        assertEquals(
            listOf("score-race", 10, 10, 4, 4, 3),
            listOf(game.db97531GameMode, game.db97531GameTargetPoints, game.db97531GameScore, game.db97531GameRunsToTarget, game.db97531GameBestStreak, game.db97531GameThrowsPerPoint),
        )
        val result = JSONArray(PendingResultStore(app).pendingJsonArray()).getJSONObject(0)
        assertEquals(listOf("game", "score-race", 4), listOf(result.getString("activityType"), result.getString("gameMode"), result.getInt("gameRunsToTarget")))
        // Saving clears the active game.
        assertNull(activity.activeGame)
    }

    @Test
    fun highScoreEndsAfterTheTargetRunsAndRanksBestResults() {
        openGame("High Score", "5", "2")
        compose.scrollTo("Best results")
        compose.onNodeWithText("Best results").performClick()
        // The ranking is empty before any game is saved. "‹" returns to the game settings.
        compose.onNodeWithText("No results yet").assertExists()
        compose.onNodeWithText("‹").performClick()
        compose.scrollTo("Start game")
        compose.onNodeWithText("Start game").performClick()
        idle()
        // The first game is five runs of 2 throws and scores 8. startGame(embedded = true) opens a
        // second game in the same session, whose five runs of 4 score 13.
        repeat(5) { run(2) }
        activity.saveGame()
        activity.startGame(embedded = true)
        repeat(5) { run(4) }
        activity.saveGame()
        assertEquals(listOf(8, 13), history().map { it.db97531GameScore })
        compose.onRoot().performTouchInput { swipeUp() }
        idle()
        compose.scrollTo("Game")
        compose.onNodeWithText("Game").performClick()
        compose.scrollTo("Best results")
        compose.onNodeWithText("Best results").performClick()
        compose.onNodeWithText("Best · Box").assertExists()
        compose.scrollTo("1. 13 points")
        // Ranking rows are found by text that starts with a digit, a dot and a space, and each
        // row's first text entry is kept. The 13-point game ranks first even though the 8-point
        // game was saved first.
        val ranks = compose.onAllNodes(hasText(Regex("^\\d\\. "))).fetchSemanticsNodes()
            .map { node -> node.config[SemanticsProperties.Text].first().text }
        assertEquals(listOf("1. 13 points", "2. 8 points"), ranks)
    }

    @Test
    fun givingUpAnEmbeddedGameKeepsItsRunsInTheSession() {
        openGame("High Score", "5", "2")
        compose.scrollTo("Start game")
        compose.onNodeWithText("Start game").performClick()
        idle()
        run(3)
        run(4)
        compose.onRoot().performTouchInput { swipeUp() }
        idle()
        // Ends only the game. The two runs of 3 and 4 stay as session records and nothing is
        // written to history.
        compose.onNodeWithText("End only the game · keep these runs in the session").performClick()
        assertNull(activity.activeGame)
        assertEquals(listOf(3, 4), activity.sessionRecords.map { it.count })
        assertEquals(emptyList<HistoryItem>(), history())
    }

    /**
     * Matches a node if any of its text entries contains the regex, so the pattern must carry its
     * own anchors, as the ranking pattern does with "^".
     */
    private fun hasText(regex: Regex) = SemanticsMatcher("text ~ $regex") { node ->
        node.config.contains(SemanticsProperties.Text) && node.config[SemanticsProperties.Text].any { regex.containsMatchIn(it.text) }
    }
}
