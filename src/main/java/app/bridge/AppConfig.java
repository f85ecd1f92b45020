package app.bridge;

import java.util.List;
import java.util.Map;

import app.regex.n_2;

public final class AppConfig {
   public final WebAssetResolver resolver;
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
      y4.b_2.R("apiBaseUrl", apiBaseUrl);
      y4.b_2.R("wsUrl", wsUrl);
      y4.b_2.R("nodeId", nodeId);
      y4.b_2.R("localProxyKind", localProxyKind);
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
      r4.f_2[] types = new r4.f_2[22];
      types[0] = new r4.f_2("html", "text/html");
      types[1] = new r4.f_2("js", "application/javascript");
      types[2] = new r4.f_2("", "application/javascript");
      types[3] = new r4.f_2("css", "text/css");
      types[4] = new r4.f_2("json", "application/json");
      types[5] = new r4.f_2("png", "image/png");
      types[6] = new r4.f_2("jpg", "image/jpeg");
      types[7] = new r4.f_2("jpeg", "image/jpeg");
      types[8] = new r4.f_2("gif", "image/gif");
      types[9] = new r4.f_2("svg", "image/svg+xml");
      types[10] = new r4.f_2("ico", "image/x-icon");
      types[11] = new r4.f_2("", "");
      types[12] = new r4.f_2("woff", "font/woff");
      types[13] = new r4.f_2("woff2", "font/woff2");
      types[14] = new r4.f_2("", "");
      types[15] = new r4.f_2("eot", "application/vnd.ms-fontobject");
      types[16] = new r4.f_2("mp3", "audio/mpeg");
      types[17] = new r4.f_2("wav", "audio/wav");
      types[18] = new r4.f_2("ogg", "audio/ogg");
      types[19] = new r4.f_2("m4a", "audio/mp4");
      types[20] = new r4.f_2("mp4", "video/mp4");
      types[21] = new r4.f_2("", "");
      this.mimeTypes = s4.i_2.Y1(types);
   }

   public static Map securityHeaders(String cacheControl) {
      return s4.i_2.Y1(
         new r4.f_2("Cache-Control", cacheControl),
         new r4.f_2(
            "Content-Security-Policy",
            "default-src 'self'; script-src 'self' 'unsafe-inline' 'unsafe-eval' 'wasm-unsafe-eval'; style-src 'self' 'unsafe-inline'; img-src 'self' data: blob: http: https:; media-src 'self' data: blob: http: https:; font-src 'self' data:; connect-src 'self' data: blob: http: https: ws: wss:; worker-src 'self' blob:; base-uri 'self'; object-src 'none'; frame-src 'none'; frame-ancestors 'none'"
         ),
         new r4.f_2("X-Content-Type-Options", "nosniff"),
         new r4.f_2("X-Frame-Options", "DENY"),
         new r4.f_2("Referrer-Policy", "strict-origin-when-cross-origin")
      );
   }

   public static boolean isMediaPath(String path) {
      return n_2.B0(path, "im-images/", false)
         || n_2.B0(path, "im-voices/", false)
         || n_2.B0(path, "im-avatars/", false)
         || n_2.B0(path, "im-redpacket/", false)
         || n_2.B0(path, "chat-images/", false)
         || n_2.B0(path, "chat-voices/", false)
         || n_2.B0(path, "group-avatars/", false)
         || n_2.B0(path, "avatars/group/", false)
         || n_2.B0(path, "red-packet/", false);
   }
}
