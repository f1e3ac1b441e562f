/*
 * Holds a function reference that returns a ViewParent's parent, which may be null.
 */
package app.view

import android.view.ViewParent

object ParentGetter {

    val parentGetter = ViewParent::getParent
}
