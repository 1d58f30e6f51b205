/*
 * Defines the app's colours and the HrTheme wrapper. Brand colours come from BuildConfig fields
 * set per build flavour, while the status palette and secondary text greys are fixed values.
 * HrTheme chooses a dark or light Material 3 scheme from the system setting and hands it to
 * MaterialTheme for its content.
 */
package com.telnerio.mobile.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.telnerio.mobile.BuildConfig

/** Brand colours of the flavour (BuildConfig.BRAND_*). */
val brandPrimary = Color(BuildConfig.BRAND_PRIMARY)
val brandNavy = Color(BuildConfig.BRAND_NAVY)
val brandSecondary = Color(BuildConfig.BRAND_SECONDARY)

/** Status palette shared by chips and badges. */
val statusGreen = Color(0xFF1F8A5B)
val statusOrange = Color(0xFFB4570B)
val statusRed = Color(0xFFC93C3C)
val statusBlue = Color(0xFF2A78D6)
val statusGray = Color(0xFF6A6F7A)

object AppColors {
    val Primary = brandPrimary
    val TextSecondaryMain = Color(0xFF5F6368)
    val TextSecondaryMedium = Color(0xFF80868B)
}

@Composable
fun HrTheme(content: @Composable () -> Unit) {
    // Dark mode takes its own primary field from BuildConfig and sets no primaryContainer. Colours
    // not named here keep the Material 3 defaults.
    val colors = if (isSystemInDarkTheme()) {
        darkColorScheme(primary = Color(BuildConfig.BRAND_PRIMARY_DARK_THEME), secondary = brandSecondary)
    } else {
        lightColorScheme(
            primary = brandPrimary,
            primaryContainer = Color(BuildConfig.BRAND_PRIMARY_CONTAINER),
            secondary = brandSecondary,
        )
    }
    MaterialTheme(colorScheme = colors, content = content)
}
