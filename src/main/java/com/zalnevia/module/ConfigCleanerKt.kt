package com.zalnevia.module

/**
 * An empty set returns this same instance, with no copy.
 */
fun Config.withoutPackages(gone: Set<String>): Config = if (gone.isEmpty()) this else copy(
    targets = targets - gone,
    offTargets = offTargets - gone
)
