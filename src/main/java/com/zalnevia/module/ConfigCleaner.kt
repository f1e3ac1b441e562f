package com.zalnevia.module

import android.content.Context
import com.zalnevia.module.apps.AppsRepository

object ConfigCleaner {

    /** Apps referenced by [config] (targets ∪ offTargets) that are no longer installed. */
    fun findMissing(context: Context, config: Config): Set<String> {
        val referenced = config.targets union config.offTargets
        // With nothing referenced, no installed-package lookups are made.
        if (referenced.isEmpty()) return emptySet()
        return referenced.filterNot { AppsRepository.isInstalled(context, it) }.toSet()
    }

    /**
     * Removes missing packages from both lists and persists the result.
     * Returns the set removed.
     */
    fun pruneAll(context: Context): Set<String> {
        val config = Config.load(context)
        val missing = findMissing(context, config)
        // Nothing is saved when no package is missing, so the stored config stays untouched.
        if (missing.isEmpty()) return emptySet()
        Config.save(context, config.withoutPackages(missing))
        return missing
    }

    /**
     * Removes [packageName] from both lists if it is referenced and no longer installed.
     * Returns true if anything was removed.
     */
    fun prunePackage(context: Context, packageName: String): Boolean {
        // A blank name returns false without loading the config.
        if (packageName.isBlank()) return false
        val config = Config.load(context)
        // The membership check runs before the installed query, so unreferenced packages never
        // trigger a lookup.
        if (packageName !in config.targets && packageName !in config.offTargets) return false
        if (AppsRepository.isInstalled(context, packageName)) return false
        Config.save(context, config.withoutPackages(setOf(packageName)))
        return true
    }
}

/**
 * An empty set returns this same instance, with no copy.
 */
fun Config.withoutPackages(gone: Set<String>): Config = if (gone.isEmpty()) this else copy(
    targets = targets - gone,
    offTargets = offTargets - gone
)
