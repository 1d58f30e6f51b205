package com.telnerio.mobile.ui.tickets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telnerio.mobile.ui.theme.statusOrange

/** Five tappable stars; tapping star i reports i. */
@Composable
internal fun RatingBar(value: Int, onChange: (Int) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        (1..5).forEach { i ->
            Text(
                text = if (i <= value) "★" else "☆",
                color = statusOrange,
                fontSize = 28.sp,
                modifier = Modifier.clickable { onChange(i) }.padding(horizontal = 4.dp),
            )
        }
    }
}

/** The rating sent for [stars]: always within 1..5. */
internal fun effectiveRating(stars: Int): Int = stars.coerceIn(1, 5)
