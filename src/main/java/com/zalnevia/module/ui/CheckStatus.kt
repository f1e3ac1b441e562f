package com.zalnevia.module.ui

/**
 * Entry order matches declaration order: OK, WARN, FAIL, UNKNOWN.
 */
enum class CheckStatus {
    OK,
    WARN,
    FAIL,
    UNKNOWN;
}
