/*
 * Caches parsed FontHandles by key under a lock. The first call for a key parses its string; later
 * calls return the stored handle and ignore their string.
 */
package app.backdrop

import fonts.FontHandle
import fonts.GraphicsSupport

class ResultCache : KeyedLoader {
    private val lock = Any()
    private val entries = LinkedHashMap<String, FontHandle>()

    override fun getOrCreate(key: String, string: String): FontHandle {
        synchronized(lock) {
            return entries.getOrPut(key) { GraphicsSupport.parse(string) }
        }
    }
}
