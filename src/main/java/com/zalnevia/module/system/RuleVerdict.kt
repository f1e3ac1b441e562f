/*
 * Outcome of evaluating rules: the chosen rule, its detail and a trace.
 */
package com.zalnevia.module.system

data class RuleVerdict(val rule: String, val detail: String, val trace: String)
