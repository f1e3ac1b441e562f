package com.zalnevia.module

/**
 * An app or Wi-Fi may sit on one side only: the "on" lists (targets, wifiOn) or the "off" lists
 * (offTargets, wifiOff). Each keep* call writes one list and removes the same entries from its
 * opposite, returning the config and how many entries were removed there.
 */
object RuleConflicts {

    fun keepOn(config: Config, targets: Set<String>): Pair<Config, Int> {
        val off = config.offTargets - targets
        return config.copy(targets = targets, offTargets = off) to config.offTargets.size - off.size
    }

    fun keepOff(config: Config, offTargets: Set<String>): Pair<Config, Int> {
        val on = config.targets - offTargets
        return config.copy(targets = on, offTargets = offTargets) to config.targets.size - on.size
    }

    fun keepWifiOn(config: Config, wifiOn: Set<String>): Pair<Config, Int> {
        val off = config.wifiOff - wifiOn
        return config.copy(wifiOn = wifiOn, wifiOff = off) to config.wifiOff.size - off.size
    }

    fun keepWifiOff(config: Config, wifiOff: Set<String>): Pair<Config, Int> {
        val on = config.wifiOn - wifiOff
        return config.copy(wifiOn = on, wifiOff = wifiOff) to config.wifiOn.size - on.size
    }

    /**
     * Entries found on both sides are dropped from the "on" side, since the engine already lets
     * the "off" side win (offTargets before targets, wifiOff before wifiOn).
     */
    fun normalize(config: Config): Pair<Config, RuleConflict> {
        val conflict = RuleConflict(
            apps = config.targets intersect config.offTargets,
            wifi = config.wifiOn intersect config.wifiOff,
        )
        if (conflict.isEmpty) return config to conflict
        return config.copy(
            targets = config.targets - conflict.apps,
            wifiOn = config.wifiOn - conflict.wifi,
        ) to conflict
    }
}
