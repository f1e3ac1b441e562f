/*
 * Connection passed to bindService by prewarm: on connect it sets the shared connected flag, which
 * the six-second timeout reads to pick its log message, then posts the shared release lambda,
 * which unbinds at most once.
 */
package com.zalnevia.module.system

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import java.util.concurrent.atomic.AtomicBoolean

/**
 * [ExternalControl.prewarm] bind 时用的 connection：连上后置位 [connected]，并在 [main] 上执行 [runRelease] 解绑。
 */
class PrewarmConnection(
    private val ctx: Context,
    private val pkg: String,
    private val connected: AtomicBoolean,
    private val main: Handler,
    private val runRelease: () -> Unit
) : ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        connected.set(true)
        ModuleLog.append(ctx, "prewarm: $pkg 进程已就绪")
        main.post(runRelease)  // 在 main 线程上 unbind
    }
    override fun onServiceDisconnected(name: ComponentName?) { /* 断开时不做处理 */ }
}
