/*
 * Renders a fixed-size rounded card with a "start–end" range label above a scrollable list showing
 * one "key×value" line per entry of grouped. Entries appear in the order the list already has,
 * since nothing here sorts or filters them. Content is a composable, so it must be called from
 * another composable.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.wear.compose.material.Text

internal class HistogramBarContent(
    private val start: Int,
    private val end: Int,
    private val grouped: List<Map.Entry<Int, Int>>
) {
    @Composable
    fun Content() {
        Surface(
            modifier = Modifier.size(80.dp, 120.dp),
            shape = RoundedCornerShape(16.dp),
            color = Color(0xCC363F4C),
            elevation = 16.dp
        ) {
            // Inside the 120dp-tall card, the label and spacer take fixed height and weight(1f)
            // gives the LazyColumn whatever remains, so a long entry list scrolls inside the card
            // instead of growing it.
            Column(modifier = Modifier.padding(8.dp)) {
                // Range label
                val label = "$start–$end"
                Text(
                    text = label,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(Modifier.height(6.dp))
                // Entries: count x frequency
                LazyColumn(modifier = Modifier.weight(1f)) {
                    // Destructuring a Map.Entry binds the key to count and the value to freq, so
                    // an entry 3 to 5 shows as "3×5".
                    items(grouped) { (count, freq) ->
                        Text(
                            text = "$count×$freq",
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
            }
        }
    }
}
