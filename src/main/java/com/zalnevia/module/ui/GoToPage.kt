/*
 * Switches the pager to a page, animating only when the pageAnimation setting is on.
 */
package com.zalnevia.module.ui

import androidx.compose.foundation.pager.PagerState

/**
 * 按设置决定是否以动画切换到指定页。
 */
suspend fun goToPage(state: AppState, pagerState: PagerState, page: Int) {
    if (state.config.pageAnimation) pagerState.animateScrollToPage(page) else pagerState.scrollToPage(page)
}
