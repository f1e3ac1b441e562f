package app.blur

import app.shape.OutlineCache

import d3.c_2

import d3.m_2

import l1.e_2

import m1.b0_2

import m1.s0_2

/**
 * Shape that asks [cache] for its current source shape on every call and reuses
 * the cached outline while shape, size, layout direction and density are unchanged.
 */
class CachedOutlineProvider(val cache: OutlineCache) : s0_2 {

    override fun a(
        size: Long,
        layoutDirection: m_2,
        density: c_2,
    ): b0_2 {
        val entry = (cache.entryCallback as Function0<*>).invoke() as s0_2
        val last = cache.lastEntry

        // A new source shape makes any stored outline stale, whatever the size.
        if (last != entry) {
            cache.lastEntry = entry
            cache.cachedOutline = null
        }

        // The outline is rebuilt when any input it depends on differs from the stored one.
        if (
            cache.cachedOutline == null ||
            !e_2.a(this.cache.lastSize, size) ||
            cache.lastLayoutDirection != layoutDirection ||
            cache.lastDensity != density.g()
        ) {
            cache.lastSize = size
            cache.lastLayoutDirection = layoutDirection
            cache.lastDensity = density.g()
            cache.cachedOutline = entry.a(size, layoutDirection, density)
        }
        return cache.cachedOutline!!
    }
}
