/*
 * Reads the display density and window bounds from the WindowManager's current window metrics.
 * getDensity gives only the density, while computeMetrics packs bounds and density together into a
 * WindowMetrics.
 */
package window.metrics

import android.content.Context
import android.view.WindowManager
import windowlayout.WindowMetrics

class DensityMetricsProvider : DensityCompatHelper, WindowMetricsSource {
    /**
     * Calls getSystemService on the given context as is, without the UI-context check that
     * computeMetrics makes.
     */
    override fun getDensity(context: Context): Float {
        val uiContext = context
        return uiContext.getSystemService(WindowManager::class.java).currentWindowMetrics.density
    }
    override fun computeMetrics(
        context: Context,
        densityCompatHelper: DensityCompatHelper,
    ): WindowMetrics {
        // A context that is not a UI context gets the WindowManager from its application context.
        val windowManager = if (context.isUiContext) {
            context.getSystemService(WindowManager::class.java)
        } else {
            context.applicationContext.getSystemService(WindowManager::class.java)
        }
        val windowManagerBounds = windowManager.currentWindowMetrics.bounds
        val density = windowManager.currentWindowMetrics.density
        return WindowMetrics(windowManagerBounds, density)
    }

    /**
     * Both instances are built the same way, and the class holds no state.
     */
    companion object {
        @JvmField
        val INSTANCE = DensityMetricsProvider()

        @JvmField
        val COMPAT_INSTANCE = DensityMetricsProvider()
    }
}
