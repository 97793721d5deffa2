/*
 * Counts juggling throws from the accelerometer's z axis and holds all of the watch app's Compose
 * state. Each sample goes from onSensorChanged to ThrowCounter.onSample. A finished run comes back
 * through onRunEnded, which adds it to an unfinished game, the active session or the classic
 * tracker list, in that order. saveTrackerRuns, finishSession and saveGame turn runs into a
 * HistoryItem through historyItem, append it to the "history" preference and pass it to
 * sendResult, which queues it and syncs it to the phone. historyVersion is bumped after each
 * history or sync change so any composable that reads it recomposes. The sensor, camera message
 * listener and mirror are attached in onResume and detached in onPause; the broadcast receiver
 * lives from onCreate to onDestroy.
 */
package com.db97531.jugglepal.presentation

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.speech.tts.TextToSpeech
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.wear.compose.material.Button
import androidx.wear.compose.material.ButtonDefaults
import androidx.wear.compose.material.Chip
import androidx.wear.compose.material.ChipDefaults
import androidx.wear.compose.material.Icon
import androidx.wear.compose.material.MaterialTheme
import androidx.wear.compose.material.Text
import com.db97531.jugglepal.R
import com.db97531.jugglepal.camera.CameraRemoteStatus
import com.db97531.jugglepal.camera.RemoteCameraProtocol
import com.db97531.jugglepal.data.ActivityGoal
import com.db97531.jugglepal.data.HistorySyncStateStore
import com.db97531.jugglepal.data.TrainingPlan
import com.db97531.jugglepal.data.TrainingRepository
import com.db97531.jugglepal.data.WearFavoriteOption
import com.db97531.jugglepal.game.FibonacciGameScoring
import com.db97531.jugglepal.mirror.WatchMirrorPublisher
import com.db97531.jugglepal.presentation.theme.JugglerPalTheme
import com.db97531.jugglepal.sync.OriginalHistoryResultMapper
import com.db97531.jugglepal.sync.TrainingMessageService
import com.db97531.jugglepal.sync.WearSyncClient
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Wearable
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.math.floor
import kotlinx.coroutines.launch

/**
 * The value is seconds, truncated to whole tenths. Under a minute it shows seconds and tenths, as
 * 9.87 gives 98 tenths and "9.8s". From a minute up it shows whole minutes and seconds, as 75.36
 * gives 753 tenths, m = 1, s = 15.3 and "1m15s". The unit letters are drawn at 6.sp.
 */
inline fun Float.toTimeAnnotated(): androidx.compose.ui.text.AnnotatedString {
    return androidx.compose.ui.text.buildAnnotatedString {
        val totalTenths = (this@toTimeAnnotated * 10).toInt()
        val m = floor(totalTenths / 600f).toInt()
        val s = (totalTenths % 600) / 10f
        val secInt = Math.rint(s.toDouble()).toInt()
        val s1 = floor(s.toDouble()).toInt()
        val ms = totalTenths % 10

        if (m > 0) {
            append("$m")
            withStyle(SpanStyle(fontSize = 6.sp)) { append("m") }
            append("$s1")
            withStyle(SpanStyle(fontSize = 6.sp)) { append("s") }
        } else {
            append("$s1.$ms")
            withStyle(SpanStyle(fontSize = 6.sp)) { append("s") }
        }
    }
}

/**
 * Same tenths arithmetic as toTimeAnnotated, formatted as zero-padded minutes and whole seconds:
 * 75.36 gives "01:15". Minutes are not wrapped into hours, so 3600 seconds gives "60:00".
 */
inline fun Float.toTimeString(): String {
    val totalTenths = (this * 10).toInt()
    val m = floor(totalTenths / 600f).toInt()
    val s = floor(((totalTenths % 600) / 10f).toDouble()).toInt()
    return String.format("%02d:%02d", m, s)
}

/** A trick session running on the watch: standalone for a favorite trick, or one block of the active plan. */
data class WearSession(
    val title: String,
    val option: WearFavoriteOption?,
    val plan: TrainingPlan?,
    val blockIndex: Int,
    val goal: ActivityGoal,
    val multiplier: Int,
    val activeMembers: List<String>,
    val sessionId: String,
    val startedAtMs: Long,
    val planStartedAtMs: Long,
)

/** A Score Race or High Score game on the current trick, scored run by run with FibonacciGameScoring. */
data class WearGame(
    val mode: String,
    val target: Int,
    val throwsPerPoint: Int,
    val embedded: Boolean,
    val runs: List<ThrowRecord> = emptyList(),
    val finished: Boolean = false,
)

/**
 * The watch app: a pager of Train, Session, History and Settings pages, counting throws from the accelerometer,
 * sessions saved to history and sent to the phone, score games, the phone camera remote and the watch mirror.
 */
class MainActivity : ComponentActivity(), SensorEventListener {
    /**
     * Assigned first thing in onCreate, and every setting below is read from it there; touching it
     * earlier throws because it is lateinit.
     */
    lateinit var prefs: SharedPreferences
        private set
    /**
     * Built in onCreate on lifecycleScope and released in onDestroy; startSession and
     * openClassicTracker start it only when swapMetronome is 1.
     */
    lateinit var metronome: MetronomePlayer
        private set

    /**
     * Accent, card and muted text colours shared by the Modern* composables below.
     */
    val modernAccent = Color(0xFF7FD8FF)
    val modernCard = Color(0xFF1E2833)
    val modernMuted = Color(0xFF8E9AA8)

    // Feedback 0 mute, 1 vibrate, 2 voice; metronome 1 on.
    var swapAudio by mutableIntStateOf(0)
    /**
     * 1 turns the metronome on; any other value leaves it off.
     */
    var swapMetronome by mutableIntStateOf(0)
    /**
     * Beats per minute for the metronome. The default of 180 gives a 333 ms tick and the label
     * "3.0/s".
     */
    var bpm by mutableIntStateOf(180)
    var isMetronomeRunning by mutableStateOf(false)
    /**
     * Passed to counter.onSample on every sample, so a change takes effect on the next reading.
     * The defaults here match the fallbacks onCreate uses when reading prefs.
     */
    var thresholdZ by mutableFloatStateOf(15f)
    var gapZ by mutableFloatStateOf(5f)
    var windowSize by mutableIntStateOf(3)
    /**
     * setWearThrowMultiplier clamps this to 1..5. It is used whenever no session is active, and as
     * the session value when the counting profile gives none in that range.
     */
    var throwMultiplier by mutableIntStateOf(1)
        private set

    // Accelerometer as the sensor info dialog shows it.
    var isAccelReliable by mutableIntStateOf(0)
    /**
     * Filled once in onCreate with the accelerometer's name, vendor, range, resolution, power and
     * min delay; stays empty when the device has no accelerometer.
     */
    val accelPropertiesState = mutableStateListOf<Pair<String, Any>>()
    /**
     * Start past any real reading, 100 and -100, so the first sample sets both. They update on
     * every sample, even when nothing is being counted.
     */
    var minZ by mutableFloatStateOf(100f)
    var maxZ by mutableFloatStateOf(-100f)

    var selectedWearFavoriteForSave by mutableStateOf<WearFavoriteOption?>(null)
    var jugglerName by mutableStateOf("")
    var jugglerNickName by mutableStateOf("")
    var jugglerPass by mutableStateOf("")

    // Counting: the live run and the runs recorded by the classic tracker and by the active session.
    private val counter = ThrowCounter()
    /**
     * Copied from the counter after every counted sample, and zeroed when a run ends.
     */
    var liveCount by mutableIntStateOf(0)
        private set
    var liveSeconds by mutableFloatStateOf(0f)
        private set
    /**
     * Mirrors counter.runInProgress. It drives isScreenBlocked and keeps a "time" goal from ending
     * a session in the middle of a run.
     */
    private var runInProgress by mutableStateOf(false)
    /**
     * Classic tracker runs. They are kept across launches as JSON under "recorded_records",
     * rewritten by saveRecordedRecords.
     */
    val records = mutableStateListOf<ThrowRecord>()
    /**
     * Runs of the current session. They live only in memory until finishSession saves them, and
     * are cleared on every session start, finish or cancel.
     */
    val sessionRecords = mutableStateListOf<ThrowRecord>()
    /**
     * Together with activeSession, gates counting: with neither set, samples only update minZ and
     * maxZ.
     */
    var classicTrackerOpen by mutableStateOf(false)
    var activeSession by mutableStateOf<WearSession?>(null)
        private set
    /**
     * An unfinished game takes every run ahead of the session and the tracker. Once finished it
     * stays set until it is saved or abandoned, and later runs then fall through to the session or
     * tracker.
     */
    var activeGame by mutableStateOf<WearGame?>(null)
        private set
    val activeWearGameEmbedded: Boolean get() = activeGame?.embedded == true

    // What the phone sent, and the camera remote.
    var favorites by mutableStateOf<List<WearFavoriteOption>>(emptyList())
        private set
    /**
     * Cached plan from TrainingRepository, refreshed by loadPhoneData.
     */
    var activePlan by mutableStateOf<TrainingPlan?>(null)
        private set
    /**
     * Bumped after every history write, note edit or sync attempt, and on result acknowledgements,
     * so composables that read it recompose.
     */
    var historyVersion by mutableIntStateOf(0)
        private set
    /**
     * null until the check launched in onCreate finishes; sendResult sets it again after each sync
     * attempt.
     */
    var phoneConnected by mutableStateOf<Boolean?>(null)
        internal set
    /**
     * Set from cameraMessages. cameraNodeId is the node that sent the last status that decoded;
     * toggleRemoteRecording may also fill it in.
     */
    var cameraRemoteStatus by mutableStateOf(CameraRemoteStatus())
        internal set
    var cameraNodeId by mutableStateOf<String?>(null)
        internal set
    var cameraPreviewFrame by mutableStateOf<ByteArray?>(null)
        internal set

    // Dialogs of the classic tracker and the session's quick controls.
    val showQuickControlsDialog = mutableStateOf(false)
    val showSettingsDialog = mutableStateOf(false)
    val showSensorDialog = mutableStateOf(false)
    val showSensorInfoDialog = mutableStateOf(false)
    val showAccountDialog = mutableStateOf(false)
    val showGameSettings = mutableStateOf(false)
    val showGameBest = mutableStateOf(false)
    val showCameraRemote = mutableStateOf(false)
    /**
     * Always one of GAME_MODES. It is restored in onCreate from the index stored under
     * KEY_GAME_MODE.
     */
    val gameModeState = mutableStateOf("score-race")

    private var sensorManager: SensorManager? = null
    private var textToSpeech: TextToSpeech? = null
    private var mirror: WatchMirrorPublisher? = null
    private val gson = Gson()

    /**
     * Handles broadcasts from TrainingMessageService. Plan or favorites updates reload the cached
     * phone data, an acknowledgement only triggers a history refresh, and a test reset also
     * empties the tracker list in memory.
     */
    private val syncReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                TrainingMessageService.ACTION_PLAN_UPDATED, TrainingMessageService.ACTION_FAVORITES_UPDATED -> loadPhoneData()
                TrainingMessageService.ACTION_RESULT_ACK -> historyVersion++
                TrainingMessageService.ACTION_TEST_RESET -> {
                    records.clear()
                    loadPhoneData()
                    historyVersion++
                }
            }
        }
    }

    /**
     * A status payload that RemoteCameraProtocol.decode cannot read gives null and is ignored,
     * leaving the last status and node in place. Preview frames are stored as the raw bytes.
     */
    private val cameraMessages = MessageClient.OnMessageReceivedListener { event: MessageEvent ->
        when (event.path) {
            RemoteCameraProtocol.PATH_STATUS_MESSAGE -> RemoteCameraProtocol.decode(event.data)?.let {
                cameraRemoteStatus = it
                cameraNodeId = event.sourceNodeId
            }
            RemoteCameraProtocol.PATH_PREVIEW_FRAME -> cameraPreviewFrame = event.data
        }
    }

    /**
     * prefs must be assigned before any setting is read. The tracker records and phone data are
     * loaded before setContent so that the first composition already sees them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        metronome = MetronomePlayer(this, lifecycleScope)
        swapAudio = prefs.getInt("swapAudio", 0)
        swapMetronome = prefs.getInt("swapMetronome", 0)
        bpm = prefs.getInt("bpm", 180)
        thresholdZ = prefs.getFloat("thresholdZ", 15f)
        gapZ = prefs.getFloat("gapZ", 5f)
        windowSize = prefs.getInt("windowSize", 3)
        throwMultiplier = prefs.getInt("throwMultiplier", 1)
        jugglerName = prefs.getString("juggler_name", "").orEmpty()
        jugglerNickName = prefs.getString("juggler_nickname", "").orEmpty()
        jugglerPass = prefs.getString("juggler_pass", "").orEmpty()
        // An index outside GAME_MODES, such as 5, falls back to the first mode, "score-race".
        gameModeState.value = GAME_MODES.getOrElse(prefs.getInt(KEY_GAME_MODE, 0)) { GAME_MODES[0] }
        // Unreadable JSON, or a stored literal that parses to null, leaves records empty instead
        // of failing startup.
        runCatching {
            gson.fromJson<List<ThrowRecord>>(prefs.getString("recorded_records", "[]"), LoadRecordedRecordsType().type)
        }.getOrNull()?.let { records.addAll(it) }
        loadPhoneData()

        sensorManager = getSystemService(SensorManager::class.java)
        // Without an accelerometer this block is skipped, and onResume registers nothing, so no
        // throws are ever counted.
        sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let { sensor ->
            accelPropertiesState.addAll(
                listOf(
                    "name" to sensor.name.orEmpty(),
                    "vendor" to sensor.vendor.orEmpty(),
                    "range" to sensor.maximumRange,
                    "resolution" to sensor.resolution,
                    "power" to sensor.power,
                    "min delay" to sensor.minDelay,
                )
            )
        }
        textToSpeech = TextToSpeech(this) { }
        mirror = WatchMirrorPublisher(this)
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions. The receiver is
        // unregistered in onDestroy.
        ContextCompat.registerReceiver(
            this,
            syncReceiver,
            IntentFilter().apply {
                addAction(TrainingMessageService.ACTION_PLAN_UPDATED)
                addAction(TrainingMessageService.ACTION_FAVORITES_UPDATED)
                addAction(TrainingMessageService.ACTION_RESULT_ACK)
                addAction(TrainingMessageService.ACTION_TEST_RESET)
            },
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )
        setContent { JugglerPalTheme { MainActivityPagerContent(this) } }
        // The favorite catalog is requested only when nothing is cached and the phone reported
        // itself connected; a null or false result skips the request.
        lifecycleScope.launch {
            val client = WearSyncClient(applicationContext)
            phoneConnected = client.isPhoneConnected()
            if (favorites.isEmpty() && phoneConnected == true) requestFavoriteCatalog()
        }
    }

    /**
     * Sensor sampling at SENSOR_DELAY_GAME, camera messages and the mirror run only while the
     * activity is in the foreground; onPause undoes each of them.
     */
    override fun onResume() {
        super.onResume()
        sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let {
            sensorManager?.registerListener(this, it, SensorManager.SENSOR_DELAY_GAME)
        }
        Wearable.getMessageClient(this).addListener(cameraMessages)
        mirror?.start()
    }

    override fun onPause() {
        sensorManager?.unregisterListener(this)
        Wearable.getMessageClient(this).removeListener(cameraMessages)
        mirror?.stop()
        super.onPause()
    }

    override fun onDestroy() {
        unregisterReceiver(syncReceiver)
        metronome.release()
        textToSpeech?.shutdown()
        super.onDestroy()
    }

    /**
     * Reads the favorites and plan that TrainingRepository has stored locally; it does not contact
     * the phone.
     */
    internal fun loadPhoneData() {
        val repository = TrainingRepository(applicationContext)
        favorites = repository.loadFavoriteCatalog().items
        activePlan = repository.loadPlan()
    }

    // ---- Counting ----

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        // Other sensor types are ignored.
        if (sensor?.type == Sensor.TYPE_ACCELEROMETER) isAccelReliable = accuracy
    }

    /**
     * Only the z component is used. minZ and maxZ are tracked before the gate so the sensor dialog
     * stays live even when nothing is being counted.
     */
    override fun onSensorChanged(event: SensorEvent?) {
        if (event == null || event.sensor?.type != Sensor.TYPE_ACCELEROMETER) return
        val z = event.values[2]
        if (z < minZ) minZ = z
        if (z > maxZ) maxZ = z
        if (activeSession == null && !classicTrackerOpen) return
        // onRunEnded goes to the counter as a callback, so a run the counter closes is routed from
        // there. counted reports whether this sample was a throw.
        val counted = counter.onSample(z, event.timestamp, thresholdZ, gapZ, windowSize, currentMultiplier(), ::onRunEnded)
        runInProgress = counter.runInProgress
        liveCount = counter.count
        liveSeconds = counter.runSeconds(event.timestamp)
        // Vibration happens per counted throw, only in feedback mode 1; voice mode speaks once per
        // run in onRunEnded.
        if (counted && swapAudio == 1) vibrate()
        // Checked after the sample is counted, so a run the counter closed on this sample already
        // counts toward a throws or runs goal.
        activeSession?.let { if (goalReached(it, event.timestamp)) finishSession() }
    }

    /**
     * The session's multiplier takes precedence; the global setting applies to the tracker and
     * standalone games.
     */
    private fun currentMultiplier(): Int = activeSession?.multiplier ?: throwMultiplier

    /**
     * QUEUE_FLUSH lets a new count cut off a count that is still being spoken. An unfinished game
     * is checked first, so a game embedded in a session takes its runs ahead of the session. Only
     * tracker runs are saved to prefs at once.
     */
    private fun onRunEnded(record: ThrowRecord) {
        runInProgress = false
        liveCount = 0
        if (swapAudio == 2) textToSpeech?.speak("${record.count}", TextToSpeech.QUEUE_FLUSH, null, "run")
        val game = activeGame
        when {
            game != null && !game.finished -> recordGameRun(game, record)
            activeSession != null -> sessionRecords.add(record)
            else -> {
                records.add(record)
                saveRecordedRecords()
            }
        }
    }

    /** Ends the run in progress (if any) as the session or tracker stops counting. */
    private fun flushRun() {
        if (counter.runInProgress) onRunEnded(counter.endRun())
        counter.reset()
        runInProgress = false
        liveCount = 0
    }

    /**
     * A 30 ms pulse at the default amplitude; it does nothing if the Vibrator service is missing.
     */
    private fun vibrate() {
        getSystemService(Vibrator::class.java)?.vibrate(VibrationEffect.createOneShot(30L, VibrationEffect.DEFAULT_AMPLITUDE))
    }

    /** Taps are ignored while a run is being counted, so catching does not press buttons. */
    fun isScreenBlocked(): Boolean = runInProgress

    /**
     * Rewrites the whole list. toList takes a snapshot of the state list, and apply writes in the
     * background.
     */
    internal fun saveRecordedRecords() {
        prefs.edit().putString("recorded_records", gson.toJson(records.toList())).apply()
    }

    /**
     * Example: 7 is stored as 5 and 0 as 1. With persist false the value holds only until the next
     * launch.
     */
    fun setWearThrowMultiplier(multiplier: Int, persist: Boolean) {
        throwMultiplier = multiplier.coerceIn(1, 5)
        if (persist) prefs.edit().putInt("throwMultiplier", throwMultiplier).apply()
    }

    /**
     * Locale.US keeps the decimal point a dot; 180 bpm gives "3.0/s".
     */
    fun wearBpsLabel(): String = String.format(Locale.US, "%.1f/s", bpm / 60f)

    /**
     * Mode 0 and any unknown value show as "Mute"; wearFeedbackIcon follows the same mapping.
     */
    fun wearFeedbackLabel(mode: Int): String = when (mode) {
        1 -> "Vibrate"
        2 -> "Voice"
        else -> "Mute"
    }

    fun wearFeedbackIcon(mode: Int): Int = when (mode) {
        1 -> R.drawable.audio_volume_vibrate
        2 -> R.drawable.audio_volume_high
        else -> R.drawable.audio_volume_muted
    }

    /**
     * Cycles 0 → 1 → 2 → 0.
     */
    fun nextWearFeedbackMode(mode: Int): Int = (mode + 1) % 3

    /**
     * 8% of the screen width, as a 192 dp screen gives 15.36 dp.
     */
    fun modernHorizontalInset(): Dp = (resources.configuration.screenWidthDp * 0.08f).dp

    /**
     * ifBlank also skips notes made only of spaces: the note is used if present, then the
     * notation, then "Game".
     */
    fun historyGameTrickLabel(item: HistoryItem): String =
        item.note.ifBlank { item.db97531Notation.orEmpty() }.ifBlank { "Game" }

    // ---- History ----

    /** Reads app_prefs "history"; throws when it cannot be read, so callers can drop it. */
    fun loadHistoryItems(context: Context): Collection<HistoryItem> {
        // Reads through the given context, but the file name is the same "app_prefs" as prefs. A
        // missing key gives an empty list.
        val raw = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getString("history", null) ?: return emptyList()
        return gson.fromJson<List<HistoryItem>>(raw, LoadHistoryItemsType().type) ?: emptyList()
    }

    /**
     * Reads, appends and writes back the whole list. If the stored history cannot be read, the
     * list starts empty, so the write leaves only this item.
     */
    private fun appendHistory(item: HistoryItem) {
        val items = runCatching { loadHistoryItems(this).toMutableList() }.getOrDefault(mutableListOf())
        items.add(item)
        prefs.edit().putString("history", gson.toJson(items, SaveHistoryTypeToken().type)).apply()
        historyVersion++
    }

    /**
     * tps is the frequency averaged with each run's duration as its weight. Example: runs of (10,
     * 4 s, 2.5/s) and (6, 2 s, 3/s) give a total of 16, a duration of 6, an average of 8, a max of
     * 10 and tps (10 + 6) / 6 ≈ 2.67. An empty list gives zeros throughout.
     */
    private fun historyItem(runs: List<ThrowRecord>, note: String, startedAtMs: Long): HistoryItem {
        val total = runs.sumOf { it.count }
        val duration = runs.sumOf { it.durationSeconds.toDouble() }.toFloat()
        return HistoryItem(
            dateTime = SimpleDateFormat("dd-MM-yy HH:mm:ss", Locale.getDefault()).format(Date(startedAtMs)),
            throwRecords = runs.toList(),
            note = note,
            attempts = runs.size,
            totalThrows = total,
            maxThrow = runs.maxOfOrNull { it.count } ?: 0,
            averageThrow = if (runs.isEmpty()) 0f else total.toFloat() / runs.size,
            tps = if (duration > 0f) runs.sumOf { it.frequency * it.durationSeconds.toDouble() }.toFloat() / duration else 0f,
            jugglerName = jugglerName,
            jugglerNickName = jugglerNickName,
            jugglerPass = jugglerPass,
            totalDuration = duration,
            maxDuration = runs.maxOfOrNull { it.durationSeconds } ?: 0f,
            averageDuration = if (runs.isEmpty()) 0f else duration / runs.size,
            db97531StartedAtMs = startedAtMs,
        )
    }

    /** Classic tracker: saves the chosen runs under the favorite's name and removes them from the tracker. */
    fun saveSelectedEntries(selectedIndices: androidx.compose.runtime.snapshots.SnapshotStateList<Int>, note: String) {
        // distinct and mapNotNull drop duplicate and out-of-range indices. Removal runs from the
        // highest index down so that earlier removals don't shift later ones. Example: [2, 0, 2]
        // saves records 0 and 2, then removes 2 and then 0.
        val chosen = selectedIndices.distinct().sorted().mapNotNull { records.getOrNull(it) }
        if (chosen.isEmpty()) return
        saveTrackerRuns(chosen, note)
        selectedIndices.distinct().sortedDescending().forEach { if (it in records.indices) records.removeAt(it) }
        saveRecordedRecords()
    }

    /** Classic tracker: saves every run under the favorite's name and empties the tracker. */
    fun onResetListWithNote(note: String) {
        // Nothing is saved or sent when the tracker is empty.
        if (records.isEmpty()) return
        saveTrackerRuns(records.toList(), note)
        records.clear()
        saveRecordedRecords()
    }

    /**
     * The start time is now minus the summed run durations, so runs of 4 s and 6 s date the item
     * 10 s ago, with pauses not counted. A favorite chosen explicitly comes first, then the first
     * favorite whose displayName equals the note. Without either, the item has no trick ids.
     */
    private fun saveTrackerRuns(runs: List<ThrowRecord>, note: String) {
        val option = selectedWearFavoriteForSave ?: favorites.firstOrNull { it.displayName == note }
        val item = historyItem(runs, note, System.currentTimeMillis() - (runs.sumOf { it.durationSeconds.toDouble() } * 1000).toLong()).let {
            if (option == null) it else it.copy(
                db97531TrickId = option.trickId,
                db97531FavoriteId = option.favoriteId,
                db97531VariationId = option.variationId,
                db97531Notation = option.notation,
                db97531ActiveMembers = option.countingProfile?.activeMembers,
                db97531ThrowMultiplier = throwMultiplier,
            )
        }
        appendHistory(item)
        sendResult(item)
        showHistoryUpdatedToast(this)
    }

    // ---- Sessions ----

    fun startTrickSession(option: WearFavoriteOption, goal: ActivityGoal) {
        // A profile multiplier outside 1..5, or none at all, falls back to the global
        // throwMultiplier. blockIndex -1 marks a session that is not part of a plan.
        val profile = option.countingProfile
        startSession(
            WearSession(
                title = option.displayName.ifBlank { option.notation },
                option = option,
                plan = null,
                blockIndex = -1,
                goal = goal,
                multiplier = profile?.throwMultiplier?.takeIf { it in 1..5 } ?: throwMultiplier,
                activeMembers = profile?.activeMembers.orEmpty(),
                sessionId = UUID.randomUUID().toString(),
                startedAtMs = System.currentTimeMillis(),
                planStartedAtMs = System.currentTimeMillis(),
            )
        )
    }

    /**
     * A block index past the end returns without touching the current state. The goal is the
     * exercise's own goal, else targetThrows above 0 as a "throws" goal (50 gives
     * ActivityGoal("throws", 50)), else ActivityGoal(). sessionId and planStartedAtMs carry over
     * from block to block so all results of one plan run share them.
     */
    fun startPlan(plan: TrainingPlan, blockIndex: Int, sessionId: String = UUID.randomUUID().toString(), planStartedAtMs: Long = System.currentTimeMillis()) {
        val exercise = plan.exercises.getOrNull(blockIndex) ?: return
        val profile = exercise.countingProfile
        startSession(
            WearSession(
                title = exercise.name.ifBlank { exercise.pattern },
                option = null,
                plan = plan,
                blockIndex = blockIndex,
                goal = exercise.goal ?: exercise.targetThrows.takeIf { it > 0 }?.let { ActivityGoal("throws", it) } ?: ActivityGoal(),
                multiplier = profile?.throwMultiplier?.takeIf { it in 1..5 } ?: throwMultiplier,
                activeMembers = profile?.activeMembers.orEmpty(),
                sessionId = sessionId,
                startedAtMs = System.currentTimeMillis(),
                planStartedAtMs = planStartedAtMs,
            )
        )
    }

    /**
     * The run in progress is flushed before sessionRecords is cleared, so it cannot leak into the
     * new session. Any game is dropped as well.
     */
    private fun startSession(session: WearSession) {
        flushRun()
        sessionRecords.clear()
        activeGame = null
        activeSession = session
        if (swapMetronome == 1) {
            metronome.start(bpm)
            isMetronomeRunning = true
        }
    }

    /**
     * Sensor-clock nanoseconds of the first sample seen by goalReached in this session; 0 means
     * unset. finishSession and cancelSession reset it before any next block starts.
     */
    private var sessionStartNs = 0L

    /**
     * A running game suspends the goal, and a target of 0 is never reached. For "time" the elapsed
     * nanoseconds are turned into milliseconds and compared with target directly, so target 60000
     * is 60 s, and the session waits until no run is in progress.
     */
    private fun goalReached(session: WearSession, timestampNs: Long): Boolean {
        if (sessionStartNs == 0L) sessionStartNs = timestampNs
        if (activeGame != null) return false
        val runs = sessionRecords.size
        val throws = sessionRecords.sumOf { it.count }
        return when (session.goal.metric) {
            "throws" -> session.goal.target > 0 && throws >= session.goal.target
            "runs" -> session.goal.target > 0 && runs >= session.goal.target
            "time" -> session.goal.target > 0 && (timestampNs - sessionStartNs) / 1_000_000L >= session.goal.target && !runInProgress
            else -> false
        }
    }

    /** Saves the exercise (when it has runs), sends it to the phone and moves on to the plan's next block. */
    fun finishSession() {
        // The run still being counted is flushed first so that it is part of the saved item.
        val session = activeSession ?: return
        flushRun()
        activeGame = null
        stopSessionFeedback()
        // With no runs nothing is saved or sent, but a plan still moves on to its next block.
        if (sessionRecords.isNotEmpty()) {
            val exercise = session.plan?.exercises?.getOrNull(session.blockIndex)
            val item = historyItem(sessionRecords.toList(), session.title, session.startedAtMs).copy(
                db97531TrickId = session.option?.trickId ?: exercise?.trickId,
                db97531FavoriteId = session.option?.favoriteId ?: exercise?.favoriteId,
                db97531VariationId = session.option?.variationId ?: exercise?.variationId,
                db97531Notation = session.option?.notation ?: exercise?.pattern,
                db97531ActiveMembers = session.activeMembers,
                db97531ThrowMultiplier = session.multiplier,
                db97531PlanId = session.plan?.id,
                db97531ExerciseId = exercise?.id,
                db97531BlockIndex = session.blockIndex.takeIf { it >= 0 },
                db97531SessionId = session.sessionId,
                db97531PlanSessionStartedAtMs = session.planStartedAtMs,
            )
            appendHistory(item)
            sendResult(item)
        }
        sessionRecords.clear()
        activeSession = null
        sessionStartNs = 0L
        val plan = session.plan
        // Example: in a plan of 3 exercises, finishing block 1 starts block 2, and finishing block
        // 2 ends the plan.
        if (plan != null && session.blockIndex + 1 < plan.exercises.size) {
            startPlan(plan, session.blockIndex + 1, session.sessionId, session.planStartedAtMs)
        }
    }

    /** Drops the exercise's runs; with [endPlan] the rest of the plan is dropped too. */
    fun cancelSession(endPlan: Boolean) {
        // The pending run is flushed into sessionRecords and cleared with it, so it is dropped
        // too.
        val session = activeSession ?: return
        flushRun()
        sessionRecords.clear()
        activeGame = null
        stopSessionFeedback()
        activeSession = null
        sessionStartNs = 0L
        val plan = session.plan
        if (!endPlan && plan != null && session.blockIndex + 1 < plan.exercises.size) {
            startPlan(plan, session.blockIndex + 1, session.sessionId, session.planStartedAtMs)
        }
    }

    private fun stopSessionFeedback() {
        metronome.stop()
        isMetronomeRunning = false
    }

    /** Maps a saved history item to a TrainingResult and sends it to the phone; the sync state follows. */
    private fun sendResult(item: HistoryItem) {
        // The new result is saved as pending first, then every pending result is sent, including
        // ones that failed earlier. Sent results are removed, failed ones stay queued, and both
        // lists update the sync state store.
        val repository = TrainingRepository(applicationContext)
        val result = OriginalHistoryResultMapper.toTrainingResult(item, repository.loadPlan())
        repository.savePendingResult(result)
        lifecycleScope.launch {
            val sent = mutableListOf<String>()
            val failed = mutableListOf<String>()
            WearSyncClient(applicationContext).syncPendingResults(repository.loadPendingResults(), sent, failed)
            val store = HistorySyncStateStore(applicationContext)
            store.markSent(sent)
            store.markFailed(failed)
            sent.forEach(repository::removePendingResult)
            // True when anything was sent or nothing failed, so an empty queue also counts as
            // connected.
            phoneConnected = sent.isNotEmpty() || failed.isEmpty()
            historyVersion++
        }
    }

    // ---- Games ----

    fun startGame(embedded: Boolean) {
        // Targets default to 10 runs for high-score and 20 points for score race. Throws per point
        // come from the per-mode key, then the shared "game_throws_per_point", then 3.
        val mode = gameModeState.value
        val target = prefs.getInt(gameGoalKey(mode), if (mode == "high-score") 10 else 20)
        val delta = prefs.getInt(gameDeltaKey(mode), prefs.getInt("game_throws_per_point", 3))
        flushRun()
        // For a standalone game the session is cleared here, so runs go only to the game and no
        // session goal is checked.
        if (!embedded) activeSession = null
        activeGame = WearGame(mode, target, delta, embedded)
    }

    /**
     * Each run is tagged with the game mode. High-score finishes after target runs; score race
     * finishes once FibonacciGameScoring returns a run count for reaching the target. A new
     * WearGame is assigned so Compose sees the change.
     */
    private fun recordGameRun(game: WearGame, record: ThrowRecord) {
        val runs = game.runs + record.copy(gameMode = game.mode)
        val throwsList = runs.map { it.count }
        val finished = if (game.mode == "high-score") {
            runs.size >= game.target
        } else {
            FibonacciGameScoring.runsToReachTarget(throwsList, game.throwsPerPoint, game.target) != null
        }
        activeGame = game.copy(runs = runs, finished = finished)
    }

    /** Saves the finished game to history (and to the phone) and closes it. */
    fun saveGame() {
        // A game without runs is abandoned instead of saved. runsToTarget is 0 for high-score and
        // for a target never reached. The item is stamped with the save time and named after the
        // session or the selected favorite; an embedded game is marked as not counting toward
        // progress.
        val game = activeGame ?: return
        if (game.runs.isEmpty()) return abandonGame()
        val summary = FibonacciGameScoring.summarize(game.runs.map { it.count }, game.throwsPerPoint)
        val runsToTarget = if (game.mode == "high-score") 0 else
            FibonacciGameScoring.runsToReachTarget(game.runs.map { it.count }, game.throwsPerPoint, game.target) ?: 0
        val session = activeSession
        val item = historyItem(game.runs, session?.title ?: selectedWearFavoriteForSave?.displayName.orEmpty(), System.currentTimeMillis()).copy(
            db97531TrickId = session?.option?.trickId,
            db97531FavoriteId = session?.option?.favoriteId,
            db97531VariationId = session?.option?.variationId,
            db97531Notation = session?.option?.notation,
            db97531ThrowMultiplier = session?.multiplier ?: throwMultiplier,
            db97531SessionId = session?.sessionId,
            db97531GameMode = game.mode,
            db97531GameThrowsPerPoint = game.throwsPerPoint,
            db97531GameTargetPoints = if (game.mode == "high-score") 0 else game.target,
            db97531GameTargetRuns = if (game.mode == "high-score") game.target else 0,
            db97531GameScore = summary.totalScore,
            db97531GameStreak = summary.currentStreak,
            db97531GameBestStreak = summary.bestStreak,
            db97531GameRunsToTarget = runsToTarget,
            db97531GameCountsTowardProgress = !game.embedded,
            db97531GameEmbedded = game.embedded,
        )
        appendHistory(item)
        sendResult(item)
        activeGame = null
    }

    /** Ends the game without saving it; an embedded game's runs stay in the session. */
    fun abandonGame() {
        // Runs of an embedded game go back into the session with gameMode cleared, so they count
        // as ordinary runs and toward the session goal.
        val game = activeGame ?: return
        flushRun()
        if (game.embedded && activeSession != null) sessionRecords.addAll(game.runs.map { it.copy(gameMode = null) })
        activeGame = null
    }

    /**
     * With a session active the metronome is already under the session's control, so it is started
     * only when there is none.
     */
    fun openClassicTracker() {
        classicTrackerOpen = true
        if (swapMetronome == 1 && activeSession == null) {
            metronome.start(bpm)
            isMetronomeRunning = true
        }
    }

    /**
     * The flush saves a pending run to the tracker list before counting stops. The metronome is
     * left running if a session still uses it.
     */
    fun closeClassicTracker() {
        flushRun()
        classicTrackerOpen = false
        if (activeSession == null) stopSessionFeedback()
    }

    /** Legacy edit tool: adds [delta] throws to the last run (never below zero). */
    fun adjustLastRun(delta: Int) {
        val last = records.lastOrNull() ?: return
        records[records.lastIndex] = last.copy(count = (last.count + delta).coerceAtLeast(0))
        saveRecordedRecords()
    }

    fun refreshHistory() {
        historyVersion++
    }

    /** Starts the accelerometer afresh: min/max z and the smoothing window are cleared. */
    fun resetAccelerometer() {
        flushRun()
        sensorManager?.unregisterListener(this)
        sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let {
            sensorManager?.registerListener(this, it, SensorManager.SENSOR_DELAY_GAME)
        }
    }

    /** Starts or stops the phone's recording from the session's camera action. */
    internal suspend fun toggleRemoteRecording() {
        if (cameraNodeId == null) cameraNodeId = findRemoteNode()?.id
        runRemoteCameraCommand(!cameraRemoteStatus.recording) { cameraNodeId }
    }

    // ---- Shared UI pieces ----

    @Composable
    fun ModernPillAction(title: String, subtitle: String, icon: Int, onClick: () -> Unit, isActive: Boolean = false) {
        Chip(
            onClick = onClick,
            label = { Text(title, maxLines = 2, fontSize = 12.sp) },
            secondaryLabel = { Text(subtitle, maxLines = 3, fontSize = 9.sp, color = if (isActive) Color(0xFF03101F) else modernMuted) },
            icon = { Icon(painterResource(icon), contentDescription = null, modifier = Modifier.size(ChipDefaults.IconSize)) },
            colors = if (isActive) {
                ChipDefaults.chipColors(backgroundColor = modernAccent, contentColor = Color(0xFF03101F))
            } else {
                ChipDefaults.chipColors(backgroundColor = modernCard, contentColor = Color.White)
            },
            modifier = Modifier.fillMaxWidth().padding(horizontal = modernHorizontalInset(), vertical = 2.dp),
        )
    }

    /**
     * weight(1f) on the column pushes the optional trailing text to the right edge.
     */
    @Composable
    fun ModernInfoPill(title: String, subtitle: String, trailing: String? = null) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = modernHorizontalInset(), vertical = 2.dp)
                .background(modernCard, RoundedCornerShape(18.dp)).padding(horizontal = 12.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(title, color = Color.White, fontSize = 12.sp)
                Text(subtitle, color = modernMuted, fontSize = 9.sp)
            }
            if (trailing != null) Text(trailing, color = modernAccent, fontSize = 9.sp, textAlign = TextAlign.End)
        }
    }

    @Composable
    fun ModernScreenHeader(title: String, onBack: () -> Unit) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = modernHorizontalInset(), vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Button(
                onClick = onBack,
                modifier = Modifier.size(28.dp),
                colors = ButtonDefaults.buttonColors(backgroundColor = modernCard),
            ) { Text("‹", color = Color.White, fontSize = 14.sp) }
            Text(title, color = MaterialTheme.colors.primary, fontSize = 14.sp, modifier = Modifier.padding(start = 8.dp), maxLines = 1)
        }
    }

    /**
     * A horizontal lazy row with one item per value; each item gets selected and onSelect so it
     * can mark and report the choice.
     */
    @Composable
    fun GameTargetChoices(label: String, items: List<Int>, selected: Int, suffix: String, onSelect: (Int) -> Unit) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = modernHorizontalInset())) {
            Text(label, color = modernMuted, fontSize = 9.sp, modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(3.dp), modifier = Modifier.fillMaxWidth()) {
                items(
                    count = items.size,
                    key = GameTargetItemKey({ it }, items),
                    contentType = GameTargetItemContentType(GameTargetNoContentType, items),
                ) { index -> GameTargetItem(index, items, selected, this@MainActivity, onSelect, suffix) }
            }
        }
    }

    /**
     * enabled disables both buttons together; the value text is shown as given.
     */
    @Composable
    fun QuickAdjustRow(label: String, value: String, enabled: Boolean, onDecrement: () -> Unit, onIncrement: () -> Unit) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = modernHorizontalInset(), vertical = 2.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Button(onClick = onDecrement, enabled = enabled, modifier = Modifier.size(30.dp), colors = ButtonDefaults.buttonColors(backgroundColor = modernCard)) {
                Text("−", color = Color.White)
            }
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(label, color = modernMuted, fontSize = 9.sp)
                Text(value, color = Color.White, fontSize = 13.sp)
            }
            Button(onClick = onIncrement, enabled = enabled, modifier = Modifier.size(30.dp), colors = ButtonDefaults.buttonColors(backgroundColor = modernCard)) {
                Text("+", color = Color.White)
            }
        }
    }

    @Composable
    fun QuickControlValueRow(label: String, value: String, enabled: Boolean, onDecrement: () -> Unit, onIncrement: () -> Unit) =
        QuickAdjustRow(label, value, enabled, onDecrement, onIncrement)

    /**
     * One dot per page up to SESSION_PAGES, with the current page in the accent colour.
     */
    @Composable
    fun PagerDots(currentPage: Int) {
        Row(modifier = Modifier.fillMaxWidth().padding(4.dp), horizontalArrangement = Arrangement.Center) {
            repeat(SESSION_PAGES) { page ->
                Box(
                    Modifier.padding(2.dp).size(6.dp)
                        .background(if (page == currentPage) modernAccent else modernMuted, CircleShape)
                )
            }
        }
    }

    @Composable
    fun MyPagerScreen() = WearPagerScreen(this)

    @Composable
    fun WearGameSettingsScreen(onBack: () -> Unit, onStart: () -> Unit, onBest: () -> Unit) =
        GameSettingsScreen(this, onBack, onStart, onBest)

    @Composable
    fun WearGameBestScreen(onBack: () -> Unit) = GameBestScreen(this, onBack)

    /**
     * The goal keys are shared by both modes' settings screens but hold different units: runs for
     * high-score, points for score race.
     */
    internal fun gameGoalKey(mode: String) = if (mode == "high-score") "game_target_runs" else "game_target_points"

    /**
     * Per-mode key, such as "game_throws_per_point_score-race".
     */
    internal fun gameDeltaKey(mode: String) = "game_throws_per_point_$mode"

    companion object {
        const val SESSION_PAGES = 2
        internal const val KEY_GAME_MODE = "game_mode"
        /**
         * The index into this list is what is stored under KEY_GAME_MODE, so reordering it changes
         * which mode is restored.
         */
        internal val GAME_MODES = listOf("score-race", "high-score")

        /** Content of the game settings list: header, goal and Δ throws per point, each kept in prefs. */
        @Suppress("UNCHECKED_CAST")
        internal fun gameSettingsListContent(
            activity: MainActivity,
            title: String,
            onBack: () -> Unit,
            goalLabel: String,
            goalValues: List<Any?>,
            goalState: MutableState<Any?>,
            prefs: SharedPreferences,
            goalPreferenceKey: String,
            goalFallbackKey: String,
            deltaState: MutableState<Any?>,
            deltaValues: List<Any?>,
            deltaPreferenceKey: String,
            scope: LazyListScope,
        ) {
            // Items are added as header, goal pill, goal choices, delta pill, delta choices. The
            // Any? lists and states are cast to Int unchecked, so a non-Int value fails only when
            // an item reads it.
            scope.item(content = GameSettingsHeaderItem(activity, title, onBack) as @Composable LazyItemScope.() -> Unit)
            scope.item(content = GameSettingsGoalPillItem(activity, goalLabel) as @Composable LazyItemScope.() -> Unit)
            scope.item(
                content = GameSettingsGoalChoicesItem(
                    activity, goalLabel, goalValues as List<Int>, goalState as MutableState<Int>, prefs, goalPreferenceKey, goalFallbackKey
                ) as @Composable LazyItemScope.() -> Unit
            )
            scope.item { DeltaInfoPillItem(activity, deltaState as MutableState<Int>)(this) }
            scope.item {
                GameTargetChoicesItem(activity, deltaValues as List<Int>, deltaState as MutableState<Int>, prefs, deltaPreferenceKey)(this)
            }
        }

        /** Content of the best-results list: header, goal pill, then the ranked games or "No results yet". */
        @Suppress("UNCHECKED_CAST")
        internal fun gameBestListContent(
            results: List<Any?>,
            activity: MainActivity,
            title: String,
            onBack: () -> Unit,
            mode: String,
            target: Int,
            delta: Int,
            scope: LazyListScope,
        ) {
            WearGameBestHeader(activity, title, onBack)(scope)
            WearGameBestInfoPill(activity, mode, target, delta)(scope)
            // Sorted by the comparator chain for the mode, then paired with its position so that
            // the rank shown and the item key are the sorted index.
            val ranked = (results as List<HistoryItem>).sortedWith(
                if (mode == "high-score") {
                    HighScoreThenByStreakDescending(HighScoreThenByThrowsDescending(HighScoreByScoreDescending()))
                } else {
                    ScoreRaceThenByDuration(ScoreRaceThenByThrowsDescending(ScoreRaceByRunsToTarget()))
                }
            ).withIndex().map { it.index to it.value }
            // With no results only the "no results" item follows the header and goal pill.
            if (ranked.isEmpty()) {
                scope.item(content = GameBestNoResultsItem(activity) as @Composable LazyItemScope.() -> Unit)
                return
            }
            // The trick pill uses the top-ranked game's notation, or an empty string.
            val first = ranked.first().second
            scope.item(
                content = GameBestTrickPillItem(activity, first, first.db97531Notation.orEmpty()) as @Composable LazyItemScope.() -> Unit
            )
            scope.items(
                count = ranked.size,
                key = GameBestItemKey({ (it as Pair<Int, HistoryItem>).first }, ranked) as (Int) -> Any,
                contentType = GameBestItemContentType(GameBestNoContentType, ranked),
                itemContent = GameBestRankItem(ranked, activity, mode) as @Composable LazyItemScope.(Int) -> Unit,
            )
        }

        /** Sets the note of one saved history item, then closes the editor. */
        internal fun saveHistoryNote(
            activity: MainActivity,
            item: HistoryItem,
            context: Context,
            onDone: () -> Unit,
            editedItem: MutableState<Any?>,
            showEditor: MutableState<Any?>,
            note: String,
        ) {
            val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
            val items = runCatching { activity.loadHistoryItems(context).toMutableList() }.getOrDefault(mutableListOf())
            // The item is found by equality with the stored list. If it is not found nothing is
            // written, but the editor still closes and onDone runs.
            val index = items.indexOf(item)
            if (index >= 0) {
                items[index] = item.copy(note = note)
                prefs.edit().putString("history", Gson().toJson(items, UpdateHistoryNoteTypeToken().type)).apply()
                activity.historyVersion++
            }
            editedItem.value = null
            showEditor.value = false
            onDone()
        }

        /** Stores the choice at [index] of [values] under [key], or [fallbackIndex] when the index is out of range. */
        internal fun storeChoice(prefs: SharedPreferences, key: String, index: Int, fallbackIndex: Int, values: List<Any?>) {
            // The index is stored, not the value. Example: with values [10, 20, 30], index 5
            // stores fallbackIndex.
            prefs.edit().putInt(key, if (index in values.indices) index else fallbackIndex).apply()
        }
    }
}
