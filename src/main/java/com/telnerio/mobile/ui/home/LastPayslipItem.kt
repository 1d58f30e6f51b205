/*
 * Renders a lazy-list entry that passes one payslip summary and its two-String open callback to
 * LastPayslipCard without changing either.
 */
package com.telnerio.mobile.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.telnerio.mobile.data.model.PayslipSummary

private class LastPayslipItem(
    private val payslip: PayslipSummary,
    private val onOpenPayslip: (String, String) -> Unit,
) {
    @Composable
    fun LazyItemScope.invoke() {
        LastPayslipCard(payslip, onOpenPayslip)
    }
}
