/*
 * Pairs a message text with a flag saying whether the user must act.
 */
package com.zalnevia.module.system

data class BlockMessage(
    val text: String,
    val needsUser: Boolean,
)
