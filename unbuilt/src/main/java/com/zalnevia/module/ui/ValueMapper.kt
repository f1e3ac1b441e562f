package com.zalnevia.module.ui

/** Value-mapping lambdas selected by [kind]; each reads the value supplied by [source]. */
class ValueMapper(val source: m5.a_2, val kind: Int) : m5.c_2 {

    override fun invoke(p1: Any?): Any? = when (kind) {
        K_TOGGLE -> onSwitchToggled(source, p1 as Boolean)
        K_OFFSET_PX -> {
            // With the low 32 bits holding px and the high bits zero, px = 12 packs to 12L; a
            // negative px keeps only its 32-bit two's complement in the low half.
            val px = (p1 as d3.c_2).g0((source.a() as d3.f_2).d)
            d3.j_2((0L shl 32) or (px.toLong() and 0xffffffffL))
        }
        K_ALPHA -> {
            (p1 as m1.c0_2).c((source.a() as Number).toFloat())
            Unit
        }
        K_OFFSET_FLOAT -> {
            // Math.round rounds half up, so 2.5 gives 3 and -2.5 gives -2.
            val y = Math.round((source.a() as Number).toFloat())
            d3.j_2((0L shl 32) or (y.toLong() and 0xffffffffL))
        }
        else -> source.a() as l1.b_2
    }

    private companion object {
        const val K_TOGGLE = 0           // Boolean -> forwarded with the source
        const val K_OFFSET_PX = 1        // Density -> offset (0, px(dp))
        const val K_ALPHA = 2            // graphics layer -> stores the source float
        const val K_OFFSET_FLOAT = 3     // Density -> offset (0, round(value))
    }
}
