package com.zalnevia.module.ui

/**
 * 以函数形式提供 [AppState.labelOf]，按包名解析应用标签。
 */
internal fun AppState.appLabelResolver(): (String) -> String = this::labelOf
