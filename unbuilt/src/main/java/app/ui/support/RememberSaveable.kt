/*
 * Remembers a value across recomposition and restores it from a SaveableStateRegistry when one is
 * provided. When the composer yields the empty marker, a SaveHolder with the saver, registry, key,
 * initial value and inputs is created and handed to it. Otherwise the existing holder is reused,
 * and its value is returned while the inputs match.
 */
package app.ui.support

import app.lambda.TaggedLambda
import app.pointer.RenderEffectHolder
import app.pointer.ValueRestoreFn
import p0.f0_2
import p0.j_2
import p0.k_2
import p0.q_2

// Public rememberSaveable API: uses SaveableStateRegistry when present; otherwise remember.
@JvmField
val saver: RenderEffectHolder = RenderEffectHolder(2, TaggedLambda(5), ValueRestoreFn(6))

/**
 * Names the offending value through toString and points to a custom Saver.
 */
fun unsavableMessage(o: Any?): String {
    return ((o.toString() + " cannot be saved using the current SaveableStateRegistry. ") + "The default implementation only supports types which can be stored inside the Bundle. ") + "Please consider implementing a custom Saver for this class and pass it to rememberSaveable()."
}

fun createSaver(save: (Any?, Any?) -> Any?, restore: (Any?) -> Any?): RenderEffectHolder {
    return RenderEffectHolder(2, LambdaContent(0, save), restore)
}

fun rememberSaveableImpl(
    values: Array<Any?>,
    stateSaver: Saver,
    init: () -> Any?,
    composer: k_2,
    changedFlags: Int
): Any? {
    val node = composer as f0_2
    val key = node.T
    // The integer key written in base 36 names the registry entry, so a key of 100 becomes "2s".
    val keyText = key.toString(36)
    val registry = node.j(LocalSaveableStateRegistry) as SaveableStateRegistry?
    var remembered: Any? = node.K()
    val empty = j_2.a
    if (remembered === empty) {
        val stored = registry?.consumeRestored(keyText)
        // If the registry holds nothing or restore gives null, init() supplies the value.
        val restored = if (stored != null) stateSaver.restore(stored) else null
        val initial = restored ?: init()
        val created = SaveHolder(stateSaver, registry, keyText, initial, values)
        node.f0(created)
        remembered = created
    }
    val holder = remembered as SaveHolder
    // Inputs are compared element by element; a change, or a null held value, falls back to a
    // fresh init() result.
    var value: Any? = if (values.contentEquals(holder.inputs)) {
        holder.value
    } else {
        null
    }
    if (value == null) {
        value = init()
    }

    // The update effect is re-created whenever one of its captured values changed.
    val inputsChanged = node.h(holder) or
            (((changedFlags and 0x70) xor 0x30) > 32 && node.h(stateSaver) || (changedFlags and 0x30) == 32) or
            node.h(registry) or node.f(keyText) or node.h(value) or node.h(values)
    var effect: Any? = node.K()
    if (inputsChanged || effect === empty) {
        val update = SaveEffect(holder, stateSaver, registry, keyText, value, values)
        node.f0(update)
        effect = update
    }

    @Suppress("UNCHECKED_CAST")
    q_2.h(effect as () -> Any?, composer)
    return value
}

fun rememberSaveableDefault(values: Array<Any?>, init: () -> Any?, composer: k_2): Any? {
    // copyOf gives the stored inputs their own array, so later writes to the caller's array cannot
    // change the comparison.
    return rememberSaveableImpl(values.copyOf(), saver, init, composer, 3456)
}

fun rememberSaveableWithSaver(values: Array<Any?>, stateSaver: Saver, init: () -> Any?, composer: k_2, changedFlags: Int): Any? {
    return rememberSaveableImpl(values.copyOf(), stateSaver, init, composer, changedFlags shl 3 and 7168 or 384)
}
