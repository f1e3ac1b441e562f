/*
 * Two-argument suspend lambda base that reports arity 2. Without a completion, toString renders it
 * as lambda text through Reflection.
 */
package e5

import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

abstract class h_2(completion: c5.c_2<Any?>?) : g_2(completion),
    FunctionBase<Any?> {
    override val arity: Int get() = 2
    override fun toString(): String =
        if (completion == null) Reflection.renderLambdaToString(this) else super.toString()
}
