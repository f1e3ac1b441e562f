/*
 * Serves the stored config to other apps as a cursor with one row and one column holding its JSON
 * text, and turns down every write.
 */
package com.zalnevia.module

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

/**
 * Read-only provider that exposes the stored config as a single JSON row.
 */
class ConfigProvider : ContentProvider() {

    /**
     * Clients query CONTENT_URI and read COLUMN_JSON from the single row; the authority is built
     * from the application id.
     */
    companion object {
        val AUTHORITY: String = "${BuildConfig.APPLICATION_ID}.config"
        val CONTENT_URI: Uri = Uri.parse("content://$AUTHORITY/config")
        const val COLUMN_JSON = "json"
    }

    override fun onCreate(): Boolean = true

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor {
        // With no context attached, a default Config is serialized instead, so the cursor still
        // has exactly one row.
        val context: Context? = context
        val json = if (context != null) Config.load(context).toJson() else Config().toJson()
        val cursor = MatrixCursor(arrayOf(COLUMN_JSON))
        cursor.addRow(arrayOf<Any>(json))
        return cursor
    }

    override fun getType(uri: Uri): String = "vnd.android.cursor.item/vnd.zalnevia.config"

    /**
     * Insert, delete and update change nothing and report null or zero affected rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
