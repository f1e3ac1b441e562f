package com.zalnevia.module

data class RuleConflict(
    val apps: Set<String> = emptySet(),
    val wifi: Set<String> = emptySet(),
) {
    /**
     * True only when neither apps nor Wi-Fi entries conflict.
     */
    val isEmpty: Boolean get() = apps.isEmpty() && wifi.isEmpty()
    val count: Int get() = apps.size + wifi.size
}
