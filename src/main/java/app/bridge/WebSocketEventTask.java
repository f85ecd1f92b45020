/*
 * Delivers one socket event to the page for a socket id, chosen by kind. Kinds 0 to 2 defer to
 * WebAppInterface helpers, 3 and 4 call the page's onOpen and a normal close, and 5 and every
 * other value call onError and then an abnormal close.
 */
package app.bridge;

import android.webkit.WebView;

import com.lorvevel.club.webview.WebAppInterface;

/**
 * Dispatches a WebSocket bridge event for one socket id; {@code kind} selects the event.
 */
public final class WebSocketEventTask implements Runnable {
  public final int kind;
  public final WebAppInterface bridge;
  public final int socketId;

  public WebSocketEventTask(WebAppInterface webAppInterface, int socketId, int kind) {
    this.kind = kind;
    bridge = webAppInterface;
    this.socketId = socketId;
  }

  @Override
  public final void run() {
    int kind = this.kind;
    int socketId = this.socketId;
    WebAppInterface bridge = this.bridge;
    switch (kind) {
      case 0: {
        WebAppInterface.dispatchWsCloseError(bridge, socketId);
        break;
      }
      case 1: {
        WebAppInterface.notifyNativeWsFailure(bridge, socketId);
        break;
      }
      case 2: {
        WebAppInterface.dispatchWsErrorAndClose(bridge, socketId);
        break;
      }
      case 3: {
        bridge.webView.evaluateJavascript("window._NativeWS.onOpen(" + socketId + ")", null);
        break;
      }
      case 4: {
        // 1000 is the standard normal-closure code, sent with an empty reason; for socket 7 this
        // evaluates window._NativeWS.onClose(7,1000,'').
        bridge.webView.evaluateJavascript("window._NativeWS.onClose(" + socketId + ",1000,'')", null);
        break;
      }
      case 5: {
        WebView webView = bridge.webView;
        // onError runs before onClose, and 1006 is the standard code for a close without a close
        // frame.
        webView.evaluateJavascript("window._NativeWS.onError(" + socketId + ")", null);
        webView.evaluateJavascript("window._NativeWS.onClose(" + socketId + ",1006,'')", null);
        break;
      }
      default: {
        WebView webView = bridge.webView;
        webView.evaluateJavascript("window._NativeWS.onError(" + socketId + ")", null);
        webView.evaluateJavascript("window._NativeWS.onClose(" + socketId + ",1006,'')", null);
      }
    }
  }
}
