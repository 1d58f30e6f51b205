package com.telnerio.mobile.ui.login

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Each lambda is built once, when this object is first loaded, and the same instance is reused
 * wherever it is referenced.
 */
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$LoginScreenKt` {

    /**
     * The integer is this lambda's group key; passing false creates it untracked.
     */
    internal var lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(1005344001, false, `ComposableSingletons$LoginScreenKt$1`.INSTANCE) as Function2<Composer, Int, Unit>

    internal var lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(1815863615, false, `ComposableSingletons$LoginScreenKt$2`.INSTANCE) as Function2<Composer, Int, Unit>

    internal var lambda_3: Function2<Composer, Int, Unit> = composableLambdaInstance(1539514168, false, `ComposableSingletons$LoginScreenKt$3`.INSTANCE) as Function2<Composer, Int, Unit>

    internal var lambda_4: Function2<Composer, Int, Unit> = composableLambdaInstance(-1235184650, false, `ComposableSingletons$LoginScreenKt$4`.INSTANCE) as Function2<Composer, Int, Unit>

    internal var lambda_5: Function2<Composer, Int, Unit> = composableLambdaInstance(2049100505, false, `ComposableSingletons$LoginScreenKt$5`.INSTANCE) as Function2<Composer, Int, Unit>

    internal var lambda_6: Function2<Composer, Int, Unit> = composableLambdaInstance(-165579930, false, `ComposableSingletons$LoginScreenKt$6`.INSTANCE) as Function2<Composer, Int, Unit>
}
