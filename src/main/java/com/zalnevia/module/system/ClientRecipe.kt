/*
 * Describes how to drive one client package: its label, preferred mode, a note, and start and stop
 * action suffixes that default to shared lists.
 */
package com.zalnevia.module.system

data class ClientRecipe(
    val packageName: String,
    val label: String,
    val preferredMode: String,
    val note: String,
    val startSuffixes: List<String> = DEFAULT_START_SUFFIXES,
    val stopSuffixes: List<String> = DEFAULT_STOP_SUFFIXES,
)

/** Default broadcast action suffixes used to start and stop the Clash client. */
val DEFAULT_START_SUFFIXES: List<String> = listOf("action.START_CLASH")
val DEFAULT_STOP_SUFFIXES: List<String> = listOf("action.STOP_CLASH")
