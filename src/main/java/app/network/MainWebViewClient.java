/*
 * Runs the main WebView's page lifecycle, error handling, request interception and link routing
 * for MainActivity, and keeps all of its state in fields of that activity. Each navigation
 * increments navigationId in onPageStarted, and the error callbacks copy that id into
 * errorNavigation. onPageFinished treats an app page as loaded only when errorNavigation does not
 * match the current id. A page start can mark the installed web version as pending validation, and
 * each counted foreground renderer crash adds to its failure count, rolling the web package back
 * at three. shouldInterceptRequest serves local assets and an injected index.html, while
 * shouldOverrideUrlLoading keeps app URIs in the WebView and hands other http(s) links to external
 * apps.
 */
package app.network;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.PermissionRequest;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;

import com.funpoker.app.BuildConfig;
import com.funpoker.app.R;
import com.lorvevel.club.MainActivity;
import com.lorvevel.club.ui.SplashActivity;
import com.lorvevel.club.update.VersionChecker;
import com.lorvevel.club.update.VersionInfo;
import com.lorvevel.club.webview.WebAppInterface;

import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import routing.AppRouting;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import androidx.core.view.ViewCompat;
import app.dispatch.TaskRunnable;
import app.bridge.AppConfig;
import app.bridge.WebAssetResolver;
import app.tunnel.TunnelLog;
import app.update2.ValidationTracker;
import app.update2.WebPackageStore;
import kotlin.Pair;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import kotlin.io.CloseableKt;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MainWebViewClient extends WebViewClient {
	/**
	 * The owning activity: every callback reads and changes its navigation, validation and bridge
	 * fields, so one client serves exactly one activity.
	 */
	public final MainActivity activity;

	public MainWebViewClient(MainActivity activity) {
		super();
		this.activity = activity;
	}

	// ── 页面加载状态 ────────────────────────────────────────────────────

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// Clearing the error and incrementing navigationId first means an error stamp left by the
		// previous page no longer equals the current id.
		activity.setError(null);
		activity.navigationId++;
		activity.errorNavigation = null;
		activity.appPageLoaded = false;
		activity.updateNavigationState();
		if (!activity.skipVersionTracking) {
			// 入口页面开始加载：未稳定的已安装版本记为待验证
			Object parsed;
			// A Uri.parse failure is caught and becomes a null uri, so a malformed url just skips
			// version tracking.
			try {
				parsed = Uri.parse(url);
			} catch (Throwable e) {
				parsed = ResultKt.createFailure(e);
			}
			Uri uri = (Uri) (parsed instanceof kotlin.Result.Failure ? null : parsed);
			if (uri != null && AppRouting.isAppUri(uri)) {
				VersionInfo info = VersionChecker.loadInstalledVersion(activity);
				String version = info != null ? info.getVersion() : null;
				if (version != null) {
					// A version already marked stable needs no validation. Otherwise it is stored
					// as pendingWebVersion, which onRenderProcessGone reads to decide whether a
					// crash counts against it.
					if (activity.validationTracker().isStable(version)) {
						activity.pendingWebVersion = null;
					} else {
						activity.pendingWebVersion = version;
						activity.validationTracker().markPendingValidation(version);
					}
				}
			}
		}
		// Any permission prompt still open belongs to the page being replaced, so it is denied and
		// dropped rather than left for the new page.
		PermissionRequest pr = activity.pendingPermissionRequest;
		if (pr != null) {
			pr.deny();
		}
		activity.pendingPermissionRequest = null;
	}

	/**
	 * 页面加载完成：注入启动日志，刷新 insets，记录当前页面是否为本地应用页，
	 * 调试环境下延迟执行调试任务。
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		// Boot logs passed in the launching intent are exposed to the page as
		// window.__NATIVE_BOOT_LOGS__, an array of single-quoted JS strings, each time a page
		// finishes.
		ArrayList<String> bootLogs = activity.getIntent().getStringArrayListExtra("boot_logs");
		boolean appPageLoaded = false;
		String debugKey = null;
		if (bootLogs != null && !bootLogs.isEmpty()) {
			StringBuilder script = new StringBuilder("window.__NATIVE_BOOT_LOGS__=[");
			int index = 0;
			// Backslashes are escaped first, so the backslashes added later for quotes and
			// newlines are not doubled. U+2028 and U+2029 are escaped because they end a line
			// inside a JS string literal. For example, it's becomes 'it\'s'.
			for (String line : bootLogs) {
				// 转义为 JS 单引号字符串
				String escaped = StringsKt.replace(
					StringsKt.replace(
						StringsKt.replace(
							StringsKt.replace(
								StringsKt.replace(line, "\\", "\\\\", false),
								"'", "\\'", false
							),
							"\n", "\\n", false
						),
						"\u2028", "\\u2028", false
					),
					"\u2029", "\\u2029", false
				);
				// Commas go only between elements, so lines a and b produce
				// window.__NATIVE_BOOT_LOGS__=['a','b'];.
				if (index > 0) {
					script.append(",");
				}
				script.append("'" + escaped + "'");
				index++;
			}
			view.evaluateJavascript(script.append("];").toString(), null);
		}
		// Insets are requested again so the newly loaded page receives the current window insets.
		ViewCompat.requestApplyInsets(view);
		Long errorNavigation = activity.errorNavigation;
		long navigationId = activity.navigationId;
		// A main-frame error during this navigation leaves errorNavigation equal to navigationId,
		// so appPageLoaded stays false even for an app URI. An unparsable url is replaced by
		// Uri.EMPTY before the AppRouting.isAppUri test.
		if (errorNavigation == null || errorNavigation.longValue() != navigationId) {
			Object parsed;
			try {
				parsed = Uri.parse(url);
			} catch (Throwable e) {
				parsed = ResultKt.createFailure(e);
			}
			Uri uri = (Uri) (parsed instanceof kotlin.Result.Failure ? null : parsed);
			if (uri == null) {
				uri = Uri.EMPTY;
			}
			if (AppRouting.isAppUri(uri)) {
				appPageLoaded = true;
			}
		}
		activity.appPageLoaded = appPageLoaded;
		activity.onWebPageFinished(view, url);
		// The debug key uses the interceptor's node id first and falls back to the activity's. If
		// neither gives an endpoint key, no debug task is posted.
		String key = MainActivity.endpointKey(activity.interceptor.nodeId);
		if (key == null) {
			key = MainActivity.endpointKey(activity.nodeId);
		}
		if (key != null) {
			debugKey = key.concat("__debug");
		}
		Boolean debug = BuildConfig.IS_DEBUG_ENV;
		// In debug builds the task runs 6000 ms after the page finishes, and only when a debug key
		// exists.
		if (debug && debugKey != null) {
			view.postDelayed(new TaskRunnable(view, 6, debugKey), 6000L);
		}
	}

	/**
	 * 网络类错误码（-2/-6/-7/-8/-11）→ 错误页；主框架错误同时标记本次导航失败。
	 */
	@Override
	public void onReceivedError(
		WebView view, WebResourceRequest request, WebResourceError error
	) {
		super.onReceivedError(view, request, error);
		// Only main-frame failures mark the navigation as failed; subresource errors leave
		// appPageLoaded untouched.
		if (request.isForMainFrame()) {
			activity.errorNavigation = activity.navigationId;
			activity.appPageLoaded = false;
			activity.updateNavigationState();
		}
		// These are WebViewClient's host lookup, connect, IO, timeout and SSL handshake failure
		// codes. Any other code, such as unsupported scheme, shows no error page.
		boolean networkError = CollectionsKt.listOf(
			new Integer[]{-2, -6, -7, -8, -11}
		).contains(error.getErrorCode());
		if (networkError) {
			activity.handleMainFrameError(view, request);
		}
	}

	/** 502/503/504 且带非空 x-zalrono-error-code 头 → 错误页。 */
	@Override
	public void onReceivedHttpError(
		WebView view, WebResourceRequest request, WebResourceResponse errorResponse
	) {
		super.onReceivedHttpError(view, request, errorResponse);
		// Any main-frame status of 400 or above counts as a failed navigation, although only the
		// cases below lead to the error page.
		if (request.isForMainFrame() && errorResponse.getStatusCode() >= 400) {
			activity.errorNavigation = activity.navigationId;
			activity.appPageLoaded = false;
			activity.updateNavigationState();
		}
		boolean gateway = CollectionsKt.listOf(
			new Integer[]{502, 503, 504}
		).contains(errorResponse.getStatusCode());
		if (!gateway) {
			return;
		}
		Map<String, String> headers = errorResponse.getResponseHeaders();
		if (headers == null) {
			headers = MapsKt.emptyMap();
		}
		// Header names are compared case-insensitively and a blank value does not count. So a 503
		// whose header value is only spaces keeps the server's own response.
		boolean zalronoHeader = false;
		if (!headers.isEmpty()) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				if (StringsKt.equals(key, "x-zalrono-error-code", true)
					&& !StringsKt.isBlank(value)) {
					zalronoHeader = true;
					break;
				}
			}
		}
		if (!zalronoHeader) {
			return;
		}
		activity.handleMainFrameError(view, request);
	}

	/**
	 * 渲染进程退出：前台崩溃时给待验证版本累计一次启动失败，满 3 次回滚 web 包；
	 * 随后销毁 WebView 并回到启动页。
	 */
	@Override
	public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
		// The flag makes repeated renderer-gone callbacks return at once, so teardown and the
		// restart intent run only once.
		if (activity.renderCrashed) {
			return true;
		}
		activity.renderCrashed = true;
		// didCrash and rendererPriorityAtExit exist only from API 26. Below that, crashed stays
		// false, so no launch failure is ever counted there.
		boolean crashed = Build.VERSION.SDK_INT >= 26 && detail.didCrash();
		Log.e(
			"ChatImageBridge",
			"WebView renderer exited: "
				+ (Build.VERSION.SDK_INT >= 26
					? "crashed=" + crashed + ", priority=" + detail.rendererPriorityAtExit()
					: "details unavailable")
		);
		String crashedVersion = activity.pendingWebVersion;
		if (crashedVersion != null) {
			// A crash counts only when version tracking is on, the activity is at least RESUMED,
			// and the version is still pending validation. A renderer that exits without these
			// conditions only clears the pending mark in the else branch.
			boolean foreground = !activity.skipVersionTracking
				&& activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
			boolean isPending = activity.validationTracker()
				.isPendingValidation(crashedVersion);
			if (crashed && foreground && isPending) {
				ValidationTracker tracker = activity.validationTracker();
				boolean blank = StringsKt.isBlank(crashedVersion);
				SharedPreferences prefs = tracker.prefs;
				int failureCount;
				// For a non-blank, unstable version, the stored count is read (a negative value
				// counts as 0), incremented, and saved in the same edit that drops the
				// pending-validation entry. commit() writes synchronously, before the activity is
				// torn down. For example, a stored 2 becomes 3 and triggers rollback. Blank or
				// stable versions only read the count.
				if (!blank && !tracker.isStable(crashedVersion)) {
					int stored = prefs.getInt("web_version_launch_count_".concat(crashedVersion), 0);
					failureCount = (stored < 0 ? 0 : stored) + 1;
					prefs.edit().remove("web_version_pending_validation")
						.putInt("web_version_launch_count_".concat(crashedVersion), failureCount).commit();
				} else {
					failureCount = prefs.getInt("web_version_launch_count_".concat(crashedVersion), 0);
					if (failureCount < 0) {
						failureCount = 0;
					}
				}
				activity.pendingWebVersion = null;
				activity.appPageLoaded = false;
				// A rollback is attempted once three failures are counted. The tracker state is
				// cleared and a long toast is shown only when WebPackageStore.rollback reports
				// success.
				if (failureCount >= 3) {
					File filesDir = activity.getFilesDir();
					if (new WebPackageStore(filesDir).rollback()) {
						activity.validationTracker().clearVersionState(crashedVersion);
						Toast.makeText(activity, R.string.crash_rollback, 1).show();
					}
				}
			} else {
				activity.validationTracker().clearPendingValidation(crashedVersion);
				activity.pendingWebVersion = null;
				activity.appPageLoaded = false;
			}
		}
		// Navigation state is refreshed after appPageLoaded and pendingWebVersion change, before
		// the WebView is dismantled.
		activity.updateNavigationState();
		PermissionRequest pr = activity.pendingPermissionRequest;
		if (pr != null) {
			pr.deny();
		}
		activity.pendingPermissionRequest = null;
		// The bridge object is cleaned up and the NativeBridge interface is removed. Then the dead
		// WebView is stopped, detached from its parent and destroyed, in that order.
		WebAppInterface webAppInterface = activity.webAppInterface;
		if (webAppInterface != null) {
			webAppInterface.cleanup();
		}
		activity.webAppInterface = null;
		view.removeJavascriptInterface("NativeBridge");
		view.stopLoading();
		ViewParent parent = view.getParent();
		if (!(parent instanceof ViewGroup)) {
			parent = null;
		}
		if (parent != null) {
			((ViewGroup) parent).removeView(view);
		}
		view.destroy();
		// restarting is set before the splash screen is launched with FLAG_ACTIVITY_CLEAR_TOP and
		// the activity finishes. Returning true tells WebView that the app handled the renderer
		// exit, so the app process is not killed.
		activity.restarting = true;
		// 回到启动页重新初始化
		Intent intent = new Intent(activity, SplashActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
		return true;
	}

	// ── 拦截 + 注入 ────────────────────────────────────────────────────

	/**
	 * 拦截本地页面请求：
	 * - 白名单扩展名 → 返回资源文件，不存在时返回 404
	 * - 其他路径 → index.html，注入原生配置、WebSocket 桥接脚本和安全区 CSS 变量；
	 *   index.html 缺失时返回启动失败页
	 */
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
		AppConfig interceptor = activity.interceptor;
		Uri url = request.getUrl();
		String path = url.getPath();
		// The path is normalised: backslashes become slashes, outer slashes are trimmed and empty
		// segments are dropped. Any "." or ".." segment leaves safePath null, and the request goes
		// to the network untouched. For example, /js//app.js becomes js/app.js, while /a/../b is
		// not intercepted.
		String normalizedPath = StringsKt.replace(path != null ? path : "", '\\', '/', false);
		String safePath = null;
		String trimmed = StringsKt.trim(normalizedPath, new char[]{'/'});
		if (trimmed.length() == 0) {
			safePath = "";
		} else {
			Iterable segments = StringsKt.split(trimmed, new char[]{'/'}, false, 0);
			ArrayList filtered = new ArrayList();
			for (Object element : segments) {
				if (((String) element).length() > 0) {
					filtered.add(element);
				}
			}
			boolean hasTraversal = false;
			if (!filtered.isEmpty()) {
				for (Object segment : filtered) {
					if (Intrinsics.areEqual((String) segment, ".")
						|| Intrinsics.areEqual((String) segment, "..")) {
						hasTraversal = true;
						break;
					}
				}
			}
			if (!hasTraversal) {
				safePath = CollectionsKt.joinToString(filtered, "/", "", "", -1, "...", null);
			}
		}
		if (safePath == null) {
			return null;
		}
		// Requests to the loopback host are logged through TunnelLog before any routing decision.
		if (Intrinsics.areEqual(url.getHost(), "127.0.0.1")) {
			TunnelLog.log(
				"Interceptor",
				"url=" + url + " scheme=" + url.getScheme() + " path=" + url.getPath()
			);
		}
		// The app.local host is always reserved. A zalrono host is also reserved, but only under
		// the conditions checked below.
		boolean isReserved = Intrinsics.areEqual(url.getHost(), "app.local");
		if (!isReserved) {
			String address = interceptor.zalroNoAppAddressCode;
			String zalroNoHost = StringsKt.isBlank(address) ? null : address;
			if (zalroNoHost != null) {
				String scheme = interceptor.zalroNoScheme;
				String zalroNoScheme = Intrinsics.areEqual(scheme, "http")
					|| Intrinsics.areEqual(scheme, "https")
					? scheme : null;
				// A zalrono host counts as reserved only when the configured scheme is http or
				// https, the proxy kind is "zalrono", the scheme and host both match, and the URL
				// carries no explicit port.
				if (zalroNoScheme != null
					&& Intrinsics.areEqual(interceptor.localProxyKind, "zalrono")
					&& Intrinsics.areEqual(url.getScheme(), zalroNoScheme)
					&& Intrinsics.areEqual(url.getHost(), zalroNoHost)
					&& url.getPort() == -1) {
					isReserved = true;
				}
			}
		}
		if (isReserved) {
			// On a reserved host, API, IM API, media and ws-prefixed paths go to the network, so
			// only app assets are answered locally.
			if (StringsKt.startsWith(safePath, "api/", false)
				|| StringsKt.startsWith(safePath, "im-api/", false)
				|| AppConfig.isMediaPath(safePath)
				|| StringsKt.startsWith(safePath, "ws", false)) {
				return null;
			}
		} else {
			// 仅处理指向本地回环代理（http://127.0.0.1:端口）的请求
			Object parsed;
			try {
				parsed = Uri.parse(interceptor.apiBaseUrl);
			} catch (Throwable e) {
				parsed = ResultKt.createFailure(e);
			}
			Uri uri = (Uri) (parsed instanceof kotlin.Result.Failure ? null : parsed);
			Pair target = null;
			if (uri != null) {
				String host = uri.getHost();
				if (host != null) {
					int port = uri.getPort();
					if (Intrinsics.areEqual(uri.getScheme(), "http")
						&& Intrinsics.areEqual(host, "127.0.0.1")
						&& 1 <= port && port < 65536) {
						target = new Pair(host, port);
					}
				}
			}
			// For the loopback proxy, paths starting with __ also bypass interception, on top of
			// the API, media and ws prefixes.
			if (target == null
				|| !Intrinsics.areEqual(url.getScheme(), "http")
				|| !Intrinsics.areEqual(url.getHost(), target.getFirst())
				|| url.getPort() != ((Number) target.getSecond()).intValue()
				|| StringsKt.startsWith(safePath, "api/", false)
				|| StringsKt.startsWith(safePath, "im-api/", false)
				|| AppConfig.isMediaPath(safePath)
				|| StringsKt.startsWith(safePath, "ws", false)
				|| StringsKt.startsWith(safePath, "__", false)) {
				return null;
			}
		}
		// The extension is everything after the last dot. So js/app.js gives js, but v1.2/page
		// gives 2/page, which is not a listed type and falls through to index.html.
		String ext = StringsKt.substringAfterLast(safePath, '.', "");
		if (ext.length() > 0 && interceptor.mimeTypes.containsKey(ext)) {
			// A listed extension with no matching asset gets a plain-text 404 instead of the index
			// page, so a missing script is never answered with HTML.
			InputStream is = interceptor.resolver.openAsset(safePath);
			if (is != null) {
				return new WebResourceResponse(
					(String) interceptor.mimeTypes.get(ext),
					"utf-8",
					200,
					"OK",
					MapsKt.emptyMap(),
					is
				);
			}
			return new WebResourceResponse(
				"text/plain",
				"utf-8",
				404,
				"Not Found",
				MapsKt.emptyMap(),
				new ByteArrayInputStream("Not Found".getBytes(Charsets.UTF_8))
			);
		}
		// Every other path is answered with index.html, so client-side routes load the app shell.
		InputStream raw = interceptor.resolver.openAsset("index.html");
		if (raw == null) {
			WebAssetResolver resolver = interceptor.resolver;
			// When index.html cannot be opened, native/startup-error.html from the APK assets is
			// tried first, then the inline page below.
			String errorPagePath = WebAssetResolver.sanitizeRelativePath("native/startup-error.html");
			InputStream errorPage;
			if (errorPagePath != null) {
				try {
					errorPage = ((Context) resolver.context).getAssets().open(errorPagePath);
				} catch (IOException e) {
					errorPage = null;
				}
			} else {
				errorPage = null;
			}
			String fallbackHtml;
			if (errorPage != null) {
				InputStreamReader reader = new InputStreamReader(errorPage, Charsets.UTF_8);
				try {
					fallbackHtml = TextStreamsKt.readText(new BufferedReader(reader, 8192));
				} finally {
					CloseableKt.closeFinally(reader, null);
				}
			} else {
				fallbackHtml = "<!doctype html>\n"
					+ "<html lang=\"zh-CN\">\n"
					+ "<head>\n"
					+ "  <meta charset=\"utf-8\">\n"
					+ "  <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n"
					+ "  <title>启动失败</title>\n"
					+ "  <style>\n"
					+ "    body{margin:0;min-height:100vh;display:grid;place-items:center;padding:28px;"
					+ "background:#101413;color:#f7edd1;"
					+ "font-family:-apple-system,BlinkMacSystemFont,\"Segoe UI\",sans-serif;text-align:center}\n"
					+ "    main{max-width:360px}\n"
					+ "    h1{margin:0 0 10px;font-size:22px}\n"
					+ "    p{margin:0;color:rgba(247,237,209,.74);font-size:15px;line-height:1.7}\n"
					+ "    .version{margin-top:18px;color:rgba(247,237,209,.48);font-size:12px;line-height:1.4}\n"
					+ "  </style>\n"
					+ "</head>\n"
					+ "<body><main><h1>启动失败</h1><p>资源加载未完成，请重启应用。若仍无法打开，请重新安装最新版本。</p>"
					+ "<p class=\"version\">当前版本：{{APP_VERSION}}</p></main></body>\n"
					+ "</html>";
			}
			// 版本号做 HTML 转义
			StringBuilder sb = new StringBuilder(6);
			// The version name is HTML-escaped before it replaces {{APP_VERSION}}. For example,
			// 1.0<b> becomes 1.0&lt;b&gt;; other characters are copied unchanged.
			for (int index = 0; index < BuildConfig.VERSION_NAME.length(); index++) {
				char c = BuildConfig.VERSION_NAME.charAt(index);
				String encoded;
				if (c == '&') {
					encoded = "&amp;";
				} else if (c == '<') {
					encoded = "&lt;";
				} else if (c == '>') {
					encoded = "&gt;";
				} else if (c == '"') {
					encoded = "&quot;";
				} else if (c == '\'') {
					encoded = "&#39;";
				} else {
					sb.append(c);
					continue;
				}
				sb.append(encoded);
			}
			String escapedVersion = sb.toString();
			String errorHtml = StringsKt.replace(
				fallbackHtml, "{{APP_VERSION}}", escapedVersion, false
			);
			// The failure page passes no-store to AppConfig.securityHeaders, unlike the no-cache
			// used for the injected index page.
			return new WebResourceResponse(
				"text/html",
				"utf-8",
				200,
				"OK",
				AppConfig.securityHeaders("no-store"),
				new ByteArrayInputStream(
					errorHtml.getBytes(Charsets.UTF_8)
				)
			);
		}
		InputStreamReader reader = new InputStreamReader(raw, Charsets.UTF_8);
		String html;
		try {
			html = TextStreamsKt.readText(new BufferedReader(reader, 8192));
		} finally {
			CloseableKt.closeFinally(reader, null);
		}
		String baseUrl = StringsKt.trimEnd(interceptor.apiBaseUrl, '/');
		String apiVal;
		if (!Intrinsics.areEqual(
			interceptor.localProxyKind, "zalrono"
		)) {
			apiVal = baseUrl + "/api/v1";
		} else {
			apiVal = baseUrl;
		}
		// JSONObject.quote turns each value into a quoted, escaped string literal that is written
		// straight into the script.
		String apiBaseUrlJson = JSONObject.quote(apiVal);
		String wsUrlJson = JSONObject.quote(interceptor.wsUrl);
		String downloadPageUrlJson = JSONObject.quote(interceptor.downloadPageUrl);
		String brandCodeJson = JSONObject.quote("funPoker");
		String packageNameJson = JSONObject.quote("com.funpoker.app");
		String nodeIdJson = JSONObject.quote(interceptor.nodeId);
		String localProxyKindJson = JSONObject.quote(interceptor.localProxyKind);
		String zalroNoAddressJson = JSONObject.quote(interceptor.zalroNoAppAddressCode);
		String imBase = StringsKt.trimEnd(interceptor.apiBaseUrl, '/');
		String imBaseUrlJson = JSONObject.quote(
			Intrinsics.areEqual(interceptor.localProxyKind, "zalrono")
				&& StringsKt.endsWith(imBase, "/api/v1", false)
				? StringsKt.removeSuffix(imBase, "/api/v1") : imBase
		);
		String systemLanguageJson = JSONObject.quote(interceptor.systemLanguage);
		JSONArray languages = new JSONArray();
		// Blank language tags are dropped before the list is written out as a JSON array.
		ArrayList<String> nonBlankLanguages = new ArrayList<>();
		for (Object element : interceptor.systemLanguages) {
			if (!StringsKt.isBlank((String) element)) {
				nonBlankLanguages.add((String) element);
			}
		}
		for (String language : nonBlankLanguages) {
			languages.put(language);
		}
		String systemLanguagesJson = languages.toString();
		Boolean debug = BuildConfig.IS_DEBUG_ENV;
		int screenWidth = interceptor.screenWidth;
		int screenHeight = interceptor.screenHeight;
		float density = interceptor.density;
		String nativeConfigScript = "<script>\n"
			+ "window.__NATIVE_CONFIG__={\n"
			+ "  apiBaseUrl:" + apiBaseUrlJson + ",\n"
			+ "  wsUrl:" + wsUrlJson + ",\n"
			+ "  downloadPageUrl:" + downloadPageUrlJson + ",\n"
			+ "  brandCode:" + brandCodeJson + ",\n"
			+ "  packageName:" + packageNameJson + ",\n"
			+ "  nodeId:" + nodeIdJson + ",\n"
			+ "  localProxyKind:" + localProxyKindJson + ",\n"
			+ "  zalroNoAppAddressCode:" + zalroNoAddressJson + ",\n"
			+ "  imBaseUrl:" + imBaseUrlJson + ",\n"
			+ "  platform:'android',\n"
			+ "  systemLanguage:" + systemLanguageJson + ",\n"
			+ "  systemLanguages:" + systemLanguagesJson + ",\n"
			+ "  debug:" + debug + ",\n"
			+ "  screenWidth:" + screenWidth + ",\n"
			+ "  screenHeight:" + screenHeight + ",\n"
			+ "  density:" + density + "\n"
			+ "};\n"
			+ "</script>";
		// Locale.US keeps the decimal separator a dot, so a top inset of 24 renders as 24.0px and
		// never 24,0px.
		Locale locale = Locale.US;
		String formattedSat = String.format(
			locale, "%.1f", Arrays.copyOf(
				new Object[]{
					interceptor.safeAreaTop
				}, 1
			)
		);
		String formattedSab = String.format(
			locale, "%.1f", Arrays.copyOf(
				new Object[]{
					interceptor.safeAreaBottom
				}, 1
			)
		);
		String safeAreaStyle = "<style>:root{--sat:" + formattedSat + "px;--sab:"
			+ formattedSab + "px}</style>";
		String injectedHtml = StringsKt.replaceFirst(
			html,
			"<head>",
			"<head>\n"
			+ nativeConfigScript
			+ "\n"
			+ "<script>\n"
			+ "(function(){\n"
			+ "  var cfg=window.__NATIVE_CONFIG__;\n"
			+ "  if(!cfg||!window.NativeBridge||!window.NativeBridge.wsOpen)return;\n"
			+ "  function shouldBridge(url){\n"
			+ "    if(!url)return false;\n"
			+ "    if(cfg.localProxyKind==='tunnel')return url.indexOf('127.0.0.1')!==-1;\n"
			+ "    if(cfg.localProxyKind==='zalrono'){\n"
			+ "      if(!cfg.zalroNoAppAddressCode)return false;\n"
			+ "      try{\n"
			+ "        var u=new URL(url);\n"
			+ "        return (u.protocol==='ws:'||u.protocol==='wss:')&&u.hostname.toLowerCase()===String(cfg.zalroNoAppAddressCode).toLowerCase();\n"
			+ "      }catch(_e){return false;}\n"
			+ "    }\n"
			+ "    return false;\n"
			+ "  }\n"
			+ "  if(!shouldBridge(cfg.wsUrl))return;\n"
			+ "  function protocolHeader(proto){\n"
			+ "    if(!proto)return '';\n"
			+ "    if(Array.isArray(proto))return proto.join(', ');\n"
			+ "    return String(proto);\n"
			+ "  }\n"
			+ "  var RealWS=window.WebSocket,inst={},nid=1;\n"
			+ "  window._NativeWS={\n"
			+ "    onOpen:function(id){var w=inst[id];if(!w)return;w.readyState=1;if(w.onopen)w.onopen(new Event('open'))},\n"
			+ "    onMessage:function(id,d){var w=inst[id];if(w&&w.onmessage)w.onmessage(new MessageEvent('message',{data:d}))},\n"
			+ "    onClose:function(id,c,r){var w=inst[id];if(!w)return;w.readyState=3;if(w.onclose)w.onclose(new CloseEvent('close',{code:c||1000,reason:r||'',wasClean:!c||c===1000}));delete inst[id]},\n"
			+ "    onError:function(id){var w=inst[id];if(w&&w.onerror)w.onerror(new Event('error'))}\n"
			+ "  };\n"
			+ "  function BWS(url,proto){\n"
			+ "    if(!shouldBridge(url))return new RealWS(url,proto);\n"
			+ "    this.url=url;this.readyState=0;this.protocol='';this.extensions='';\n"
			+ "    this.bufferedAmount=0;this.binaryType='blob';\n"
			+ "    this.onopen=null;this.onmessage=null;this.onerror=null;this.onclose=null;\n"
			+ "    var id=nid++;this._id=id;inst[id]=this;\n"
			+ "    try{\n"
			+ "      var protocols=protocolHeader(proto);\n"
			+ "      if(window.NativeBridge.wsOpenWithProtocols)NativeBridge.wsOpenWithProtocols(id,url,protocols);\n"
			+ "      else NativeBridge.wsOpen(id,url);\n"
			+ "    }catch(e){setTimeout(function(){window._NativeWS.onError(id);window._NativeWS.onClose(id,1006,'')},0)}\n"
			+ "  }\n"
			+ "  BWS.CONNECTING=0;BWS.OPEN=1;BWS.CLOSING=2;BWS.CLOSED=3;\n"
			+ "  BWS.prototype.send=function(d){if(this.readyState!==1)throw new DOMException('InvalidStateError');NativeBridge.wsSend(this._id,typeof d==='string'?d:String(d))};\n"
			+ "  BWS.prototype.close=function(c,r){if(this.readyState>=2)return;this.readyState=2;NativeBridge.wsClose(this._id,c||1000,r||'')};\n"
			+ "  BWS.prototype.addEventListener=function(t,fn){this['on'+t]=fn};\n"
			+ "  BWS.prototype.removeEventListener=function(t,fn){if(this['on'+t]===fn)this['on'+t]=null};\n"
			+ "  BWS.prototype.dispatchEvent=function(){return true};\n"
			+ "  window.WebSocket=BWS;\n"
			+ "})();\n"
			+ "</script>\n"
			+ safeAreaStyle + "\n", false
		);
		return new WebResourceResponse(
			"text/html",
			"utf-8",
			200,
			"OK",
			AppConfig.securityHeaders("no-cache"),
			new ByteArrayInputStream(injectedHtml.getBytes(Charsets.UTF_8))
		);
	}

	// ── URL 拦截 ──────────────────────────────────────────────────────────

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		Uri url = request.getUrl();
		// App URIs return false, so the WebView loads them itself. Every other URL returns true
		// and never loads in the WebView.
		if (AppRouting.isAppUri(url)) {
			return false;
		}
		String urlStr = url.toString();
		Object parsed;
		try {
			parsed = new URI(StringsKt.trim(urlStr).toString());
		} catch (Throwable e) {
			parsed = ResultKt.createFailure(e);
		}
		URI uri = (URI) (parsed instanceof kotlin.Result.Failure ? null : parsed);
		String scheme = uri != null ? uri.getScheme() : null;
		if (scheme == null) {
			return true;
		}
		Locale locale = Locale.US;
		String lowerScheme = scheme.toLowerCase(locale);
		boolean isExternal = Intrinsics.areEqual(lowerScheme, "http")
			|| Intrinsics.areEqual(lowerScheme, "https");
		if (!isExternal) {
			return true;
		}
		String host = uri.getHost();
		boolean isHostValid = (host != null && !StringsKt.isBlank(host));
		if (!isHostValid) {
			return true;
		}
		// The BROWSABLE category limits the intent to activities that accept links from a browser.
		// If none exists or the launch is refused, a short toast is shown instead.
		Intent intent = new Intent(Intent.ACTION_VIEW, url);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w("ChatImageBridge", "No activity can open external URL", e);
			Toast.makeText(activity, R.string.external_link_unavailable, 0).show();
		} catch (SecurityException e) {
			Log.w("ChatImageBridge", "External URL was rejected", e);
			Toast.makeText(activity, R.string.external_link_unavailable, 0).show();
		}
		return true;
	}
}
