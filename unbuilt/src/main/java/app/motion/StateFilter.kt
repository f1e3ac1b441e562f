package app.motion

import functions.Transform

class StateFilter(val kind: Int) : Transform {

    override fun invoke(o: Any?): Any? {
        return when (kind) {
            0 -> {
                val item = (o as AnimatedItem)
                // Kind 0 negates activeState, so the input must be an AnimatedItem holding a
                // Boolean.
                !(item.activeState.value as Boolean)
            }
            else -> {
                // This variant accepts no value: null fails the parameter check, anything else the cast
                if (o == null) {
                    throw NullPointerException()
                }
                throw ClassCastException()
            }
        }
    }

    companion object {
        /**
         * Shared instances; kind 0 and any other kind are the only two behaviours.
         */
        val NEGATED = StateFilter(0)
        val THROWING = StateFilter(1)
    }
}
