package app.bridge;

import app.pool.StringBuilderFactory;

import app.regex.StringUtils;

import app.tunnel.TunnelLog;

import app.collections.HeaderUtils;

import callbacks.ConnectRunnable;

import com.lorvevel.club.MainActivity;
import com.lorvevel.club.webview.WebAppInterface;

import app.functions.UnaryFunction;

import app.lambda.KotlinLambda;

import tasks.TaskScheduler;

import connection.HttpCall;

import events.EventListenerFactory;

import websocket.RealWebSocketConnection;

import app.core.KotlinUnit;

import http.HttpRequest;

import tls.HttpClient;
import tls.HttpClientBuilder;
import tls.HttpProtocol;
import tls.NoOpEventListener;
import tls.RequestBuilder;

import app.intrinsics.KotlinIntrinsics;

import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Opens a ZalroNo WebSocket through the local loopback proxy once the SDK reports whether
 * WebSockets are ready.
 */
public final class ZalroNoWebSocketOpener extends KotlinLambda implements UnaryFunction {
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
  public final Object invoke(Object obj) {
    // obj must be a Boolean that gives the SDK's WebSocket readiness.
    boolean ready = ((Boolean) obj).booleanValue();
    WebAppInterface owner = this.owner;
    int id = socketId;
    Object token = openToken;
    // A token this socket no longer owns means the open was superseded or cancelled, so nothing is
    // reported.
    if (!owner.ownsZalroNoWebSocketOpenToken(id, token)) {
      return KotlinUnit.INSTANCE;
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
      return KotlinUnit.INSTANCE;
    }
    MainActivity mainActivity = this.activity;
    String proxyUrl = null;
    // The loopback proxy is used only for node type "zalrono". Other node types fall through to the
    // "no ZalroNo loopback proxy" branch.
    Integer portal = (KotlinIntrinsics.areEqual(mainActivity.nodeType, "zalrono")
            ? MainActivity.proxyPort(mainActivity.proxyConfig)
            : null);
    if (portal != null) {
      proxyUrl = androidx.lifecycle.y_2.l("http://127.0.0.1:", portal);
    }
    if (proxyUrl != null && !StringUtils.isBlank(proxyUrl)) {
      StringBuilder builder =
          StringBuilderFactory.create(
              StringUtils.trimEnd(StringUtils.replace(proxyUrl, "http://", "ws://"), '/'));
      builder.append(this.path);
      String url = builder.toString();
      RequestBuilder requestBuilder = new RequestBuilder();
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
      String protocolHeader = StringUtils.trim(this.protocols).toString();
      if (!StringUtils.isBlank(protocolHeader)) {
        requestBuilder.header("Sec-WebSocket-Protocol", protocolHeader);
      }
      // Ownership is checked again because it may have changed while the request was being built.
      if (owner.ownsZalroNoWebSocketOpenToken(id, token)) {
        TunnelLog.log(
          "WsBridge",
          "zalrono wsOpen(" + id + "): path=" + this.path
        );
        HttpClient httpClient = owner.zalroNoWebSocketClient;
        HttpRequest request = requestBuilder.build();
        ZalroNoWebSocketListener zalroNoWebSocketListener =
            new ZalroNoWebSocketListener(owner, id, token, mainActivity);
        // getClass() throws NullPointerException when the shared client is null, before any
        // connection is created.
        httpClient.getClass();
        RealWebSocketConnection realWebSocketConnection =
            new RealWebSocketConnection(
                TaskScheduler.INSTANCE,
                request,
                zalroNoWebSocketListener,
                new Random(),
                httpClient.pingInterval,
                httpClient.minWebSocketMessageToCompress);
        HttpRequest originalRequest = realWebSocketConnection.request;
        // A caller-supplied Sec-WebSocket-Extensions header fails the connection through its
        // listener. The upgrade request below always sets permessage-deflate itself.
        if (originalRequest.header("Sec-WebSocket-Extensions") != null) {
          realWebSocketConnection.fail(
              new ProtocolException(
                  "Request header not permitted: 'Sec-WebSocket-Extensions'"));
        } else {
          // Copy of the shared client used only for the WebSocket upgrade call.
          HttpClientBuilder httpClientBuilder = new HttpClientBuilder();
          // The dispatcher and the connection pool are the same objects as in the shared client.
          httpClientBuilder.dispatcher = httpClient.dispatcher;
          httpClientBuilder.connectionPool = httpClient.connectionPool;
          HeaderUtils.addAll(httpClient.interceptors, httpClientBuilder.interceptors);
          HeaderUtils.addAll(httpClient.networkInterceptors, httpClientBuilder.networkInterceptors);
          httpClientBuilder.retryOnConnectionFailure = httpClient.retryOnConnectionFailure;
          httpClientBuilder.authenticator = httpClient.authenticator;
          httpClientBuilder.followRedirects = httpClient.followRedirects;
          httpClientBuilder.followSslRedirects = httpClient.followSslRedirects;
          httpClientBuilder.cookieJar = httpClient.cookieJar;
          httpClientBuilder.dns = httpClient.dns;
          httpClientBuilder.proxy = httpClient.proxy;
          httpClientBuilder.proxySelector = httpClient.proxySelector;
          httpClientBuilder.proxyAuthenticator = httpClient.proxyAuthenticator;
          httpClientBuilder.socketFactory = httpClient.socketFactory;
          httpClientBuilder.sslSocketFactory = httpClient.sslSocketFactory;
          httpClientBuilder.trustManager = httpClient.trustManager;
          httpClientBuilder.connectionSpecs = httpClient.connectionSpecs;
          httpClientBuilder.protocols = httpClient.protocols;
          httpClientBuilder.hostnameVerifier = httpClient.hostnameVerifier;
          httpClientBuilder.certificatePinner = httpClient.certificatePinner;
          httpClientBuilder.certificateChainCleaner = httpClient.certificateChainCleaner;
          httpClientBuilder.callTimeout = httpClient.callTimeout;
          httpClientBuilder.connectTimeout = httpClient.connectTimeout;
          httpClientBuilder.readTimeout = httpClient.readTimeout;
          httpClientBuilder.writeTimeout = httpClient.writeTimeout;
          httpClientBuilder.pingInterval = httpClient.pingInterval;
          httpClientBuilder.minWebSocketMessageToCompress = httpClient.minWebSocketMessageToCompress;
          httpClientBuilder.routeDatabase = httpClient.routeDatabase;
          // The upgrade call reports to a no-op event listener instead of the shared client's
          // factory.
          httpClientBuilder.eventListenerFactory = new EventListenerFactory(4, NoOpEventListener.NONE);
          List webSocketProtocols = RealWebSocketConnection.HTTP1_PROTOCOLS;
          KotlinIntrinsics.checkNotNullParameter("protocols", webSocketProtocols);
          ArrayList protocolsCopy = new ArrayList<>(webSocketProtocols);
          HttpProtocol httpProtocol = HttpProtocol.H2_PRIOR_KNOWLEDGE;
          // The protocol list must contain h2_prior_knowledge or http/1.1, and h2_prior_knowledge
          // must be alone. The list must not contain http/1.0 or null. SPDY_3 is dropped without
          // error.
          if (!protocolsCopy.contains(httpProtocol) && !protocolsCopy.contains(HttpProtocol.HTTP_1_1)) {
            throw new IllegalArgumentException(
                ("protocols must contain h2_prior_knowledge or http/1.1: " + protocolsCopy).toString());
          }
          if (protocolsCopy.contains(httpProtocol) && protocolsCopy.size() > 1) {
            throw new IllegalArgumentException(
                ("protocols containing h2_prior_knowledge cannot use other protocols: " + protocolsCopy)
                    .toString());
          }
          if (protocolsCopy.contains(HttpProtocol.HTTP_1_0)) {
            throw new IllegalArgumentException(
                ("protocols must not contain http/1.0: " + protocolsCopy).toString());
          }
          if (protocolsCopy.contains(null)) {
            throw new IllegalArgumentException(
                "protocols must not contain null".toString());
          }
          protocolsCopy.remove(HttpProtocol.SPDY_3);
          // The route database is cleared when the protocol list differs from the one copied from
          // the client.
          if (!KotlinIntrinsics.areEqual(protocolsCopy, httpClientBuilder.protocols)) {
            httpClientBuilder.routeDatabase = null;
          }
          List unmodifiableProtocols = Collections.unmodifiableList(protocolsCopy);
          KotlinIntrinsics.checkNotNullExpressionValue("unmodifiableList(protocolsCopy)", unmodifiableProtocols);
          httpClientBuilder.protocols = unmodifiableProtocols;
          HttpClient webSocketClient = new HttpClient(httpClientBuilder);
          RequestBuilder upgradeBuilder = originalRequest.newBuilder();
          upgradeBuilder.header("Upgrade", "websocket");
          upgradeBuilder.header("Connection", "Upgrade");
          // The key comes from the connection so it can be matched against the server's reply. The
          // version is always 13.
          upgradeBuilder.header("Sec-WebSocket-Key", realWebSocketConnection.key);
          upgradeBuilder.header("Sec-WebSocket-Version", "13");
          upgradeBuilder.header("Sec-WebSocket-Extensions", "permessage-deflate");
          HttpRequest upgradeRequest = upgradeBuilder.build();
          HttpCall httpCall =
              new HttpCall(
                  webSocketClient,
                  upgradeRequest,
                  true
              );
          // The call is attached to the connection before enqueue starts it.
          realWebSocketConnection.call = httpCall;
          httpCall.enqueue(new ConnectRunnable(realWebSocketConnection, 1, upgradeRequest));
        }
        // This also runs after fail() above. If the token lost ownership meanwhile, the new
        // connection is cancelled instead of installed.
        if (!owner.installZalroNoWebSocket(id, token, realWebSocketConnection)) {
          realWebSocketConnection.cancel();
        }
      }
    } else if (owner.removeZalroNoWebSocketOpenToken(id, token)) {
      TunnelLog.log(
        "WsBridge",
        "zalrono wsOpen(" + id + "): no ZalroNo loopback proxy"
      );
      owner.postZalroNoWebSocketErrorAndClose(id, token);
    }
    return KotlinUnit.INSTANCE;
  }
}
