/*
 * Forwards every density member to the wrapped instance and adds a suspending check that calls the
 * mutex only while both flags are false, then returns frozen.
 */
package app.motion

internal class DensityWrapper(
    density: d3.c_2,
) : r.u1_2, d3.c_2 by density {

    private val density: d3.c_2
    private val mutex: e6.d_2 = e6.d_2()
    private var frozen: Boolean = false
    private var awaiting: Boolean = false

    init {
        this.density = density
    }

    override suspend fun V0(): Boolean {
        if (!awaiting && !frozen) {
            mutex.d()
            mutex.f(null)
        }
        return frozen
    }

    suspend fun reset() {
        mutex.d()
        awaiting = false
        frozen = false
    }
}
