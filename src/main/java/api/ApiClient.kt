package api

/** The app API's base URL through the current route; MainActivity moves it after a proxy recovery. */
object ApiClient {
    @Volatile
    var baseUrl: String = ""
        private set

    fun setBaseUrl(url: String) {
        baseUrl = url
    }
}
