/*
 * Renders one day of the plan date strip as a tappable column: weekday, day number, month and a
 * visit-count badge. A lazy layout calls it once per index. It reads the date from items and turns
 * it into a string key. That key is compared with the selected value, looked up in counts and
 * passed to the select action. Colors and borders depend on three states (selected, today and
 * past), and selected takes precedence.
 */
package com.telnerio.mobile.ui.visits

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * Draws one date cell in the [PlanDay] date strip. The date's `toString()` value is used as the key
 * for the selection check, the visit count lookup and the select callback.
 */
internal class PlanDayCellItem(
    private val items: List<LocalDate>,
    private val selected: String?,
    private val today: LocalDate,
    private val counts: Map<String, Int>,
    private val bar: Color,
    private val onBar: Color,
    private val onSelect: (String) -> Unit,
    private val weekday: DateTimeFormatter,
    private val month: DateTimeFormatter,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or the list lookup throws.
        val date = items[index]
        // LocalDate.toString gives the ISO-8601 yyyy-MM-dd form, so the selected value and the
        // counts keys must use that same format or matches quietly fail.
        val key = date.toString()
        // A null selected value leaves every cell unselected.
        val isSelected = key == selected
        val isToday = date == today
        // A date absent from counts is treated as zero visits.
        val count = counts[key] ?: 0
        // Text color: the selected cell uses [bar], past dates a dimmed [onBar], the rest [onBar].
        val content = when {
            // Checked before the past-date branch, so a selected past date gets the full bar color
            // rather than the dimmed one.
            isSelected -> bar
            date.isBefore(today) -> onBar.copy(alpha = 0.55f)
            else -> onBar
        }
        // Modifier order matters: clip comes before background and clickable so the fill and
        // ripple follow the rounded shape, and padding comes after clickable so the padded area is
        // tappable too.
        Column(
            modifier = Modifier
                .width(60.dp)
                .clip(RoundedCornerShape(16.dp))
                // The selected cell is filled white.
                .background(if (isSelected) Color.White else Color.Transparent)
                // Today (not selected) is marked only with an outline instead of a fill.
                .then(
                    if (isToday && !isSelected) {
                        // Uses the same 16.dp radius as the clip so the outline traces the cell's
                        // edge.
                        Modifier.border(
                            width = 1.5.dp,
                            color = onBar.copy(alpha = 0.8f),
                            shape = RoundedCornerShape(16.dp),
                        )
                    } else {
                        Modifier
                    },
                )
                .clickable(onClick = PlanDaySelectAction(onSelect, key))
                .padding(vertical = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = date.format(weekday),
                color = content,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                style = MaterialTheme.typography.labelMedium,
            )
            Text(
                text = "${date.dayOfMonth}",
                color = content,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineSmall,
            )
            // Month alpha: selected is 0.8, otherwise content alpha times 0.85; for an opaque
            // onBar a past date gives 0.55 × 0.85 ≈ 0.47, a future date 0.85.
            Text(
                text = date.format(month),
                color = content.copy(alpha = if (isSelected) 0.8f else content.alpha * 0.85f),
                style = MaterialTheme.typography.labelSmall,
            )
            Spacer(Modifier.height(4.dp))
            // Visit count badge. With a count of 0 the fill is transparent, so it only keeps its space (height).
            val countBg = if (count == 0) {
                Color.Transparent
            } else if (isSelected) {
                bar
            } else {
                Color(0xFFFFC94D)
            }
            // Fixed 20.dp height keeps every cell the same height with or without a badge; widthIn
            // lets multi-digit counts widen the pill, and a 10.dp radius (half the height) rounds
            // its ends.
            Box(
                modifier = Modifier
                    .height(20.dp)
                    .widthIn(min = 20.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(countBg)
                    .padding(horizontal = 6.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Only a positive count draws a number.
                if (count > 0) {
                    // On the white selected cell the badge inverts the bar colors: bar fill with
                    // onBar text.
                    Text(
                        text = "$count",
                        color = if (isSelected) onBar else Color(0xFF3A2A00),
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
        }
    }
}
