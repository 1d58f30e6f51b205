/*
 * Turns raw API strings and numbers into display text, showing an em dash, or --:-- for times,
 * when input is null or blank. timestamp splits an ISO date-time at the T and formats the halves
 * with date and time.
 */
package com.telnerio.mobile.ui.components

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToLong

/** Shared formatting. */
object Fmt {
    private val dayFormat = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.US)

    /** Time from ISO/TIME -> HH:mm. */
    fun time(value: String?): String {
        if (value.isNullOrBlank()) return "--:--"
        // No parsing is done here: "08:30:00" gives "08:30", and shorter text passes through
        // unchanged.
        return value.take(5)
    }

    /** Date from ISO DATE -> dd/MM/yyyy. */
    fun date(value: String?): String {
        if (value.isNullOrBlank()) return "\u2014"
        return try {
            LocalDate.parse(value.take(10)).format(dayFormat)
        } catch (e: Exception) {
            // Unparseable input is shown as given.
            value
        }
    }

    /** ISO date-time -> dd/MM/yyyy HH:mm. */
    fun timestamp(value: String?): String {
        if (value.isNullOrBlank()) return "\u2014"
        val t = value.indexOf('T')
        if (t <= 0) return date(value)
        return "${date(value.substring(0, t))} ${time(value.substring(t + 1))}"
    }

    /** 1.5 -> "1.5"; null -> "—". */
    fun number(value: Double?): String = when {
        value == null -> "\u2014"
        // A value within 0.001 of a whole number prints without decimals, so 2.0004 gives "2"; any
        // other value gets one decimal.
        abs(value - value.roundToLong()) < 0.001 -> value.roundToLong().toString()
        else -> String.format(Locale.US, "%.1f", value)
    }

    /** Amount: 1234.5 -> "1,234.50"; null -> "—". */
    fun money(value: Double?): String =
        if (value == null) "\u2014" else String.format(Locale.US, "%,.2f", value)

    /** Minutes -> H:MM. */
    fun minutes(value: Int): String = String.format(
        Locale.US, "%d:%02d", value / 60, value % 60,
    )
}
