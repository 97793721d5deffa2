/*
 * Renders one histogram bin as a fixed 100×140 dp rounded, elevated card. A centered "start–end"
 * title comes first, then a smaller line giving binValue as runs, then a list of the bin's
 * entries. The caller supplies displayItems already filtered and ordered, because this composable
 * neither sorts nor limits them. Only the list scrolls, and the title lines always stay visible.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.wear.compose.material.Text

@Composable
fun CountsHistogramBin(start: Int, end: Int, binValue: Int, displayItems: List<Map.Entry<Int, Int>>) {
    Surface(
        modifier = Modifier
            .size(100.dp, 140.dp)
            .padding(0.dp),
        shape = RoundedCornerShape(16.dp),
        color = Color(0xCC363F4C), // Semi-transparent gray
        elevation = 16.dp
    ) {
        // With 12 dp of padding on each side, the 140 dp card leaves 116 dp of height for the
        // title, subtitle, spacer and list.
        Column(
            modifier = Modifier
                .padding(12.dp)
        ) {
            Text(
                "$start–$end",
                modifier = Modifier.fillMaxWidth(),
                fontSize = 16.sp,
                textAlign = TextAlign.Center
            )
            Text(
                "($binValue runs)",
                modifier = Modifier.fillMaxWidth(),
                fontSize = 10.sp,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(4.dp))
            // The 120 dp cap is larger than the space left in the padded card, so Column's
            // remaining height bounds the list and extra rows scroll.
            LazyColumn(
                modifier = Modifier.heightIn(max = 120.dp)
            ) {
                // Each entry is destructured into its key and value and shown as "key (value)", so
                // an entry 42→3 renders "42 (3)".
                items(displayItems) { (count, runs) ->
                    Text(
                        "$count ($runs)",
                        modifier = Modifier.fillMaxWidth(),
                        fontSize = 10.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}
