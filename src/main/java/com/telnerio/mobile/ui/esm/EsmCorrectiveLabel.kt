/*
 * Returns composable label content showing the esm_corrective string, with " *" appended only when
 * corrective is true.
 */
package com.telnerio.mobile.ui.esm

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.telnerio.mobile.R

internal fun contentEsmResolveAction(corrective: Boolean): @Composable () -> Unit = {
    Text(stringResource(R.string.esm_corrective) + if (corrective) " *" else "")
}
