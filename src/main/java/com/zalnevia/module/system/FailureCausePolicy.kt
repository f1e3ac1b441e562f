/*
 * Pure mapping from facts already collected to a FailureCause, and from that cause to a
 * user-facing message. classify runs first; describe and suggestsAdapter then work only from its
 * result, plus the caller's CauseContext and client mode.
 */
package com.zalnevia.module.system

/**
 * 起不来 / 起来就死，背后到底是哪一种根因。
 *
 * 这里不碰 Android，只做两件事：按已经采到的事实给根因归类，再把每一类说成用户听得懂的一句话。
 */
internal object FailureCausePolicy {

    /**
     * 客户端未就绪时一律归为 NOT_READY；其余按启动结果和是否成功连上过来区分。
     */
    fun classify(
        readiness: ClientReadiness,
        outcome: String,
        everConnected: Boolean,
    ): FailureCause {
        // READY and STOPPED both count as ready. Any other readiness outranks the outcome and the
        // connection history.
        if (readiness != ClientReadiness.READY && readiness != ClientReadiness.STOPPED) {
            return FailureCause.NOT_READY
        }
        // A rejection is checked before the history, so it is reported even for a client that
        // never connected.
        if (outcome == "rejected") return FailureCause.REJECTED
        return when {
            // Having never connected outranks the outcome: READY with "gone" and
            // everConnected=false gives NEVER_CONNECTED.
            !everConnected -> FailureCause.NEVER_CONNECTED
            outcome == "gone" -> FailureCause.PROCESS_GONE
            outcome == "alive" -> FailureCause.NO_TUNNEL
            else -> FailureCause.UNKNOWN
        }
    }

    /**
     * 把每一类根因说成给用户看的一句话。
     */
    fun describe(cause: FailureCause, ctx: CauseContext): String = when (cause) {
        FailureCause.NOT_READY ->
            "${ctx.label} 现在没法被拉起：${ReadinessPolicy.advice(ctx.readiness)}"

        FailureCause.REJECTED ->
            "系统拒绝了启动 ${ctx.label} 的请求（startForegroundService 返回 null）。这个包多半仍处在被强停的状态，或者被系统的后台限制拦住——先在客户端里手动打开一次，再去应用信息里放开自启动和后台活动"

        FailureCause.NEVER_CONNECTED ->
            "模块没有 ${ctx.label} 成功连上过的记录。第一次使用必须由你手动在客户端里点一次连接，让系统把 VPN 授权对话框弹出来并同意；在那之前，任何外部拉起都不会建立隧道"

        FailureCause.PROCESS_GONE ->
            "启动请求被接受了，但 ${ctx.label} 的进程两秒后就退出了。常见原因是还没完成系统授权，或者客户端没有可用的配置——先在客户端里手动连一次"

        FailureCause.NO_TUNNEL ->
            "${ctx.label} 的进程一直在，但隧道没有建立。这通常不是授权问题，而是客户端内部的连接失败：检查它自己的节点、订阅是否可用"

        // ctx.attempts comes from the caller; this method does no counting of its own.
        FailureCause.UNKNOWN ->
            "连续 ${ctx.attempts} 次没能建立 VPN，日志里看不出卡在启动、进程还是隧道哪一步。把完整日志发出来"
    }

    /** 只有"进程活着但隧道不通"且客户端模式为 service 时才建议换适配方式。 */
    fun suggestsAdapter(cause: FailureCause, clientMode: String): Boolean =
        cause == FailureCause.NO_TUNNEL && clientMode == "service"

}
