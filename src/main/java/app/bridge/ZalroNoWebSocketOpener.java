package app.bridge;


import kotlin.text.StringsKt;

import app.tunnel.TunnelLog;

import com.lorvevel.club.MainActivity;
import com.lorvevel.club.webview.WebAppInterface;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

import kotlin.jvm.internal.Intrinsics;

/**
 * Opens a ZalroNo WebSocket through the local loopback proxy once the SDK reports whether
 * WebSockets are ready.
 */
public final class ZalroNoWebSocketOpener extends Lambda implements Function1 {
  public final WebAppInterface owner;

  public final int socketId;

  /** Shared callback token used to reject stale operations safely. */
  public final Object openToken;

  public final MainActivity activity;

  public final String path;

  public final String host;

  public final String origin;

  public final String protocols;

  public ZalroNoWebSocketOpener(
      WebAppInterface webAppInterface,
      int socketId,
      Object openToken,
      MainActivity mainActivity,
      String path,
      String host,
      String origin,
      String protocols) {
    super(1);
    owner = webAppInterface;
    this.socketId = socketId;
    this.openToken = openToken;
    activity = mainActivity;
    this.path = path;
    this.host = host;
    this.origin = origin;
    this.protocols = protocols;
  }

  @Override
  public final Object invoke(Object readyValue) {
    // readyValue must be a Boolean that gives the SDK's WebSocket readiness.
    boolean ready = ((Boolean) readyValue).booleanValue();
    WebAppInterface owner = this.owner;
    int id = socketId;
    Object token = openToken;
    // A token this socket no longer owns means the open was superseded or cancelled, so nothing is
    // reported.
    if (!owner.ownsZalroNoWebSocketOpenToken(id, token)) {
      return Unit.INSTANCE;
    }
    if (!ready) {
      // The token is removed before posting. When removal fails, another path has already reported
      // this socket, so the error is not sent twice.
      if (owner.removeZalroNoWebSocketOpenToken(id, token)) {
        TunnelLog.log(
          "WsBridge",
          "zalrono wsOpen(" + id + "): SDK WebSocket readiness unavailable"
        );
        owner.postZalroNoWebSocketErrorAndClose(id, token);
      }
      return Unit.INSTANCE;
    }
    MainActivity mainActivity = this.activity;
    String proxyUrl = null;
    // The loopback proxy is used only for node type "zalrono". Other node types fall through to the
    // "no ZalroNo loopback proxy" branch.
    Integer portal = (Intrinsics.areEqual(mainActivity.getLocalProxyKind(), "zalrono")
            ? MainActivity.Companion.parseLocalPort(mainActivity.getZalronoProxyUrl())
            : null);
    if (portal != null) {
      proxyUrl = "http://127.0.0.1:" + portal;
    }
    if (proxyUrl != null && !StringsKt.isBlank(proxyUrl)) {
      StringBuilder builder =
          new StringBuilder(
              StringsKt.trimEnd(StringsKt.replace(proxyUrl, "http://", "ws://", false), '/'));
      builder.append(this.path);
      String url = builder.toString();
      Request.Builder requestBuilder = new Request.Builder();
      requestBuilder.url(url);
      // Host and Origin carry the page's values rather than the loopback address the request is
      // sent to.
      requestBuilder.header("Host", this.host);
      requestBuilder.header("Origin", this.origin);
      String zalroNoAddressCodeCookieHeader = owner.zalroNoAddressCodeCookieHeader(mainActivity);
      if (zalroNoAddressCodeCookieHeader != null) {
        requestBuilder.header("Cookie", zalroNoAddressCodeCookieHeader);
      }
      // A blank or whitespace-only protocols string sends no Sec-WebSocket-Protocol header.
      String protocolHeader = StringsKt.trim(this.protocols).toString();
      if (!StringsKt.isBlank(protocolHeader)) {
        requestBuilder.header("Sec-WebSocket-Protocol", protocolHeader);
      }
      // Ownership is checked again because it may have changed while the request was being built.
      if (owner.ownsZalroNoWebSocketOpenToken(id, token)) {
        TunnelLog.log(
          "WsBridge",
          "zalrono wsOpen(" + id + "): path=" + this.path
        );
        OkHttpClient httpClient = owner.zalroNoWebSocketClient;
        Request request = requestBuilder.build();
        ZalroNoWebSocketListener zalroNoWebSocketListener =
            new ZalroNoWebSocketListener(owner, id, token, mainActivity);
        // getClass() throws NullPointerException when the shared client is null, before any
        // connection is created.
        httpClient.getClass();
        // newWebSocket fails the connection through its listener when the request carries its own
        // Sec-WebSocket-Extensions header; the upgrade request always sets permessage-deflate.
        // The owner's lock keeps the listener from seeing the socket before it is installed.
        synchronized (owner) {
          WebSocket realWebSocketConnection = httpClient.newWebSocket(request, zalroNoWebSocketListener);
          // If the token lost ownership meanwhile, the new connection is cancelled instead of
          // installed.
          if (!owner.installZalroNoWebSocket(id, token, realWebSocketConnection)) {
            realWebSocketConnection.cancel();
          }
        }
      }
    } else if (owner.removeZalroNoWebSocketOpenToken(id, token)) {
      TunnelLog.log(
        "WsBridge",
        "zalrono wsOpen(" + id + "): no ZalroNo loopback proxy"
      );
      owner.postZalroNoWebSocketErrorAndClose(id, token);
    }
    return Unit.INSTANCE;
  }
}
