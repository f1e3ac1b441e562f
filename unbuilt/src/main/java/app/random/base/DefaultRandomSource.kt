/*
 * Supplies a per-thread Random read from a ThreadLocalHolder and cast on each access.
 */
package app.random.base

import app.concurrent.ThreadLocalHolder
import java.util.Random

class DefaultRandomSource : RandomSource() {

    val randomHolder = ThreadLocalHolder(1)

    override val random: Random
        get() {
            return randomHolder.get() as Random
        }

}
