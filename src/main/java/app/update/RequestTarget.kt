package app.update

object RequestTarget {
    /**
     * The canonical form of a request target that the update server signs against: the path with
     * one leading slash, then the query pairs sorted, so their order in transit does not matter.
     * Applying it again changes nothing.
     */
    fun canonicalize(target: String): String {
        val base = "/" + target.substringBefore('?').trimStart('/')
        val query = target.substringAfter('?', "").split('&').filter { it.isNotEmpty() }.sorted()
        return if (query.isEmpty()) base else base + "?" + query.joinToString("&")
    }
}
