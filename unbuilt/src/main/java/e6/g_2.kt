/*
 * Two-argument function reference that turns a numeric id and an optional previous j_2 into a new
 * j_2, passing 0 as the last argument. Its single instance d names createSegment on i_2.
 */
package e6

class g_2(arity: Int, owner: Class<*>, name: String, signature: String, flags: Int) :
    kotlin.jvm.internal.j_2(arity, owner, name, signature, flags), m5.e_2 {
    override fun invoke(p1: Any?, p2: Any?): Any {
        val id = (p1 as Number).toLong()
        val prev = p2 as j_2?
        i_2.a
        return j_2(id, prev, 0)
    }

    companion object {
        @JvmField
        val d: g_2 = g_2(2, i_2::class.java, "createSegment", "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1)
    }
}
