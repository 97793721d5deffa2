/*
 * Builds the watch's main pager UI from state held on MainActivity: four swipeable pages (Train,
 * Session, History, Settings), a clock on top, and full-screen layers chosen by the activity's
 * show flags. Pages read activity fields such as favorites, activePlan, activeSession, activeGame
 * and prefs during composition and call activity methods from clicks; navigation between pages
 * goes through coroutines launched on the shared pager state. While any layer flag is set, the
 * pager leaves composition and WearOverlays draws the highest-priority layer instead. History
 * drill-down state is kept in WearPagerScreen so that it can turn off pager swiping. The game
 * settings and best-results screens read per-mode SharedPreferences keys.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.wear.compose.material.Text
import com.db97531.jugglepal.R
import com.db97531.jugglepal.data.ActivityGoal
import com.db97531.jugglepal.game.FibonacciGameScoring
import com.db97531.jugglepal.sync.WearSyncClient
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.VerticalPager
import com.google.accompanist.pager.rememberPagerState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/** Goals offered by the trick picker's goal buttons: key, label and the goal it starts. */
internal val TRICK_GOALS = listOf(
    Triple("free", "Free", ActivityGoal("free", 0)),
    Triple("throws", "100 throws", ActivityGoal("throws", 100)),
    Triple("time", "2 min", ActivityGoal("time", 120_000)),
    Triple("runs", "10 runs", ActivityGoal("runs", 10)),
)

/** Pages 0 Train, 1 Session, 2 History, 3 Settings, with the clock on top and the full-screen dialogs over them. */
@Composable
internal fun WearPagerScreen(activity: MainActivity) {
    // Remembered here rather than inside the pager, so the current page survives while an open
    // layer removes the pager from composition.
    val pagerState = rememberPagerState()
    val scope = rememberCoroutineScope()
    val nowMs = remember { mutableLongStateOf(System.currentTimeMillis()) }
    // The history page's open group and open run detail. They live here so that the pager's
    // userScrollEnabled can check them.
    val historyGroup = remember { mutableStateOf<String?>(null) }
    val historyDetail = remember { mutableStateOf<HistoryItem?>(null) }
    // Keyed on pagerState, so the watcher starts once for this state and is not restarted on
    // recomposition.
    LaunchedEffect(pagerState) { watchPagerPage(pagerState) }
    // Keyed on Unit, so one ticker runs for as long as this screen stays composed.
    LaunchedEffect(Unit) { modernClockTicker(nowMs) }
    // These are the same flags that WearOverlays tests. classicTrackerOpen is a plain value, and
    // the others are states read through value. If any one is true, the pager is left out, so a
    // new layer needs its flag both here and in WearOverlays.
    val overlayOpen = activity.classicTrackerOpen || listOf(
        activity.showGameSettings, activity.showGameBest, activity.showQuickControlsDialog, activity.showSettingsDialog,
        activity.showAccountDialog, activity.showSensorDialog, activity.showSensorInfoDialog, activity.showCameraRemote,
    ).any { it.value }
    // Children draw in order: pages, then the clock, then overlays. Each overlay Layer is an
    // opaque full-size box, so it also covers the clock.
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // Swiping stays off while a history group or run detail is open, so horizontal drags reach
        // the history page's own swipe-back handler instead of turning the page.
        if (!overlayOpen) HorizontalPager(
            count = 4,
            state = pagerState,
            userScrollEnabled = historyGroup.value == null && historyDetail.value == null,
            modifier = Modifier.fillMaxSize(),
        ) { page ->
            when (page) {
                // Both callbacks first start the work on the activity and then move the pager. The
                // scroll is launched in the remembered scope because click handlers run outside
                // any coroutine.
                0 -> TrainPage(
                    activity,
                    onPick = { option, goal ->
                        activity.startTrickSession(option, goal)
                        scope.launch { scrollToSessionPage(pagerState) }
                    },
                    onStartPlan = { plan, index ->
                        activity.startPlan(plan, index)
                        scope.launch { scrollToSessionPage(pagerState) }
                    },
                )
                // Home returns to Train, and a finished session moves on to History, where the new
                // record appears.
                1 -> SessionPage(
                    activity,
                    onHome = { scope.launch { scrollToTrainPage(pagerState) } },
                    onFinished = { scope.launch { scrollToHistoryPage(pagerState) } },
                )
                // Shares the hoisted group and detail states. onBack moves one page back.
                2 -> HistoryPage(activity, historyGroup, historyDetail, onBack = { scope.launch { scrollToPreviousPage(pagerState) } })
                else -> SettingsPage(activity)
            }
        }
        // A new formatter is built on each recomposition. It recomposes whenever nowMs changes and
        // shows 24-hour time in the default locale, for example 14:05.
        Text(
            SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(nowMs.value)),
            modifier = Modifier.align(Alignment.TopCenter).padding(top = 4.dp),
            color = Color.White,
            fontSize = 10.sp,
        )
        // Placed last in the Box, so any layer it draws covers both the pages and the clock.
        WearOverlays(activity)
    }
}

/**
 * Lists the goal buttons, the favorites synced from the phone, a refresh action and, when one
 * exists, the active training plan with its exercises. A picked favorite starts with the goal
 * currently selected in goalType.
 */
@Composable
private fun TrainPage(
    activity: MainActivity,
    onPick: (com.db97531.jugglepal.data.WearFavoriteOption, ActivityGoal) -> Unit,
    onStartPlan: (com.db97531.jugglepal.data.TrainingPlan, Int) -> Unit,
) {
    // Must hold one of the TRICK_GOALS keys. The pick handler looks it up with first, which throws
    // if no entry matches.
    val goalType = remember { mutableStateOf("free") }
    val scope = rememberCoroutineScope()
    // Read during composition, so a change to favorites or activePlan that recomposes this page
    // also updates the list.
    val options = activity.favorites
    val plan = activity.activePlan
    LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = androidx.compose.foundation.layout.PaddingValues(top = 20.dp, bottom = 30.dp)) {
        item { PageTitle("Train") }
        item {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(3.dp, Alignment.CenterHorizontally), modifier = Modifier.fillMaxWidth()) {
                items(TRICK_GOALS) { (key, label, _) -> WearTrickGoalButtonItem(key, activity, goalType, label) }
            }
        }
        // With no favorites, only a phoneConnected value of exactly false gives "No phone
        // connected". Any other value asks the user to sync.
        if (options.isEmpty()) {
            item {
                activity.ModernInfoPill(
                    "No favorites on this watch",
                    if (activity.phoneConnected == false) "No phone connected" else "Sync favorites from the phone",
                )
            }
        }
        // The key joins the two ids, for example favorite 12 with variation 3 gives "12/3", so
        // variations of one favorite stay distinct. LazyColumn rejects duplicate keys, so no two
        // options may share both ids.
        items(
            count = options.size,
            key = WearTrickPickerItemKey({ (it as com.db97531.jugglepal.data.WearFavoriteOption).favoriteId + "/" + it.variationId }, options),
            contentType = WearTrickPickerContentType(WearTrickPickerNoContentType, options),
        ) { index ->
            WearTrickPickerItem(options, index, activity) { option ->
                onPick(option, TRICK_GOALS.first { it.first == goalType.value }.third)
            }
        }
        // Each tap builds a new WearSyncClient and checks the connection from a coroutine.
        item {
            activity.ModernPillAction("Refresh favorites", "Ask the phone for its favorites", R.drawable.club_add, {
                scope.launch {
                    val client = WearSyncClient(activity.applicationContext)
                    // The && stops early, so favorites are requested only when a phone is
                    // connected. phoneConnected becomes true only if both steps succeed.
                    activity.phoneConnected = client.isPhoneConnected() && client.requestFavorites()
                }
            })
        }
        // The plan block appears only when the phone has sent a plan; a blank plan name is shown
        // as "Training plan".
        if (plan != null) {
            item { activity.ModernInfoPill(plan.name.ifBlank { "Training plan" }, "Plan from the phone") }
            item { WearPlanStartItem(activity, plan, onStartPlan)(this) }
            // Typed as List<Any?> to match the generic key and content-type helpers used below.
            val exercises: List<Any?> = plan.exercises
            // Exercises are keyed by position, so item state follows the index and not the
            // exercise itself.
            items(
                count = exercises.size,
                key = PlanItemsIndexedKey({ index, _ -> index }, exercises),
                contentType = PlanItemsIndexedContentType(exercises),
            ) { index -> WearPlansExerciseItem(exercises, activity, onStartPlan, plan)(this, index) }
        }
    }
}

@Composable
private fun PageTitle(title: String) {
    Text(title, modifier = Modifier.fillMaxWidth().padding(4.dp), color = Color.White, fontSize = 14.sp, textAlign = TextAlign.Center)
}

/**
 * Shows one of three views. With no session and no game, a placeholder links back to Train. When a
 * cancel has been asked for, a confirmation list appears. Otherwise a vertical pager shows the
 * live count and then the session or game actions.
 */
@Composable
private fun SessionPage(activity: MainActivity, onHome: () -> Unit, onFinished: () -> Unit) {
    val session = activity.activeSession
    val game = activity.activeGame
    val scope = rememberCoroutineScope()
    // The early return keeps the pager and confirmation state below from being set up when nothing
    // is running.
    if (session == null && game == null) {
        LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = androidx.compose.foundation.layout.PaddingValues(top = 24.dp)) {
            item { PageTitle("Session") }
            item { activity.ModernInfoPill("No session running", "Pick a trick or a plan block to start counting.") }
            item { activity.ModernPillAction("Train", "Choose what to juggle", R.drawable.club, onHome) }
        }
        return
    }
    val sessionPager = rememberPagerState()
    val showCancelConfirm = remember { mutableStateOf(false) }
    // Runs again each time the session id changes, including a change to null when only a game is
    // running.
    LaunchedEffect(session?.sessionId) { activity.refreshRemoteCamera() }
    // A confirmation needs a session, so a game on its own never shows it.
    if (showCancelConfirm.value && session != null) {
        LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = androidx.compose.foundation.layout.PaddingValues(top = 30.dp)) {
            item { activity.ModernInfoPill(if (session.plan != null) "Cancel?" else "Cancel exercise?", "The runs of this exercise are not saved.") }
            item {
                // Both cancel buttons close the confirmation before cancelling. endPlan false
                // drops only the current exercise, while true also ends the plan.
                activity.ModernPillAction("Cancel exercise", "Drop this exercise", R.drawable.trash, {
                    showCancelConfirm.value = false
                    activity.cancelSession(endPlan = false)
                })
            }
            if (session.plan != null) {
                item {
                    activity.ModernPillAction("Cancel plan", "Drop this block and end the plan", R.drawable.trash, {
                        showCancelConfirm.value = false
                        activity.cancelSession(endPlan = true)
                    })
                }
            }
            // Only closes the confirmation; the session goes on unchanged.
            item { activity.ModernPillAction("Keep going", "Back to the session", R.drawable.broken_arrow, { showCancelConfirm.value = false }) }
        }
        return
    }
    // Page 0 is the live counter. Every other page index renders the same action list.
    VerticalPager(count = MainActivity.SESSION_PAGES, state = sessionPager, modifier = Modifier.fillMaxSize()) { page ->
        if (page == 0) {
            LiveCountView(activity)
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = androidx.compose.foundation.layout.PaddingValues(top = 20.dp, bottom = 30.dp)) {
                item { with(WearActiveSessionPagerDotsItem(activity, sessionPager)) { Content() } }
                // A game takes precedence over a session. When startGame runs with embedded true
                // during a session, both are set and only the game actions show.
                if (game != null) {
                    gameActions(activity, game, onFinished)
                } else if (session != null) {
                    item {
                        // The session is finished before onFinished moves the pager to History.
                        with(WearActiveSessionFinishItem(activity) { activity.finishSession(); onFinished() }) { Content() }
                    }
                    item { with(WearActiveSessionHomeItem(activity, onHome)) { Content() } }
                    item { with(WearActiveSessionQuickControlsItem(activity) { activity.showQuickControlsDialog.value = true }) { Content() } }
                    item { with(WearActiveSessionMetronomeItem(activity, activity.prefs)) { Content() } }
                    item {
                        // Gets the current camera status and whether a camera node id is known.
                        with(
                            WearActiveSessionCameraItem(activity, activity.cameraRemoteStatus, activity.cameraNodeId != null) {
                                // Launched in a coroutine because toggleRemoteRecording suspends.
                                scope.launch { activity.toggleRemoteRecording() }
                            }
                        ) { Content() }
                    }
                    item {
                        activity.ModernPillAction("Camera remote", "Preview · lens · quality · zoom", R.drawable.camera_remote, {
                            // Ignored while isScreenBlocked() returns true. The same guard appears
                            // on the save, classic-tracker and start-game actions.
                            if (!activity.isScreenBlocked()) activity.showCameraRemote.value = true
                        })
                    }
                    // Sets showGameSettings, which WearOverlays turns into the game settings
                    // layer.
                    item { with(WearActiveSessionGameItem(activity) { activity.showGameSettings.value = true }) { Content() } }
                    item {
                        // The cancel item differs for plan sessions. Both variants share
                        // showCancelConfirm, which opens the confirmation view above.
                        if (session.plan != null) {
                            with(WearActiveSessionCancelPlanItem(activity, showCancelConfirm)) { Content() }
                        } else {
                            with(WearActiveSessionCancelExerciseItem(activity, showCancelConfirm)) { Content() }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Adds items straight to the caller's LazyListScope; each helper object is invoked with this to
 * add its own items. An unfinished game offers give-up, while a finished game offers save and
 * discard, and both give-up and discard call abandonGame.
 */
private fun LazyListScope.gameActions(activity: MainActivity, game: WearGame, onFinished: () -> Unit) {
    if (!game.finished) {
        WearActiveSessionInProgressPill(activity)(this)
        WearActiveSessionGiveUpPill(activity) { activity.abandonGame() }(this)
    } else {
        WearActiveSessionFinishedPill(activity)(this)
        item {
            // On save, the game is stored first and then onFinished moves the pager to History.
            activity.ModernPillAction("Save result", "Keep this game in history", R.drawable.save02, {
                if (!activity.isScreenBlocked()) {
                    activity.saveGame()
                    onFinished()
                }
            }, true)
        }
        WearActiveSessionDiscardPill(activity) { activity.abandonGame() }(this)
    }
}

/** The counting view: the live run, the goal and the runs so far. */
@Composable
private fun LiveCountView(activity: MainActivity) {
    // Runs come from the active game when there is one, and from the activity's session records
    // otherwise.
    val session = activity.activeSession
    val game = activity.activeGame
    val runs = if (game != null) game.runs else activity.sessionRecords
    Column(
        modifier = Modifier.fillMaxSize().padding(top = 22.dp, start = 16.dp, end = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // With no session, for example a game started on its own, the title falls back to "Game".
        Text(session?.title ?: "Game", color = activity.modernMuted, fontSize = 11.sp, maxLines = 1)
        Text("${activity.liveCount}", color = Color.White, fontSize = 40.sp)
        Text(activity.liveSeconds.toTimeString(), color = activity.modernAccent, fontSize = 12.sp)
        if (game != null) {
            // Scores the run counts using the game's throws-per-point value.
            val summary = FibonacciGameScoring.summarize(game.runs.map { it.count }, game.throwsPerPoint)
            // High-score mode counts runs toward the target, while any other mode counts points.
            // For example, 4 runs with target 10 gives "4 / 10 runs".
            val goal = if (game.mode == "high-score") "${game.runs.size} / ${game.target} runs" else "${summary.totalScore} / ${game.target} points"
            Text("${summary.totalScore} points · streak ${summary.currentStreak}", color = Color.White, fontSize = 11.sp)
            Text(goal, color = activity.modernMuted, fontSize = 10.sp)
        } else if (session != null) {
            val goal = session.goal
            // The goal's metric picks the text. For time, the target in milliseconds is divided as
            // an integer, so 120000 gives "goal 2 min" and 90000 gives "goal 1 min". Any unknown
            // metric shows "Free".
            val progress = when (goal.metric) {
                "throws" -> "${runs.sumOf { it.count }} / ${goal.target} throws"
                "runs" -> "${runs.size} / ${goal.target} runs"
                "time" -> "goal ${goal.target / 60_000} min"
                else -> "Free"
            }
            Text(progress, color = activity.modernMuted, fontSize = 10.sp)
        }
        // maxOfOrNull returns null for an empty list, so before any run the line reads "0 runs · 0
        // throws · best 0".
        Text(
            "${runs.size} runs · ${runs.sumOf { it.count }} throws · best ${runs.maxOfOrNull { it.count } ?: 0}",
            color = activity.modernMuted,
            fontSize = 9.sp,
        )
    }
}

/**
 * A drill-down with four views, chosen in this order: the juggler rename form, one record's
 * detail, one group's sessions, and the grouped list.
 */
@Composable
private fun HistoryPage(
    activity: MainActivity,
    group: MutableState<String?>,
    detail: MutableState<HistoryItem?>,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    // Filled by loadFilteredHistory. Because the effect is keyed on historyVersion, the list is
    // reloaded each time the activity bumps that value.
    val items = remember { mutableStateListOf<HistoryItem>() }
    val isRenameJuggler = remember { mutableStateOf(false) }
    // Set from jugglerName only once; the Juggler action overwrites it with the shown name before
    // opening the form.
    val newJugglerName = remember { mutableStateOf(activity.jugglerName) }
    LaunchedEffect(activity.historyVersion) { loadFilteredHistory(items, activity, context, activity.prefs) }
    val openItem = detail.value
    val openGroup = group.value
    // Keyed on the open item and group, so the gesture handler restarts when the level changes. A
    // swipe closes the detail first, then the group.
    val swipeBack = Modifier.pointerInput(openItem, openGroup) {
        detectJugglePalSwipeBack { if (detail.value != null) detail.value = null else group.value = null }
    }
    when {
        isRenameJuggler.value -> Column(Modifier.fillMaxSize().padding(top = 30.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            RenameJugglerField(newJugglerName)()
            RenameJugglerButtons(context, isRenameJuggler, items, newJugglerName)()
        }
        // The detail view goes through header, date, stats, the optional mode info, the runs and a
        // hint, each added as items.
        openItem != null -> LazyColumn(modifier = Modifier.fillMaxSize().then(swipeBack), contentPadding = androidx.compose.foundation.layout.PaddingValues(top = 20.dp, bottom = 30.dp)) {
            ModernHistoryDetailHeader(activity, openItem) { detail.value = null }
            ModernHistoryDetailDate(activity, openItem)
            ModernHistoryDetailStats(activity, openItem, openItem.averageThrow)
            // Mode info appears only for records with a positive throws-per-point value.
            if (openItem.db97531GameThrowsPerPoint > 0) ModernHistoryDetailModeInfo(activity, openItem)
            ModernHistoryRunsLabel(activity)
            // Each run is paired with its position, so rows can show a run number.
            historyDetailRunRow(openItem.throwRecords.withIndex().map { it.index to it.value }, activity)
            ModernHistoryDetailHint(activity)
        }
        openGroup != null -> {
            // A group holds the records whose note equals its key, shown in reverse of load order.
            val sessions = items.filter { it.note == openGroup }.reversed()
            LazyColumn(modifier = Modifier.fillMaxSize().then(swipeBack), contentPadding = androidx.compose.foundation.layout.PaddingValues(top = 20.dp, bottom = 30.dp)) {
                // A blank note is titled "Workout", and the back action closes the group.
                item { activity.ModernScreenHeader(openGroup.ifBlank { "Workout" }) { group.value = null } }
                items(count = sessions.size) { index ->
                    ModernTrickSessionsItem(sessions, activity) { detail.value = it }(this, index)
                }
            }
        }
        else -> {
            // Records are grouped by note and sorted with two comparators; the second only breaks
            // ties left by the first.
            val groups = items.groupBy { it.note }.entries.toList()
                .sortedWith(AttemptsTotalComparator().then(DescendingEntryKeyComparator()))
            LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = androidx.compose.foundation.layout.PaddingValues(top = 20.dp, bottom = 30.dp)) {
                // The header's back action moves the pager back a page.
                item { HistoryHeaderItem(activity, onBack)(this) }
                // A rename stamps the history's items, so the newest item holds the name the history shows.
                val historyJugglerName = items.lastOrNull()?.jugglerName ?: activity.jugglerName
                // Tapping copies the shown name into the edit field and opens the rename form.
                item {
                    activity.ModernPillAction("Juggler", historyJugglerName.ifBlank { "Tap to name the juggler" }, R.drawable.club, {
                        newJugglerName.value = historyJugglerName
                        isRenameJuggler.value = true
                    })
                }
                // The header and Juggler action still show when there are no groups.
                if (groups.isEmpty()) item { HistoryEmptyItem(activity)(this) }
                // groupBy yields one entry per note, so the keys are unique.
                items(
                    count = groups.size,
                    key = HistoryItemsKey({ it.key }, groups),
                    contentType = HistoryItemsContentType(HistoryItemsNullContentType(), groups),
                ) { index -> HistoryGroupItem(groups, activity) { group.value = it }(this, index) }
            }
        }
    }
}

/**
 * Each item reads and writes its setting through activity.prefs. The classic tracker opens only
 * when the screen is not blocked.
 */
@Composable
private fun SettingsPage(activity: MainActivity) {
    LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = androidx.compose.foundation.layout.PaddingValues(top = 20.dp, bottom = 30.dp)) {
        item { PageTitle("Settings") }
        item { WearFeedbackItem(activity, activity.prefs)(this) }
        item { WearMetronomeItem(activity, activity.prefs)(this) }
        item { WearBpmItem(activity, activity.prefs)(this) }
        item { WearThresholdZItem(activity, activity.prefs)(this) }
        item { WearGapZItem(activity, activity.prefs)(this) }
        item { with(WearSmoothAdjustItem(activity, activity.prefs)) { Content() } }
        item { with(WearThrowMultiplierSection(activity)) { Content() } }
        item {
            activity.ModernPillAction("Classic tracker", "Legacy counting with edit and delete tools", R.drawable.settings02, {
                if (!activity.isScreenBlocked()) activity.openClassicTracker()
            })
        }
    }
}

/**
 * Full-screen layers over the pages; only the topmost one shows: sensor info over the sensor dialog over the account
 * form over the settings dialog over quick controls over the game screens over the classic tracker.
 */
@Composable
private fun WearOverlays(activity: MainActivity) {
    // Screen height in pixels from the display metrics, passed to the sensor surfaces.
    val context = LocalContext.current
    val screenHeightPx = context.resources.displayMetrics.heightPixels.toFloat()
    // The first true flag wins. A layer opened from another one therefore covers it, and closing
    // the upper layer shows the lower one again: best results set from game settings cover them,
    // and Back clears only showGameBest.
    when {
        activity.showSensorInfoDialog.value -> Layer {
            // Gets the sensor-info flag and a reset action for the accelerometer.
            MainScreenSurface(screenHeightPx, activity, { activity.resetAccelerometer() }, activity.showSensorInfoDialog)
        }
        activity.showSensorDialog.value -> Layer {
            // These copies are taken once each time the layer opens and are edited by the sliders.
            // Each callback writes through to the activity field and to its prefs key using an
            // asynchronous apply.
            val threshold = remember { mutableStateOf(activity.thresholdZ) }
            val gap = remember { mutableStateOf(activity.gapZ) }
            val window = remember { mutableStateOf(activity.windowSize) }
            // Arguments are positional: the gap callback comes before the window state, and the
            // threshold and window callbacks follow it, matching the constructor.
            SensorSettingsSurface(
                screenHeightPx, threshold, gap,
                { activity.gapZ = it; activity.prefs.edit().putFloat("gapZ", it).apply() },
                window,
                { activity.thresholdZ = it; activity.prefs.edit().putFloat("thresholdZ", it).apply() },
                { activity.windowSize = it; activity.prefs.edit().putInt("windowSize", it).apply() },
                activity.showSensorDialog,
                activity.showSensorInfoDialog,
            )()
        }
        // The password field starts empty each time the form opens.
        activity.showAccountDialog.value -> Layer {
            val name = remember { mutableStateOf(activity.jugglerName) }
            val nick = remember { mutableStateOf(activity.jugglerNickName) }
            val pass = remember { mutableStateOf("") }
            val items = remember { mutableStateListOf<HistoryItem>() }
            LaunchedEffect(Unit) { loadFilteredTrickHistory(items, activity, context, activity.prefs) }
            // allFilled is recomputed on each recomposition. It needs a non-blank name and
            // nickname and a password of exactly four characters, so "abcd" passes and "abc"
            // fails.
            JugglerAccountContent(
                name, nick, pass,
                allFilled = name.value.isNotBlank() && nick.value.isNotBlank() && pass.value.length == 4,
                onCloseAccountDialog = {
                    activity.showAccountDialog.value = false
                    activity.refreshHistory()
                },
                context = context,
                activity = activity,
                items = items,
            )()
        }
        // Opening the account form sets a flag that ranks higher, so the form covers this layer,
        // and this layer shows again once the form closes.
        activity.showSettingsDialog.value -> Layer {
            SettingsColumnContent(
                onOpenAccountDialog = { activity.showAccountDialog.value = true },
                onCloseSettingsDialog = { activity.showSettingsDialog.value = false },
                showSensorDialog = activity.showSensorDialog,
            )()
        }
        activity.showQuickControlsDialog.value -> Layer {
            // Initial values for the toggles and the BPM slider. Each change callback then updates
            // the activity and its prefs key.
            val swapAudio = remember { mutableStateOf(activity.swapAudio) }
            val swapMetronome = remember { mutableStateOf(activity.swapMetronome) }
            val bpm = remember { mutableStateOf(activity.bpm) }
            QuickControlsContent(
                activity = activity,
                isScreenBlocked = activity.isScreenBlocked(),
                thresholdZ = activity.thresholdZ,
                onThresholdChange = { activity.thresholdZ = it; activity.prefs.edit().putFloat("thresholdZ", it).apply() },
                gapZ = activity.gapZ,
                onGapChange = { activity.gapZ = it; activity.prefs.edit().putFloat("gapZ", it).apply() },
                windowSize = activity.windowSize,
                onWindowSizeChange = { activity.windowSize = it; activity.prefs.edit().putInt("windowSize", it).apply() },
                swapAudioValue = swapAudio,
                onSwapAudioChange = { activity.swapAudio = it; activity.prefs.edit().putInt("swapAudio", it).apply() },
                swapMetronomeValue = swapMetronome,
                onSwapMetronomeChange = { activity.swapMetronome = it; activity.prefs.edit().putInt("swapMetronome", it).apply() },
                metronome = activity.metronome,
                bpmValue = bpm,
                onBpmChange = {
                    activity.bpm = it
                    activity.prefs.edit().putInt("bpm", it).apply()
                    if (activity.isMetronomeRunning) activity.metronome.start(it)
                },
                onThrowMultiplierChange = { activity.setWearThrowMultiplier(it, true) },
                throwMultiplier = activity.throwMultiplier,
                onOpenSettingsDialog = { activity.showSettingsDialog.value = true },
                showQuickControlsDialog = activity.showQuickControlsDialog,
                showSensorDialog = activity.showSensorDialog,
            ).Content()
        }
        // Ranked above game settings so that best results opened from there cover them.
        activity.showGameBest.value -> Layer { activity.WearGameBestScreen(onBack = { activity.showGameBest.value = false }) }
        activity.showGameSettings.value -> Layer {
            activity.WearGameSettingsScreen(
                onBack = { activity.showGameSettings.value = false },
                onStart = {
                    activity.startGame(embedded = activity.activeSession != null)
                    activity.showGameSettings.value = false
                },
                onBest = { activity.showGameBest.value = true },
            )
        }
        activity.showCameraRemote.value -> Layer { CameraRemoteScreen(activity) { activity.showCameraRemote.value = false } }
        // Tested last, so every flagged layer covers the classic tracker.
        activity.classicTrackerOpen -> Layer { ClassicTracker(activity) }
    }
}

/**
 * An opaque black full-size box, so nothing from the layers below shows through.
 */
@Composable
private fun Layer(content: @Composable () -> Unit) {
    Box(Modifier.fillMaxSize().background(Color.Black)) { content() }
}

/**
 * Settings are stored under mode-specific keys, so each mode keeps its own goal and delta. When
 * the user changes the mode, both states are reloaded from the new mode's keys because they are
 * remembered on mode.
 */
@Composable
internal fun GameSettingsScreen(activity: MainActivity, onBack: () -> Unit, onStart: () -> Unit, onBest: () -> Unit) {
    val mode = activity.gameModeState.value
    val prefs = activity.prefs
    val goalKey = activity.gameGoalKey(mode)
    val deltaKey = activity.gameDeltaKey(mode)
    // High-score goals count runs and other modes count points. Without a stored value, the
    // default is the second choice: 10 runs or 20 points.
    val goalValues = if (mode == "high-score") listOf(5, 10, 15, 20) else listOf(10, 20, 30, 50)
    val deltaValues = listOf(2, 3, 5, 10)
    @Suppress("UNCHECKED_CAST")
    val goal = remember(mode) { mutableStateOf(prefs.getInt(goalKey, goalValues[1])) as MutableState<Any?> }
    @Suppress("UNCHECKED_CAST")
    val delta = remember(mode) { mutableStateOf(prefs.getInt(deltaKey, prefs.getInt("game_throws_per_point", 3))) as MutableState<Any?> }
    val goalLabel = if (mode == "high-score") "Target runs" else "Target points"
    LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = androidx.compose.foundation.layout.PaddingValues(top = 20.dp, bottom = 30.dp)) {
        item {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                // After storing the choice, the mode is read back as an index into GAME_MODES (0
                // when missing), so gameModeState follows what was actually stored.
                MainActivity.GAME_MODES.forEachIndexed { index, key ->
                    androidx.wear.compose.material.Button(
                        onClick = {
                            StoreChoiceAction(prefs, MainActivity.KEY_GAME_MODE, index, 0, MainActivity.GAME_MODES)()
                            activity.gameModeState.value = MainActivity.GAME_MODES[prefs.getInt(MainActivity.KEY_GAME_MODE, 0)]
                        },
                        modifier = Modifier.padding(2.dp),
                        colors = androidx.wear.compose.material.ButtonDefaults.buttonColors(
                            backgroundColor = if (key == mode) activity.modernAccent else activity.modernCard
                        ),
                    ) {
                        // Only "high-score" is labelled High Score; any other key shows Score
                        // Race.
                        Text(if (key == "high-score") "High Score" else "Score Race", fontSize = 9.sp, color = if (key == mode) Color.Black else Color.White)
                    }
                }
            }
        }
        // Invoked with this to add its items to the list.
        GameSettingsListContent(
            activity, if (mode == "high-score") "High Score" else "Score Race", onBack, goalLabel, goalValues, goal, prefs,
            goalKey, "game_goal", delta, deltaValues, deltaKey,
        )(this)
        item { activity.ModernPillAction("Start game", "Count runs for this game", R.drawable.jp_game, { if (!activity.isScreenBlocked()) onStart() }, true) }
        item { activity.ModernPillAction("Best results", "Same trick, goal and Δ", R.drawable.chronometer, onBest) }
    }
}

/**
 * Lists saved games that match the current mode, target, delta and trick.
 */
@Composable
internal fun GameBestScreen(activity: MainActivity, onBack: () -> Unit) {
    val context = LocalContext.current
    val items = remember { mutableStateListOf<HistoryItem>() }
    // The list reloads whenever historyVersion changes. A failed load is caught, leaving the list
    // as it was.
    LaunchedEffect(activity.historyVersion) { runCatching { reloadBestItems(items, activity, context) } }
    val mode = activity.gameModeState.value
    // These fallbacks match the defaults on the settings screen, 10 runs or 20 points, so both
    // screens agree before anything is stored.
    val target = activity.prefs.getInt(activity.gameGoalKey(mode), if (mode == "high-score") 10 else 20)
    val delta = activity.prefs.getInt(activity.gameDeltaKey(mode), activity.prefs.getInt("game_throws_per_point", 3))
    // With no active session the trick is empty, so every trick matches and the title reads "All
    // tricks".
    val trick = activity.activeSession?.title.orEmpty()
    // Mode and delta must match. High-score records need the same target runs, while other modes
    // need the same target points and a positive runs-to-target count, which means the target was
    // reached.
    val results = items.filter {
        it.db97531GameMode == mode && it.db97531GameThrowsPerPoint == delta &&
            (if (mode == "high-score") it.db97531GameTargetRuns == target else it.db97531GameTargetPoints == target && it.db97531GameRunsToTarget > 0) &&
            (trick.isBlank() || activity.historyGameTrickLabel(it) == trick)
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = androidx.compose.foundation.layout.PaddingValues(top = 20.dp, bottom = 30.dp),
        content = GameBestListContent(results, activity, trick.ifBlank { "All tricks" }, onBack, mode, target, delta),
    )
}
