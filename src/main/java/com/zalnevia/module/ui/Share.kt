/*
 * Opens the system share chooser with plain text and a subject. It adds FLAG_ACTIVITY_NEW_TASK
 * when the context is not an Activity, and shows a toast if starting the chooser throws.
 */
package com.zalnevia.module.ui

import android.content.Context
import android.content.Intent
import android.widget.Toast

fun shareText(
    context: Context,
    subject: String,
    text: String,
) {
    val send =
        Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, text)
        }
    val chooser = Intent.createChooser(send, subject)
    if (context !is android.app.Activity) {
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    runCatching { context.startActivity(chooser) }
        .onFailure { Toast.makeText(context, "没有可用的分享应用", Toast.LENGTH_SHORT).show() }
}
