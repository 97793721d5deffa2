/*
 * Checks how OriginalHistoryResultMapper turns a HistoryItem into a TrainingResult. The tests
 * cover which plan exercise the result links to, how throw records become timed runs, and how game
 * fields carry over. They also check that equal items get equal ids while a changed field changes
 * the id.
 */
package com.db97531.jugglepal.sync

import com.db97531.jugglepal.data.TrainingExercise
import com.db97531.jugglepal.data.TrainingPlan
import com.db97531.jugglepal.presentation.HistoryItem
import com.db97531.jugglepal.presentation.ThrowRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class OriginalHistoryResultMapperTest {
    /**
     * Two exercises share the pattern 531, so matching by pattern alone cannot pick one of them.
     */
    private val plan = TrainingPlan(
        id = "plan-1",
        exercises = listOf(
            TrainingExercise(id = "e1", pattern = "3 Ball Cascade", trickId = "t1", variationId = "v1"),
            TrainingExercise(id = "e2", pattern = "531", trickId = "t2", variationId = "v2"),
            TrainingExercise(id = "e3", pattern = "531", trickId = "t3", variationId = "v3"),
        ),
    )

    /**
     * The note differs from e1's pattern only in case and a doubled space, yet it is expected to
     * link to e1 by pattern.
     */
    private val item = HistoryItem(
        dateTime = "01-02-25 10:00:00",
        throwRecords = listOf(ThrowRecord(12, 3f, 4f), ThrowRecord(20, 4f, 5f)),
        note = "3  ball cascade",
        attempts = 2,
        totalThrows = 32,
        maxThrow = 20,
        averageThrow = 16f,
        tps = 4.6f,
        totalDuration = 7f,
    )

    @Test
    fun linksAnExerciseByIdVariationTrickThenPattern() {
        // The note still matches e1, so getting e2 or e3 shows that the exercise, variation and
        // trick hints win over the pattern.
        assertEquals("e2", OriginalHistoryResultMapper.toTrainingResult(item.copy(db97531ExerciseId = "e2"), plan).exerciseId)
        assertEquals("e3", OriginalHistoryResultMapper.toTrainingResult(item.copy(db97531VariationId = "v3"), plan).exerciseId)
        assertEquals("e2", OriginalHistoryResultMapper.toTrainingResult(item.copy(db97531TrickId = "t2"), plan).exerciseId)
        val byPattern = OriginalHistoryResultMapper.toTrainingResult(item, plan)
        assertEquals("e1", byPattern.exerciseId)
        assertEquals("plan-1", byPattern.planId)
        assertEquals("t1", byPattern.trickId)
        // Two exercises share the pattern "531": no link.
        val ambiguous = OriginalHistoryResultMapper.toTrainingResult(item.copy(note = "531"), plan)
        assertEquals("", ambiguous.exerciseId)
        assertEquals("", ambiguous.planId)
    }

    @Test
    fun mapsRunsAndTimesWithOneBasedRunIndexes() {
        // Each ThrowRecord's second value becomes the run duration in seconds: 3f gives 3000 ms.
        // The totalDuration of 7f spans 7000 ms from start to end.
        val result = OriginalHistoryResultMapper.toTrainingResult(item, null)
        assertEquals(listOf(1, 2), result.runs.map { it.index })
        assertEquals("${result.id}-run-2", result.runs[1].runId)
        assertEquals(3000L, result.runs[0].durationMs)
        assertEquals(7000L, result.endedAt - result.startedAt)
        assertEquals("trick", result.activityType)
        assertEquals(listOf(result.runs), result.blockSession?.segments?.map { it.runs })
    }

    @Test
    fun gameFieldsKeepTheirMeaning() {
        // point-race is expected to come out as score-race and the activity as game. A target of 0
        // runs stays 0, and the streak becomes the final streak. A game is not linked to an
        // exercise even though its note matches e1.
        val game = item.copy(
            db97531GameMode = "point-race",
            db97531GameThrowsPerPoint = 5,
            db97531GameTargetPoints = 20,
            db97531GameTargetRuns = 0,
            db97531GameScore = 21,
            db97531GameStreak = 2,
            db97531GameBestStreak = 4,
            db97531GameRunsToTarget = 7,
            db97531GameEmbedded = true,
        )
        val result = OriginalHistoryResultMapper.toTrainingResult(game, plan)
        assertEquals("score-race", result.gameMode)
        assertEquals("game", result.activityType)
        assertEquals(7, result.gameRunsToTarget)
        assertEquals(0, result.gameTargetRuns)
        assertEquals(2, result.gameFinalStreak)
        assertEquals("score-games-v4", result.gameScoringVersion)
        assertEquals("", result.exerciseId)
        assertEquals("game", result.blockSession?.blockType)
    }

    @Test
    fun idsAreStableForTheSameItem() {
        // copy() gives an equal item and the same id, while changing totalThrows by one changes
        // the id.
        assertEquals(OriginalHistoryResultMapper.resultId(item), OriginalHistoryResultMapper.resultId(item.copy()))
        assertEquals(OriginalHistoryResultMapper.resultId(item), OriginalHistoryResultMapper.toTrainingResult(item, plan).id)
        assertNotEquals(OriginalHistoryResultMapper.resultId(item), OriginalHistoryResultMapper.resultId(item.copy(totalThrows = 33)))
    }
}
