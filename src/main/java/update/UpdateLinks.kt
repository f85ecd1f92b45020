package update

import java.net.URI

object UpdateLinks {
    /** The stored download page URL, trimmed, when it is an http(s) URL with a host; else "". */
    fun normalize(url: String): String {
        val trimmed = url.trim()
        val uri = runCatching { URI(trimmed) }.getOrNull() ?: return ""
        val web = uri.scheme.equals("https", ignoreCase = true) || uri.scheme.equals("http", ignoreCase = true)
        return if (web && !uri.host.isNullOrBlank()) trimmed else ""
    }
}
