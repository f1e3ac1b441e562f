/*
 * Reads a JSON status record from the vpn_autoswitch_client_test Secure setting and turns it into
 * an immutable ClientTest, with fields defaulting to zero or empty.
 */
package com.zalnevia.module.ui

import android.content.Context
import android.provider.Settings
import org.json.JSONObject

data class ClientTest(
    val at: Long = 0,
    val packageName: String = "",
    val mode: String = "",
    val status: String = "",
    val detail: String = ""
) {
    companion object {
        /**
         * Returns null when the setting is absent or is not valid JSON. Missing keys give 0 or "",
         * and the JSON key vpnPackage fills packageName.
         */
        fun load(context: Context): ClientTest? {
            return runCatching {
                val raw = Settings.Secure.getString(context.contentResolver, "vpn_autoswitch_client_test") ?: return null
                val json = JSONObject(raw)
                ClientTest(
                    at = json.optLong("at", 0),
                    packageName = json.optString("vpnPackage").orEmpty(),
                    mode = json.optString("mode").orEmpty(),
                    status = json.optString("status").orEmpty(),
                    detail = json.optString("detail").orEmpty()
                )
            }.getOrNull()
        }
    }
}
