package com.telnerio.mobile.ui.login

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * The casts from the created lambda instances to plain function types cannot be checked at
 * runtime, hence the suppression.
 */
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$ChangePasswordScreenKt` {

    internal var lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(-179487771, false, `ComposableSingletons$ChangePasswordScreenKt$1`.INSTANCE) as Function2<Composer, Int, Unit>

    /**
     * Unlike the others, this one takes a ColumnScope receiver, so it can only run as content
     * inside a Column.
     */
    internal var lambda_2: Function3<ColumnScope, Composer, Int, Unit> = composableLambdaInstance(-173570906, false, `ComposableSingletons$ChangePasswordScreenKt$2`.INSTANCE) as Function3<ColumnScope, Composer, Int, Unit>

    internal var lambda_3: Function2<Composer, Int, Unit> = composableLambdaInstance(-126079559, false, `ComposableSingletons$ChangePasswordScreenKt$3`.INSTANCE) as Function2<Composer, Int, Unit>

    internal var lambda_4: Function2<Composer, Int, Unit> = composableLambdaInstance(-621637726, false, `ComposableSingletons$ChangePasswordScreenKt$4`.INSTANCE) as Function2<Composer, Int, Unit>

    internal var lambda_5: Function2<Composer, Int, Unit> = composableLambdaInstance(-176100415, false, `ComposableSingletons$ChangePasswordScreenKt$5`.INSTANCE) as Function2<Composer, Int, Unit>
}
