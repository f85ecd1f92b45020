package parabola.extensions.kernel

object UUIDExtensions {
    /**
     * The canonical form of a request target that the update server signs against: the path with
     * one leading slash, then the query pairs sorted, so their order in transit does not matter.
     * Applying it again changes nothing.
     */
    fun canonicalize(path: String): String {
        val base = "/" + path.substringBefore('?').trimStart('/')
        val query = path.substringAfter('?', "").split('&').filter { it.isNotEmpty() }.sorted()
        return if (query.isEmpty()) base else base + "?" + query.joinToString("&")
    }
}
