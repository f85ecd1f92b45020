package app.bridge;

import kotlin.jvm.internal.Intrinsics;

import com.lorvevel.club.MainActivity;
import com.lorvevel.club.webview.WebAppInterface;

import okhttp3.WebSocket;

/**
 * WebSocket callback run on the bridge handler: delivers a message ({@code kind} 0) or the open
 * event (other kinds) to the page while the socket still owns its slot.
 */
public final class WebSocketCallbackTask implements Runnable {
  public final WebAppInterface bridge;

  public final int socketId;

  /** Shared callback token used to reject stale operations safely. */
  public final Object openToken;

  public final WebSocket webSocket;

  public final Object message;

  public final int kind;

  public WebSocketCallbackTask(
      WebAppInterface webAppInterface,
      int socketId,
      Object openToken,
      WebSocket webSocket,
      Object message,
      int kind) {
    // For kind 0, message is the escaped text String. For any other kind, message is the
    // MainActivity.
    this.kind = kind;
    bridge = webAppInterface;
    this.socketId = socketId;
    this.openToken = openToken;
    this.webSocket = webSocket;
    this.message = message;
  }

  @Override
  public final void run() {
    int kind = this.kind;
    int socketId = this.socketId;
    WebSocket webSocket = this.webSocket;
    WebAppInterface bridge = this.bridge;
    Object openToken = this.openToken;
    Object message = this.message;
    switch (kind) {
      case 0: {
        String escaped = (String) message;
        Intrinsics.checkNotNullParameter(bridge, "this$0");
        Intrinsics.checkNotNullParameter(openToken, "$openToken");
        Intrinsics.checkNotNullParameter(webSocket, "$webSocket");
        Intrinsics.checkNotNullParameter(escaped, "$escaped");
        // Ownership is checked again when the task runs on the handler. A socket that was closed
        // or replaced after this task was posted delivers nothing.
        if (bridge.ownsZalroNoWebSocket(socketId, openToken, webSocket)) {
          // escaped is placed between single quotes, so it must already be escaped for a
          // single-quoted JavaScript string.
          bridge.webView.evaluateJavascript(
              "window._NativeWS.onMessage(" + socketId + ",'" + escaped + "')",
              null);
        }
        break;
      }
      default: {
        MainActivity mainActivity = (MainActivity) message;
        Intrinsics.checkNotNullParameter(bridge, "this$0");
        Intrinsics.checkNotNullParameter(openToken, "$openToken");
        Intrinsics.checkNotNullParameter(webSocket, "$webSocket");
        Intrinsics.checkNotNullParameter(mainActivity, "$mainActivity");
        if (bridge.ownsZalroNoWebSocket(socketId, openToken, webSocket)) {
          // Only a "zalrono" node records the network event its socket opened on, and this happens
          // before the page receives onOpen.
          if (Intrinsics.areEqual(mainActivity.getLocalProxyKind(), "zalrono")) {
            mainActivity.setLastNetworkEventId(mainActivity.getNetworkEventId());
          }
          bridge.webView.evaluateJavascript("window._NativeWS.onOpen(" + socketId + ")", null);
        }
      }
    }
  }
}
