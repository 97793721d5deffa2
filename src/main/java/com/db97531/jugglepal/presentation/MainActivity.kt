package com.db97531.jugglepal.presentation

import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import kotlin.math.floor

/**
 * Truncates to tenths, so 75.34f shows as "1m15s" and 9.87f as "9.8s".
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
 * Truncates to whole seconds, so 125.9f gives "02:05".
 */
inline fun Float.toTimeString(): String {
    val totalTenths = (this * 10).toInt()
    val m = floor(totalTenths / 600f).toInt()
    val s = floor(((totalTenths % 600) / 10f).toDouble()).toInt()
    return String.format("%02d:%02d", m, s)
}
