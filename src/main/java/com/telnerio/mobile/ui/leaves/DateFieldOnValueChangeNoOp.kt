/*
 * Text-change callback that discards every string it receives and returns Unit.
 */
package com.telnerio.mobile.ui.leaves

internal object DateFieldOnValueChangeNoOp : (String) -> Unit {
  override fun invoke(value: String) = Unit
}
