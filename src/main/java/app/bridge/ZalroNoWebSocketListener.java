package app.bridge;

import android.os.Handler;

import org.json.JSONObject;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import com.lorvevel.club.MainActivity;
import com.lorvevel.club.webview.WebAppInterface;

import app.tunnel.TunnelLog;

import kotlin.jvm.internal.Intrinsics;

/**
 * These are the callbacks for one ZalroNo socket, bound to its socketId and openToken.
 */
public final class ZalroNoWebSocketListener extends WebSocketListener {
  public final WebAppInterface bridge;
  public final int socketId;
  public final Object openToken;
  public final MainActivity activity;

  public ZalroNoWebSocketListener(
    WebAppInterface bridge,
    int socketId,
    Object openToken,
    MainActivity activity
  ) {
    this.bridge = bridge;
    this.socketId = socketId;
    this.openToken = openToken;
    this.activity = activity;
  }

  @Override
  public final void onClosed(
    WebSocket webSocket, int code, String reason
  ) {
    Intrinsics.checkNotNullParameter(webSocket, "webSocket");
    WebAppInterface bridge = this.bridge;
    int socketId = this.socketId;
    Object openToken = this.openToken;
    // removeZalroNoWebSocketOwner returns false once this socket no longer owns the slot. Only the
    // callback that removes the owner logs and posts to the page, so close and failure are
    // reported at most once.
    if (!bridge.removeZalroNoWebSocketOwner(socketId, openToken, webSocket)) {
      return;
    }
    TunnelLog.log(
      "WsBridge",
      "zalrono wsOpen(" + socketId + "): closed code=" + code
    );
    bridge.postZalroNoWebSocketClose(socketId, openToken, code, reason);
  }

  @Override
  public final void onFailure(WebSocket webSocket, Throwable t, Response response) {
    Intrinsics.checkNotNullParameter(webSocket, "webSocket");
    WebAppInterface bridge = this.bridge;
    int socketId = this.socketId;
    Object openToken = this.openToken;
    if (!bridge.removeZalroNoWebSocketOwner(socketId, openToken, webSocket)) {
      return;
    }
    TunnelLog.log(
      "WsBridge",
      "zalrono wsOpen(" + socketId + "): ERROR " + t.getClass().getSimpleName() + ": " + t.getMessage()
    );
    // A failure has no close code of its own, so it posts an error followed by a close.
    bridge.postZalroNoWebSocketErrorAndClose(socketId, openToken);
  }

  @Override
  public final void onOpen(
    WebSocket webSocket, Response response
  ) {
    Intrinsics.checkNotNullParameter(webSocket, "webSocket");
    WebAppInterface bridge = this.bridge;
    int socketId = this.socketId;
    // Open only checks ownership and does not remove it. WebSocketCallbackTask repeats the check
    // when the posted task runs.
    if (!bridge.ownsZalroNoWebSocket(
      socketId,
      this.openToken,
      webSocket
    )) {
      return;
    }
    TunnelLog.log(
      "WsBridge",
      "zalrono wsOpen(" + socketId + "): open"
    );
    Handler handler = bridge.mainHandler;
    // Kind 1 carries the activity, so the open path may record the network event before notifying
    // the page.
    handler.post(new WebSocketCallbackTask(
      this.bridge, this.socketId, this.openToken, webSocket, this.activity, 1
    ));
  }

  @Override
  public final void onMessage(WebSocket webSocket, String text) {
    // Escaped for the single-quoted string WebSocketCallbackTask writes it into.
    String quoted = JSONObject.quote(text);
    String escaped = quoted.substring(1, quoted.length() - 1).replace("'", "\\'");
    bridge.mainHandler.post(new WebSocketCallbackTask(bridge, socketId, openToken, webSocket, escaped, 0));
  }

  /** The server's close is answered, so that onClosed follows. */
  @Override
  public final void onClosing(WebSocket webSocket, int code, String reason) {
    webSocket.close(1000, null);
  }
}
