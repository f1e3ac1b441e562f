/*
 * Keeps one package name with an expiry time: suppress arms it and replaces any earlier target,
 * blocked reports whether a start of that package comes before the expiry, and release clears it
 * at once.
 */
package com.zalnevia.module.system

/** Blocks starts of one package until a deadline; [release] lifts the block early. */
internal object ClientStartGuard {
    @Volatile private var target: String? = null
    private var expiresAt = 0L

    fun suppress(pkg: String, now: Long, durationMs: Long) {
        if (pkg.isEmpty() || durationMs <= 0L) return
        synchronized(this) {
            target = pkg
            expiresAt = now + durationMs
        }
    }

    fun active(now: Long): Boolean {
        val rel = target ?: return false
        return rel.isNotEmpty() && now < expiresAt
    }

    fun blocked(startedPackage: String?, now: Long): Boolean {
        val rel = target ?: return false
        if (startedPackage != rel) return false
        synchronized(this) {
            if (target != rel) return false
            // The expiry is exclusive: after suppress(pkg, 1000, 500), a start at 1499 is blocked,
            // while a start at 1500 clears the target and is let through.
            if (now >= expiresAt) {
                target = null
                expiresAt = 0L
                return false
            }
            return true
        }
    }

    fun release() {
        synchronized(this) {
            target = null
            expiresAt = 0L
        }
    }
}
