/*
 * Loads the node list and picks a game node, logs any failure, then runs a node switch on the main
 * dispatcher with that node or null.
 */
package app.bridge

import com.lorvevel.club.App
import com.lorvevel.club.MainActivity
import com.lorvevel.club.webview.WebAppInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.tunnel.TunnelLog

suspend fun selectGameNode(webInterface: WebAppInterface, source: String, activity: MainActivity) {
    val failureResult = runCatching {
        val application = webInterface.activity.application as App
        val nodeList = application.nodeProvider.loadNodes()
        application.lineSelector.selectNode(nodeList.gameNodes)
    }
    failureResult.exceptionOrNull()?.let { failure ->
        TunnelLog.log("Network", "non-ZalroNo recovery failed: ${failure.message ?: failure.javaClass.simpleName}")
    }
    // Null when loading or selecting threw, yet the switch below still runs.
    val selectedNode = failureResult.getOrNull()
    withContext(Dispatchers.Main) {
        // The interceptor's current node id is passed beside the selected node.
        NodeSwitchCoroutine(selectedNode, activity.interceptor.nodeId, webInterface, activity, null).invoke(this, null)
    }
}
