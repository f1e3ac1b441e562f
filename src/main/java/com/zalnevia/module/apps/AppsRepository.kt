/*
 * Answers package queries through PackageManager: it lists launchable apps sorted by label,
 * resolves labels and install state, builds 128px icons kept in an access-ordered LRU cache, and
 * inspects a package for VPN-client capabilities. Icons come from the activity icon, then the
 * application icon, then a generated letter tile. Each PackageManager call runs inside
 * runCatching, so failures turn into defaults rather than exceptions. VPN inspection keeps only
 * the latest result for one package for up to a minute, guarded by the object's monitor, and
 * invalidateInspection clears it.
 */
package com.zalnevia.module.apps

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.SystemClock

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

import java.text.Collator
import java.util.Locale

object AppsRepository {

    private const val ICON_SIZE = 128
    private const val ICON_CACHE_SIZE = 160

    // LRU 图标缓存，按包名存放已生成的 128px 图标。
    private val iconCache = object : LinkedHashMap<String, ImageBitmap>(
        ICON_CACHE_SIZE, 0.75f, true
    ) {
        // Returning true once size passes 160 drops the least recently accessed entry after each
        // insert, capping the cache at 160 icons.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, ImageBitmap>?) =
            size > ICON_CACHE_SIZE
    }

    /**
     * Reads take the same lock as writes because get on an access-ordered LinkedHashMap reorders
     * its entries.
     */
    fun cachedIcon(packageName: String): ImageBitmap? = synchronized(iconCache) {
        iconCache[packageName]
    }

    private val fallbackColors = intArrayOf(
        0xFF2F6BFF.toInt(), 0xFF7C5CFF.toInt(), 0xFF00A88F.toInt(),
        0xFFE06C00.toInt(), 0xFFD9366E.toInt(), 0xFF0089C7.toInt()
    )

    private fun fallbackIcon(label: String): ImageBitmap {
        val bmp = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        val bg = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // Masking the sign bit keeps the index non-negative, so the same label always gets the
            // same color; e.g. a hash of -7 becomes 2147483641, and 2147483641 mod 6 is 1.
            color = fallbackColors[(label.hashCode() and 0x7fffffff) % fallbackColors.size]
        }
        c.drawRoundRect(0f, 0f, ICON_SIZE.toFloat(), ICON_SIZE.toFloat(), ICON_SIZE * 0.24f, ICON_SIZE * 0.24f, bg)
        val fg = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0xFFFFFFFF.toInt()
            textSize = ICON_SIZE * 0.46f
            textAlign = Paint.Align.CENTER
            typeface = Typeface.DEFAULT_BOLD
        }
        val letter = label.trim().let {
            // offsetByCodePoints takes one whole code point, so a surrogate pair is not split; a
            // blank label shows "?".
            if (it.isEmpty()) "?" else it.substring(0, it.offsetByCodePoints(0, 1)).uppercase(Locale.getDefault())
        }
        val fm = fg.fontMetrics
        // Ascent is negative, so subtracting the midpoint of ascent and descent moves the baseline
        // down and centres the glyph vertically.
        c.drawText(letter, ICON_SIZE / 2f, ICON_SIZE / 2f - (fm.ascent + fm.descent) / 2f, fg)
        return bmp.asImageBitmap()
    }

    // 转为 size×size 位图：尺寸已符合的 BitmapDrawable 直接复用，否则缩放或重新绘制。
    private fun Drawable.toBitmap(size: Int): Bitmap {
        if (this is BitmapDrawable) {
            val source: Bitmap? = bitmap
            if (source != null && !source.isRecycled) {
                // A bitmap that is already 128x128 is returned itself, with no new bitmap created.
                if (source.width == size && source.height == size) return source
                return Bitmap.createScaledBitmap(source, size, size, true)
            }
        }
        val out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        // draw paints into the drawable's bounds, so they must be set first; this also changes the
        // drawable's bounds.
        setBounds(0, 0, size, size)
        draw(canvas)
        return out
    }

    /**
     * CATEGORY_DEFAULT with MATCH_DEFAULT_ONLY limits the match to activities that accept implicit
     * intents; any exception counts as no activity.
     */
    private fun hasActivity(pm: PackageManager, packageName: String, action: String): Boolean = runCatching {
        pm.resolveActivity(
            Intent(action).setPackage(packageName).addCategory(Intent.CATEGORY_DEFAULT),
            PackageManager.MATCH_DEFAULT_ONLY
        ) != null
    }.getOrDefault(false)

    private fun inspectVpnUncached(context: Context, packageName: String): VpnClientInspection? {
        val pm = context.packageManager
        // MATCH_DISABLED_COMPONENTS lets a disabled app still be inspected; a package that cannot
        // be found yields null.
        val appInfo = runCatching { pm.getApplicationInfo(packageName, PackageManager.MATCH_DISABLED_COMPONENTS) }.getOrNull()
            ?: return null
        val vpnServices = runCatching {
            pm.queryIntentServices(
                Intent("android.net.VpnService").setPackage(packageName),
                PackageManager.MATCH_DISABLED_COMPONENTS
            )
        }.getOrDefault(emptyList())
        // Prefers a service guarded by BIND_VPN_SERVICE, then one whose class name starts with
        // "Tun"; if neither matches, the name stays null while hasVpnService can still be true.
        val resolved = vpnServices.firstOrNull {
            it.serviceInfo.permission == "android.permission.BIND_VPN_SERVICE"
        } ?: vpnServices.firstOrNull { it.serviceInfo.name.startsWith("Tun", ignoreCase = true) }
        val vpnServiceName = resolved?.serviceInfo?.name

        val hasVpnService = vpnServices.isNotEmpty()
        // The actions are built from the package name, e.g. "com.example.app.action.START_CLASH"
        // for package com.example.app.
        val hasExternalStart = hasActivity(pm, packageName, "$packageName.action.START_CLASH")
        val hasExternalStop = hasActivity(pm, packageName, "$packageName.action.STOP_CLASH")
        val hasQuickTile = runCatching {
            pm.queryIntentServices(
                Intent("android.service.quicksettings.action.QS_TILE").setPackage(packageName), 0
            ).isNotEmpty()
        }.getOrDefault(false)

        return VpnClientInspection(
            installed = true,
            enabled = appInfo.enabled,
            hasVpnService = hasVpnService,
            vpnServiceName = vpnServiceName,
            hasExternalStart = hasExternalStart,
            hasExternalStop = hasExternalStop,
            hasQuickTile = hasQuickTile
        )
    }

    private const val INSPECT_TTL_MS = 60_000L

    // 按包名的短缓存：只保存最近一次检测结果，INSPECT_TTL_MS 内重复查询同一包直接返回。
    private var inspectPkg: String? = null
    private var inspectAt: Long = 0L
    private var inspectValue: VpnClientInspection? = null

    fun inspectVpn(context: Context, packageName: String): VpnClientInspection? {
        if (packageName.isBlank()) return null
        val now = SystemClock.elapsedRealtime()
        synchronized(this) {
            // The range check also rejects a negative age; a hit returns the stored value, which
            // may be null for a missing package.
            if (packageName == inspectPkg && now - inspectAt in 0..INSPECT_TTL_MS) return inspectValue
        }
        // The lock is not held during the queries, so concurrent callers can each compute, and the
        // last one to store its result wins.
        val value = inspectVpnUncached(context, packageName)
        synchronized(this) {
            inspectPkg = packageName
            inspectAt = now
            inspectValue = value
        }
        return value
    }

    /**
     * 清除按包名的检测短缓存，下次 inspectVpn 会重新查询。
     */
    fun invalidateInspection() {
        synchronized(this) {
            inspectPkg = null
            inspectAt = 0L
            inspectValue = null
        }
    }

    /**
     * Any failure, such as an unknown package, returns the package name itself.
     */
    fun labelOf(context: Context, packageName: String): String {
        return runCatching {
            val pm = context.packageManager
            pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString()
        }.getOrDefault(packageName)
    }

    fun icon(context: Context, packageName: String, activityName: String? = null): ImageBitmap {
        // A cached entry is returned even when the app has since changed, because lookups check
        // the cache first.
        cachedIcon(packageName)?.let { return it }
        val pm = context.packageManager
        val drawable = activityName?.let {
            runCatching { pm.getActivityIcon(ComponentName(packageName, it)) }.getOrNull()
        } ?: runCatching { pm.getApplicationIcon(packageName) }.getOrNull()
        val bmp = if (drawable != null) {
            runCatching { drawable.toBitmap(ICON_SIZE).asImageBitmap() }
                .getOrElse { fallbackIcon(labelOf(context, packageName)) }
        } else {
            fallbackIcon(labelOf(context, packageName))
        }
        // Letter tiles are cached as well, so a package that had no icon keeps its tile until it
        // is evicted.
        synchronized(iconCache) { iconCache[packageName] = bmp }
        return bmp
    }

    fun isInstalled(context: Context, packageName: String): Boolean {
        if (packageName.isBlank()) return false
        return runCatching {
            context.packageManager.getApplicationInfo(packageName, PackageManager.MATCH_DISABLED_COMPONENTS)
            true
        }.getOrDefault(false)
    }

    fun loadLaunchable(context: Context): List<AppInfo> {
        val pm = context.packageManager
        // A single query of all VpnService handlers builds the package set used to set likelyVpn.
        val vpn = runCatching {
            pm.queryIntentServices(Intent("android.net.VpnService"), 0)
                .map { it.serviceInfo.packageName }.toHashSet()
        }.getOrDefault(hashSetOf())

        val map = linkedMapOf<String, AppInfo>()

        runCatching {
            pm.queryIntentActivities(
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0
            ).forEach { ri ->
                val pkg = ri.activityInfo.packageName
                // Only the first launcher activity seen for a package is kept; the linked map
                // keeps insertion order before sorting.
                if (!map.containsKey(pkg)) {
                    val appFlags = runCatching { pm.getApplicationInfo(pkg, 0).flags }.getOrDefault(0)
                    map[pkg] = AppInfo(
                        packageName = pkg, label = ri.loadLabel(pm).toString(),
                        likelyVpn = pkg in vpn, launchActivity = ri.activityInfo.name,
                        isSystem = (appFlags and ApplicationInfo.FLAG_SYSTEM) != 0 ||
                            (appFlags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                    )
                }
            }
        }

        // Labels are ordered by the Chinese-locale collation rules rather than by raw character
        // codes.
        val coll = Collator.getInstance(Locale.CHINA)
        return map.values.sortedWith { a, b -> coll.compare(a.label, b.label) }
    }
}
