package device.security

import android.content.Context
import android.content.SharedPreferences

/** The SDK's stored values: install and device ids, trust level and the secrets enrollment gave. */
class Storage(context: Context) {
    val preferences: SharedPreferences = context.getSharedPreferences("device_security", Context.MODE_PRIVATE)

    fun get(key: String): String? = preferences.getString(key, null)

    fun put(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }
}
