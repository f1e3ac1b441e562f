/*
 * Gets window bounds from the WindowManager's current window metrics, but takes density from the
 * context's resource display metrics. computeWindowBounds works on an Activity, while
 * computeMetrics accepts any Context.
 */
package window.metrics

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.WindowManager
import windowlayout.WindowMetrics

class WindowMetricsProvider : WindowBoundsProvider, WindowMetricsSource {
    override fun computeWindowBounds(activity: Activity): Rect {
        return activity.getSystemService(WindowManager::class.java).currentWindowMetrics.bounds
    }
    override fun computeMetrics(
        context: Context,
        densityCompatHelper: DensityCompatHelper,
    ): WindowMetrics {
        // The context is used directly, with no check on whether it is a UI context.
        val windowManager = context.getSystemService(WindowManager::class.java)
        val resources = context.resources
        // Density comes from the resources, not from the window metrics.
        val density = resources.displayMetrics.density
        val windowManagerBounds = windowManager.currentWindowMetrics.bounds
        return WindowMetrics(windowManagerBounds, density)
    }

    /**
     * The two instances are separate objects of a class that holds no state.
     */
    companion object {
        @JvmField
        val INSTANCE = WindowMetricsProvider()

        @JvmField
        val COMPAT_INSTANCE = WindowMetricsProvider()
    }
}
