/*
 * Lists the two theme styles a user can pick; entries returns them in declaration order.
 */
package com.zalnevia.module.ui

/**
 * User-selectable theme style.
 */
enum class ThemeStyle {
    Hyper,
    Md3;
}
