package com.zalnevia.module.ui

/** 一条检测结果：标题、状态与详情。 */
data class CheckItem(val title: String, val status: CheckStatus, val detail: String)
