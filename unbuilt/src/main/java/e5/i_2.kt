/*
 * Suspend lambda base with a caller-given arity. Without a completion, toString renders it through
 * Reflection; otherwise it defers to the parent.
 */
package e5

import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

abstract class i_2(
    override val arity: Int,
    completion: c5.c_2<Any?>?
) : c_2(completion), FunctionBase<Any?> {
    override fun toString(): String =
        if (completion == null) Reflection.renderLambdaToString(this) else super.toString()
}
