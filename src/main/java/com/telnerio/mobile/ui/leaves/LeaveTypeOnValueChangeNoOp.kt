/*
 * Text-change callback that discards every string it receives and returns Unit.
 */
package com.telnerio.mobile.ui.leaves

internal object LeaveTypeOnValueChangeNoOp : (String) -> Unit {
  override fun invoke(value: String) = Unit
}
