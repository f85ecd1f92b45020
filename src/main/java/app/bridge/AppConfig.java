/*
 * Holds the configuration passed around the bridge: screen metrics, safe-area insets, language
 * data, endpoint values and a table that maps file extensions to MIME types. apiBaseUrl, wsUrl,
 * nodeId and the two zalro fields are volatile, so a new value assigned on one thread is seen by
 * readers on other threads without locking. The two static helpers serve asset responses:
 * securityHeaders builds the header map for a response, and isMediaPath classifies a relative path
 * as user media.
 */
package app.bridge;

import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

public final class AppConfig {
   public final WebAssetResolver resolver;
   /**
    * Volatile, so the field may be replaced after construction and readers see the latest write.
    * Reading several such fields one after another is not an atomic snapshot.
    */
   public volatile String apiBaseUrl;
   public volatile String wsUrl;
   public volatile String nodeId;
   public final String localProxyKind;
   public final float safeAreaTop;
   public final float safeAreaBottom;
   public final int screenWidth;
   public final int screenHeight;
   public final float density;
   public volatile String zalroNoAppAddressCode;
   public volatile String zalroNoScheme;
   public final String systemLanguage;
   public final List systemLanguages;
   public final String downloadPageUrl;
   public final Map mimeTypes;

   public AppConfig(
      WebAssetResolver resolver,
      String apiBaseUrl,
      String wsUrl,
      String nodeId,
      String localProxyKind,
      float safeAreaTop,
      float safeAreaBottom,
      int screenWidth,
      int screenHeight,
      float density,
      String zalroNoAppAddressCode,
      String zalroNoScheme,
      String systemLanguage,
      List systemLanguages,
      String downloadPageUrl
   ) {
      // Only these four strings are null-checked and throw on null; the resolver, the zalro
      // values, the language values and the download URL may be null.
      Intrinsics.checkNotNullParameter(apiBaseUrl, "apiBaseUrl");
      Intrinsics.checkNotNullParameter(wsUrl, "wsUrl");
      Intrinsics.checkNotNullParameter(nodeId, "nodeId");
      Intrinsics.checkNotNullParameter(localProxyKind, "localProxyKind");
      this.resolver = resolver;
      this.apiBaseUrl = apiBaseUrl;
      this.wsUrl = wsUrl;
      this.nodeId = nodeId;
      this.localProxyKind = localProxyKind;
      this.safeAreaTop = safeAreaTop;
      this.safeAreaBottom = safeAreaBottom;
      this.screenWidth = screenWidth;
      this.screenHeight = screenHeight;
      this.density = density;
      this.zalroNoAppAddressCode = zalroNoAppAddressCode;
      this.zalroNoScheme = zalroNoScheme;
      this.systemLanguage = systemLanguage;
      this.systemLanguages = systemLanguages;
      this.downloadPageUrl = downloadPageUrl;
      // Keys are lowercase extensions without the dot, and lookups are exact map gets, so "PNG"
      // finds nothing; jpg and jpeg both map to image/jpeg.
      Pair[] types = new Pair[22];
      types[0] = new Pair("html", "text/html");
      types[1] = new Pair("js", "application/javascript");
      types[2] = new Pair("", "application/javascript");
      types[3] = new Pair("css", "text/css");
      types[4] = new Pair("json", "application/json");
      types[5] = new Pair("png", "image/png");
      types[6] = new Pair("jpg", "image/jpeg");
      types[7] = new Pair("jpeg", "image/jpeg");
      types[8] = new Pair("gif", "image/gif");
      types[9] = new Pair("svg", "image/svg+xml");
      types[10] = new Pair("ico", "image/x-icon");
      types[11] = new Pair("", "");
      types[12] = new Pair("woff", "font/woff");
      types[13] = new Pair("woff2", "font/woff2");
      types[14] = new Pair("", "");
      types[15] = new Pair("eot", "application/vnd.ms-fontobject");
      types[16] = new Pair("mp3", "audio/mpeg");
      types[17] = new Pair("wav", "audio/wav");
      types[18] = new Pair("ogg", "audio/ogg");
      types[19] = new Pair("m4a", "audio/mp4");
      types[20] = new Pair("mp4", "video/mp4");
      types[21] = new Pair("", "");
      this.mimeTypes = MapsKt.mapOf(types);
   }

   /**
    * Builds a new map on each call with the caller's Cache-Control value and fixed headers. The
    * content security policy limits scripts, styles, workers and the base URI to the same origin
    * and forbids plugins and framing. It still lets images, media and connections reach any http
    * or https host, and ws or wss hosts for connections. The other headers are nosniff, DENY
    * framing and a strict-origin referrer policy.
    */
   public static Map securityHeaders(String cacheControl) {
      return MapsKt.mapOf(
         new Pair("Cache-Control", cacheControl),
         new Pair(
            "Content-Security-Policy",
            "default-src 'self'; script-src 'self' 'unsafe-inline' 'unsafe-eval' 'wasm-unsafe-eval'; style-src 'self' 'unsafe-inline'; img-src 'self' data: blob: http: https:; media-src 'self' data: blob: http: https:; font-src 'self' data:; connect-src 'self' data: blob: http: https: ws: wss:; worker-src 'self' blob:; base-uri 'self'; object-src 'none'; frame-src 'none'; frame-ancestors 'none'"
         ),
         new Pair("X-Content-Type-Options", "nosniff"),
         new Pair("X-Frame-Options", "DENY"),
         new Pair("Referrer-Policy", "strict-origin-when-cross-origin")
      );
   }

   /**
    * Case-sensitive prefix test on a path with no leading slash: "chat-voices/1.m4a" matches, but
    * "/chat-voices/1.m4a" and "Chat-voices/1.m4a" do not.
    */
   public static boolean isMediaPath(String path) {
      return StringsKt.startsWith(path, "im-images/", false)
         || StringsKt.startsWith(path, "im-voices/", false)
         || StringsKt.startsWith(path, "im-avatars/", false)
         || StringsKt.startsWith(path, "im-redpacket/", false)
         || StringsKt.startsWith(path, "chat-images/", false)
         || StringsKt.startsWith(path, "chat-voices/", false)
         || StringsKt.startsWith(path, "group-avatars/", false)
         || StringsKt.startsWith(path, "avatars/group/", false)
         || StringsKt.startsWith(path, "red-packet/", false);
   }
}
