/*
 * Pairs a matched VpnRule with a reason text and matched strings.
 */
package com.zalnevia.module.system

import com.zalnevia.module.VpnRule

data class GroupHit(val rule: VpnRule, val reason: String, val matched: List<String> = emptyList())
