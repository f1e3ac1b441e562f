/*
 * Lists the screens a diagnostic check can send the user to; only OpenAppDetails carries a
 * package.
 */
package com.zalnevia.module.ui

/** 检查项对应的跳转动作。 */
sealed class CheckAction {
    data class OpenAppDetails(val pkg: String) : CheckAction()
    data object OpenClientAdapter : CheckAction()
    data object OpenLog : CheckAction()
    data object OpenVpnSettings : CheckAction()
    data object OpenLsposed : CheckAction()
}
