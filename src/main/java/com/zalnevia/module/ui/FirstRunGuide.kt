/*
 * Builds the four-step first-run checklist from module, client, trigger and connection state. Each
 * step's done flag is set independently of the others, and the two helpers count or check
 * completion over the returned list.
 */
package com.zalnevia.module.ui

/**
 * 首次使用引导——按当前状态逐项标完成。
 *
 * - 模块启用：CURRENT 或 OLD_CODE 算完成；
 * - 触发条件：目标应用和 Wi-Fi 规则至少一条即可；
 * - 第四步以是否成功连接过为准。
 */
object FirstRunGuide {

    data class Step(val id: String, val title: String, val detail: String, val done: Boolean)

    const val ID_MODULE = "module"
    const val ID_CLIENT = "client"
    const val ID_TRIGGER = "trigger"
    const val ID_CONNECT = "connect"

    fun steps(
        moduleState: DiagnosticsPolicy.ModuleState,
        vpnPackage: String,
        targetCount: Int,
        wifiRuleCount: Int,
        connected: Boolean,
    ): List<Step> {
        // 新旧代码都算已加载
        val enabled = moduleState == DiagnosticsPolicy.ModuleState.CURRENT ||
                moduleState == DiagnosticsPolicy.ModuleState.OLD_CODE
        // The when has no else branch, so every ModuleState must have its own text here, and
        // adding a state fails to compile until one is written.
        val moduleDetail = when (moduleState) {
            DiagnosticsPolicy.ModuleState.CURRENT ->
                "system_server 已加载模块"
            DiagnosticsPolicy.ModuleState.OLD_CODE ->
                "system_server 里还是旧版本，重启手机加载新的"
            DiagnosticsPolicy.ModuleState.NEVER ->
                "在 LSPosed 里勾选本模块并启用，然后重启手机"
            DiagnosticsPolicy.ModuleState.STALE ->
                "模块以前加载过，现在没有心跳。重启手机让它重新注入"
        }
        val modStep = Step(ID_MODULE, "启用模块", moduleDetail, enabled)

        // Only an empty package name counts as not chosen; any other string marks the step done
        // and is shown as the detail.
        val hasClient = vpnPackage.isNotEmpty()
        val clientStep = Step(
            ID_CLIENT, "选择 VPN 客户端",
            if (!hasClient) "选择平时用的 VPN 客户端，模块通过它建立隧道" else vpnPackage,
            hasClient,
        )

        // 目标应用或 Wi-Fi 规则满足任一即可
        val hasTigger = targetCount > 0 || wifiRuleCount > 0
        // For example, 3 targets and 0 Wi-Fi rules counts as done, and the detail still shows both
        // counts, including the zero.
        val trgDetail = when {
            !hasTigger ->
                "选几个目标应用（打开时连 VPN），或指定一个 Wi-Fi"
            else ->
                "$targetCount 个目标应用 · $wifiRuleCount 条 Wi-Fi 规则"
        }
        val trgStep = Step(ID_TRIGGER, "设置触发条件", trgDetail, hasTigger)

        // Only connected decides whether this step is done; the trigger state just picks which
        // hint to show before the first connection.
        val connDetail = if (connected) {
            "已经成功连接过，之后都由模块自动接管"
        } else if (hasTigger) {
            "打开目标应用；如果一直连不上，先在客户端里手动点一次连接，完成系统的 VPN 授权后再交给模块"
        } else {
            "设置好触发条件后，打开目标应用试一次"
        }
        val connStep = Step(ID_CONNECT, "成功连接一次", connDetail, connected)

        return listOf(modStep, clientStep, trgStep, connStep)
    }

    /**
     * With an empty list, remaining is 0 and isComplete is true.
     */
    fun remaining(steps: List<Step>) = steps.count { !it.done }

    fun isComplete(steps: List<Step>) = steps.all { it.done }
}
