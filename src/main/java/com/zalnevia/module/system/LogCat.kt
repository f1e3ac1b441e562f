package com.zalnevia.module.system

/** Category of a module log line; its [tag] is written in brackets before the message. */
enum class LogCat(val tag: String) {
    BOOT("boot"),
    DIAG("diag"),
    NET("net"),
    START("start"),
    STOP("stop"),
}
