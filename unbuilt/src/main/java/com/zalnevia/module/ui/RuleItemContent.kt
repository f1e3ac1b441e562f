/*
 * Draws the rule card for one lazy-list index; clicking it stores that rule's id in the shared
 * Wi-Fi target state. It folds the scope and index status into flags, then either runs the body or
 * skips the group.
 */
package com.zalnevia.module.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import com.zalnevia.module.VpnRule

class RuleItemContent(
    private val items: List<Any?>,
    private val state: AppState,
    private val wifiTargetState: MutableState<String?>,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        val impl = composer as ComposerImpl
        var params = changed
        // If the caller left mask 6 clear, the scope is compared now: 4 when changed, 2 when not.
        if ((changed and 6) == 0) {
            params = changed or (if (impl.changed(scope)) 4 else 2)
        }
        // Likewise for the index in mask 0x30: 0x20 when changed, 0x10 when not.
        if ((changed and 0x30) == 0) {
            params = params or (if (impl.changed(index)) 0x20 else 0x10)
        }
        // Example: changed 0 with scope and index unchanged gives params 0x12; 0x12 and 0x93 is
        // 0x12, not 0x92, so the body runs.
        if (impl.shouldExecute(params and 1, (params and 0x93) != 0x92)) {
            // Every item in the list must be a VpnRule or this cast throws.
            val rule = items[index] as VpnRule
            impl.startReplaceableGroup(-461705806)
            // Reuse the remembered click handler unless the rule instance changed.
            val ruleChanged = impl.changedInstance(rule)
            var onClick = impl.rememberedValue()
            // A new lambda is built on first composition or when the rule instance differs.
            if (ruleChanged || onClick === Composer.Empty) {
                onClick = { wifiTargetState.value = rule.id }
                impl.updateRememberedValue(onClick)
            }
            @Suppress("UNCHECKED_CAST")
            RuleCard(
                state,
                rule,
                onClick as () -> Unit,
                composer,
                AppState.`$stable` or (VpnRule.`$stable` shl 3),
            )
            impl.endReplaceableGroup()
            return
        }
        impl.skipToGroupEnd()
    }
}
