/*
 * Base for a continuation that holds its own context and lazily wraps itself with the element
 * found under key c5.d_2.d. It caches that wrapper until releaseIntercepted runs.
 */
package e5

abstract class c_2(
    completion: c5.c_2<Any?>?,
    private val _context: c5.h_2?
) : a_2(completion) {
    constructor(completion: c5.c_2<Any?>?) : this(completion, completion?.context)

    /**
     * Throws if the object was built with a null context.
     */
    override val context: c5.h_2
        get() = _context!!

    @Transient
    private var intercepted: c5.c_2<Any?>? = null

    /**
     * Computed once; if the context has no such element, the continuation itself is cached.
     */
    fun intercepted(): c5.c_2<Any?> =
        intercepted
            ?: ((context.k(c5.d_2.d) as c5.e_2?)?.let { b6.f_2(it as w5.q_2, this) } ?: this)
                .also { intercepted = it }

    override fun releaseIntercepted() {
        val intercepted = intercepted
        if (intercepted != null && intercepted !== this) {
            context.k(c5.d_2.d)!!
            val dispatched = intercepted as b6.f_2<*>
            val updater = b6.f_2.k
            // busy-waits while the slot holds b6.a_2.c
            while (updater.get(dispatched) === b6.a_2.c) {
            }
            (updater.get(dispatched) as? w5.g_2)?.k()
        }
        // The slot is left holding b_2.d rather than null, so a later intercepted() returns that
        // marker.
        this.intercepted = b_2.d
    }
}
