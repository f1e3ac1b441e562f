/*
 * Key function that answers null for every item, whatever it is.
 */
package com.zalnevia.module.ui

object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
