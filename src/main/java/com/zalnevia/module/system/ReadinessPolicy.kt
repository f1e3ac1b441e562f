/*
 * Maps ClientFacts to a ClientReadiness, then turns each readiness into a short label and an
 * advice sentence for the user. assess checks facts in a fixed order, so the first failing check
 * decides the result. needsUser says whether the state calls for user action.
 */
package com.zalnevia.module.system

/** 客户端就绪度的判定：由事实得出就绪度，再给出标签和提示。 */
object ReadinessPolicy {

    /** 事实 → 就绪度。判断顺序就是优先级；enabled、hasVpnService 为 null（查不到）时不拦。 */
    fun assess(facts: ClientFacts): ClientReadiness = when {
        // An unknown install state wins over every other fact, while a null enabled or
        // hasVpnService falls through to the later checks. Example: installed true, enabled null
        // and stopped true gives STOPPED.
        facts.installed == null -> ClientReadiness.UNKNOWN
        facts.installed != true -> ClientReadiness.NOT_INSTALLED
        facts.enabled == false -> ClientReadiness.DISABLED
        facts.hasVpnService == false -> ClientReadiness.NO_VPN_SERVICE
        facts.stopped -> ClientReadiness.STOPPED
        facts.suspended -> ClientReadiness.SUSPENDED
        else -> ClientReadiness.READY
    }

    /** 是否该打扰用户。READY、STOPPED、UNKNOWN 不用。 */
    fun needsUser(readiness: ClientReadiness): Boolean = when (readiness) {
        // Only NOT_INSTALLED, DISABLED, NO_VPN_SERVICE and SUSPENDED return true.
        ClientReadiness.READY,
        ClientReadiness.STOPPED,
        ClientReadiness.UNKNOWN -> false
        else -> true
    }

    /** 短标签。 */
    fun label(readiness: ClientReadiness): String {
        // This when and the one in advice list every case without else, so a new ClientReadiness
        // value fails to compile until it gets a label and advice.
        return when (readiness) {
            ClientReadiness.READY -> ""
            ClientReadiness.NOT_INSTALLED -> ""
            ClientReadiness.DISABLED -> ""
            ClientReadiness.NO_VPN_SERVICE -> "无 VpnService"
            ClientReadiness.STOPPED -> ""
            ClientReadiness.SUSPENDED -> ""
            ClientReadiness.UNKNOWN -> ""
        }
    }

    /** 给用户看的一句话。 */
    fun advice(readiness: ClientReadiness): String {
        return when (readiness) {
            ClientReadiness.READY -> ""
            ClientReadiness.NOT_INSTALLED -> "客户端没装或查不到，先在系统里装回来"
            ClientReadiness.DISABLED -> "客户端被系统禁用了，到应用信息里启用"
            ClientReadiness.NO_VPN_SERVICE -> "这个客户端没有声明 VpnService，模块拉不起来，换一个客户端"
            ClientReadiness.STOPPED -> "客户端被强停过（stopped 状态），模块会在启动前自动清掉这个标记"
            ClientReadiness.SUSPENDED -> "客户端被系统冻结了，模块解不开，先在系统里解冻"
            ClientReadiness.UNKNOWN -> "查不到客户端信息，可能正在安装或升级"
        }
    }
}
