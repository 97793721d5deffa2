package com.db97531.jugglepal.presentation

import android.view.GestureDetector
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.wear.compose.material.Button
import androidx.wear.compose.material.ButtonDefaults
import androidx.wear.compose.material.Text
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData

/** Size of a counts-histogram bin, in throws. */
internal const val HISTOGRAM_BIN = 10

/** Stats of the tracker's runs, as the classic stats cells show them. */
internal data class RunStats(
    val attempts: Int,
    val total: Int,
    val avgTps: Float,
    val maxTps: Float,
    val lastTps: Float,
    val avgBestTps3: Float,
    val avgBestTps5: Float,
    val avgBestCount10: Float,
    val totalTps: Float,
) {
    companion object {
        fun of(runs: List<ThrowRecord>): RunStats {
            val tps = runs.map { it.frequency }
            val seconds = runs.sumOf { it.durationSeconds.toDouble() }.toFloat()
            val total = runs.sumOf { it.count }
            return RunStats(
                attempts = runs.size,
                total = total,
                avgTps = if (tps.isEmpty()) 0f else tps.average().toFloat(),
                maxTps = tps.maxOrNull() ?: 0f,
                lastTps = tps.lastOrNull() ?: 0f,
                avgBestTps3 = tps.sortedDescending().take(3).takeIf { it.isNotEmpty() }?.average()?.toFloat() ?: 0f,
                avgBestTps5 = tps.sortedDescending().take(5).takeIf { it.isNotEmpty() }?.average()?.toFloat() ?: 0f,
                avgBestCount10 = runs.map { it.count }.sortedDescending().take(10).takeIf { it.isNotEmpty() }?.average()?.toFloat() ?: 0f,
                totalTps = if (seconds > 0f) total / seconds else 0f,
            )
        }
    }
}

/**
 * The classic tracker (opened from Settings): counts runs into its own list, with the legacy edit tools (add or
 * subtract a throw on the last run, delete the last run), the stats cells, charts of the runs and saving runs to
 * history under a favorite trick.
 */
@Composable
internal fun ClassicTracker(activity: MainActivity) {
    val context = LocalContext.current
    val records = activity.records
    val stats = RunStats.of(records)
    val showDeleteConfirm = remember { mutableStateOf(false) }
    val showNoteDialog = remember { mutableStateOf(false) }
    val showChooser = remember { mutableStateOf(false) }
    val noteText = remember { mutableStateOf(activity.selectedWearFavoriteForSave?.displayName.orEmpty()) }
    val selectedIndices = remember { mutableStateListOf<Int>() }
    val swapCount = remember { mutableStateOf(0) }
    val selectedBin = remember { mutableStateOf<Int?>(null) }
    val screenHeightPx = context.resources.displayMetrics.heightPixels.toFloat()

    if (showDeleteConfirm.value) {
        Column(Modifier.fillMaxSize().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
            ComposableSingletonsMainActivity.confirmDeleteTitle()
            ComposableSingletonsMainActivity.confirmDeleteText()
            Row(Modifier.fillMaxWidth().padding(top = 12.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
                Button(
                    onClick = {
                        if (records.isNotEmpty()) records.removeAt(records.lastIndex)
                        activity.saveRecordedRecords()
                        showDeleteConfirm.value = false
                    },
                    colors = ButtonDefaults.buttonColors(backgroundColor = Color.Red),
                    modifier = Modifier.size(40.dp),
                    content = ComposableSingletonsMainActivity.yesLabel,
                )
                Button(
                    onClick = { showDeleteConfirm.value = false },
                    modifier = Modifier.size(40.dp),
                    content = ComposableSingletonsMainActivity.keepLabel,
                )
            }
        }
        return
    }
    if (showNoteDialog.value) {
        Box(Modifier.fillMaxSize().padding(top = 28.dp)) {
            MainScreenContent(
                screenHeightPx, activity.favorites, showChooser, noteText, activity, context,
                saveAll = selectedIndices.isEmpty(),
                onResetListWithNote = { activity.onResetListWithNote(it) },
                showNoteDialog = showNoteDialog,
                selectedIndices = selectedIndices,
            )()
        }
        return
    }
    LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = androidx.compose.foundation.layout.PaddingValues(top = 18.dp, bottom = 30.dp)) {
        item { activity.ModernScreenHeader("Classic tracker") { activity.closeClassicTracker() } }
        item {
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("${activity.liveCount}", color = Color.White, fontSize = 36.sp)
                Text(activity.liveSeconds.toTimeAnnotated(), color = activity.modernAccent, fontSize = 12.sp)
            }
        }
        item {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.CenterVertically) {
                Button(
                    onClick = { activity.adjustLastRun(-1) },
                    enabled = !activity.isScreenBlocked() && records.isNotEmpty(),
                    modifier = Modifier.size(34.dp),
                    content = ComposableSingletonsMainActivity.subtractIcon,
                )
                Button(
                    onClick = { activity.adjustLastRun(1) },
                    enabled = !activity.isScreenBlocked() && records.isNotEmpty(),
                    modifier = Modifier.size(34.dp),
                    content = ComposableSingletonsMainActivity.addIcon,
                )
                Button(
                    onClick = { activity.showQuickControlsDialog.value = true },
                    enabled = !activity.isScreenBlocked(),
                    modifier = Modifier.size(34.dp),
                    colors = ButtonDefaults.secondaryButtonColors(),
                    content = ComposableSingletonsMainActivity.quickControlsIcon,
                )
                Button(
                    onClick = { showDeleteConfirm.value = true },
                    enabled = !activity.isScreenBlocked() && records.isNotEmpty(),
                    modifier = Modifier.size(34.dp),
                    content = ComposableSingletonsMainActivity.deleteLastRunIcon,
                )
            }
        }
        item {
            LazyRow(Modifier.fillMaxWidth()) {
                item { AttemptsItem(stats.attempts)(this) }
                item { TotalCountItem(stats.total).run { Content() } }
                item { AvgTpsItem(stats.avgTps).run { Content() } }
                item { MaxTpsItem(stats.maxTps).run { Content() } }
                item { LastTpsItem(stats.lastTps).run { Content() } }
                item { AvgBestTps3Item(stats.avgBestTps3).run { Content() } }
                item { AvgBestTps5Item(stats.avgBestTps5).run { Content() } }
                item { AvgBestCount10Item(stats.avgBestCount10)(this) }
                item { TotalTpsItem(stats.totalTps).run { Content() } }
            }
        }
        item {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(22.dp).clickable { swapCount.value = (swapCount.value + 1) % 2 }) { TrickSwapCountIcon(swapCount.value) }
                Button(
                    onClick = { showNoteDialog.value = true },
                    enabled = !activity.isScreenBlocked() && records.isNotEmpty(),
                    modifier = Modifier.height(28.dp),
                ) { Text(if (selectedIndices.isEmpty()) "Save all" else "Save ${selectedIndices.size}", fontSize = 9.sp) }
            }
        }
        item(content = ComposableSingletonsMainActivity.controlsTitle)
        items(count = records.size) { index ->
            val record = records[index]
            val selected = index in selectedIndices
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 1.dp)
                    .background(if (selected) activity.modernAccent else activity.modernCard, CircleShape)
                    .clickable { if (selected) selectedIndices.remove(index) else selectedIndices.add(index) }
                    .padding(horizontal = 10.dp, vertical = 3.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                val color = if (selected) Color.Black else Color.White
                Text("#${index + 1}", color = color, fontSize = 10.sp)
                Text(
                    if (swapCount.value == 0) "${record.count} throws" else record.durationSeconds.toTimeString(),
                    color = color,
                    fontSize = 10.sp,
                )
            }
        }
        if (records.isNotEmpty()) {
            item { AttemptsChart(records, sorted = false) }
            item { AttemptsChart(records, sorted = true) }
            item { CountsHistogram(records, selectedBin) }
        }
    }
}

/** Bar chart of the runs' counts, in run order or sorted by count; a double tap zooms to five bars. */
@Composable
private fun AttemptsChart(records: List<ThrowRecord>, sorted: Boolean) {
    val isZoomed = remember { mutableStateOf(false) }
    val runs = if (sorted) records.sortedWith(AttemptsBarSortChartCountComparator()) else records.toList()
    val maxIndex = runs.indices.maxByOrNull { runs[it].count } ?: 0
    AndroidView(
        modifier = Modifier.fillMaxWidth().height(110.dp).padding(horizontal = 16.dp),
        factory = { context -> CombinedChart(context) },
        update = { chart ->
            val set = BarDataSet(runs.mapIndexed { i, r -> BarEntry(i.toFloat(), r.count.toFloat()) }, "runs")
            set.setValueFormatter(
                if (sorted) AttemptsBarSortChartLabelFormatter(maxIndex, isZoomed) else AttemptsBarChartLabelFormatter(maxIndex, isZoomed)
            )
            chart.xAxis.valueFormatter = if (sorted) AttemptsBarSortChartXAxisFormatter(runs.lastIndex) else AttemptsBarChartXAxisFormatter(runs.lastIndex)
            chart.setData(CombinedData().apply { setData(BarData(set)) })
            val detector = GestureDetector(
                chart.context,
                if (sorted) AttemptsBarSortChartGestureDetector(chart, isZoomed) else AttemptsBarChartGestureDetector(chart, runs.size, isZoomed),
            )
            chart.setOnTouchListener { view, event -> detector.onTouchEvent(event) || view.onTouchEvent(event) }
        },
    )
}

/** Histogram of run counts in bins of [HISTOGRAM_BIN] throws; tapping a bar shows its bin's counts. */
@Composable
private fun CountsHistogram(records: List<ThrowRecord>, selectedBin: MutableState<Int?>) {
    val freqMap = records.groupingBy { it.count / HISTOGRAM_BIN }.eachCount()
    AndroidView(
        modifier = Modifier.fillMaxWidth().height(110.dp).padding(horizontal = 16.dp),
        factory = { context -> CombinedChart(context) },
        update = { chart ->
            val set = BarDataSet(freqMap.keys.sorted().map { BarEntry(it.toFloat(), freqMap.getValue(it).toFloat()) }, "bins")
            set.setValueFormatter(CountsHistogramBarLabelFormatter(HISTOGRAM_BIN, freqMap, records.size))
            chart.setData(CombinedData().apply { setData(BarData(set)) })
            chart.setOnChartValueSelectedListener(CountsHistogramSelectionListener(selectedBin))
        },
    )
    val bin = selectedBin.value ?: return
    val start = bin * HISTOGRAM_BIN
    val counts = CountsHistogramGrouping(records.filter { it.count / HISTOGRAM_BIN == bin }).eachCount()
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        CountsHistogramBin(start, start + HISTOGRAM_BIN - 1, freqMap[bin] ?: 0, counts.entries.sortedWith(EntryKeyDescendingComparator()))
    }
}
