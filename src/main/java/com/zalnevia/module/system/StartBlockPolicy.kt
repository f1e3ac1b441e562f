/*
 * Picks the message explaining why an expected VPN start has not connected, or returns null when
 * nothing needs to be shown. The checks are ordered, and the first match wins.
 */
package com.zalnevia.module.system

object StartBlockPolicy {
    fun of(input: BlockInput): BlockMessage? {
        if (!input.expectedOn || input.vpnConnected) return null
        // Readiness problems come before attempt counts. The flag is true here and for the
        // never-connected case, the two cases where the user has to act.
        if (ReadinessPolicy.needsUser(input.readiness)) return BlockMessage(ReadinessPolicy.advice(input.readiness), true)
        if (input.waitingClient) return BlockMessage("已发出第 ${input.attempts} 次启动请求，正在等客户端初始化，最多再等 4 秒就重发", false)
        if (input.attempts >= 3) return BlockMessage("这一轮已经试了 ${input.attempts} 次都没连上，下一轮会换一条启动路径", false)
        if (input.cooldownMs > 0) return BlockMessage("正在冷却，马上会再试一次", false)
        if (input.attempts > 0) return BlockMessage("已发出第 ${input.attempts} 次启动请求，等隧道建立", false)
        if (!input.everConnected) return BlockMessage("还没有成功连上过，先在客户端里手动点一次连接完成系统授权", true)
        return null
    }
}
