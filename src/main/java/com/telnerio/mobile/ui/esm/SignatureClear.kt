/*
 * Zero-argument callback that calls clear on the SignatureState it holds.
 */
package com.telnerio.mobile.ui.esm

internal class SignatureClear(
    private val signature: SignatureState,
) : Function0<Unit> {
    override fun invoke() {
        signature.clear()
    }
}
