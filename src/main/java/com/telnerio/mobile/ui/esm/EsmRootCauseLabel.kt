/*
 * Returns composable label content showing the esm_root_cause string; when corrective is true, "
 * *" is appended after it.
 */
package com.telnerio.mobile.ui.esm

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.telnerio.mobile.R

internal fun contentEsmResolveRootCause(corrective: Boolean): @Composable () -> Unit = {
    Text(stringResource(R.string.esm_root_cause) + if (corrective) " *" else "")
}
