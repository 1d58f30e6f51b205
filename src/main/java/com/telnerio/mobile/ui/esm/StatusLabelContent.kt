package com.telnerio.mobile.ui.esm

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.telnerio.mobile.R

/** Title of the status dialog, according to the chosen wait state. */
internal class StatusLabelContent(private val st: String) {
    @Composable operator fun invoke() {
        // Only the exact string "WaitingParts" gets the parts title; every other value, including
        // unknown ones, shows the customer title.
        val label = if (st == "WaitingParts") stringResource(R.string.esm_wait_parts) else stringResource(R.string.esm_wait_customer)
        Text(label)
    }
}
