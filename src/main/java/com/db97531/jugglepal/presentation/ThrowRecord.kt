/*
 * One run: throw count, seconds, throws per second, optional game mode.
 */
package com.db97531.jugglepal.presentation

data class ThrowRecord(val count: Int, val durationSeconds: Float, val frequency: Float, val gameMode: String? = null)
