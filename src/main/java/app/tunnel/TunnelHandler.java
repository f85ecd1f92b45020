package app.tunnel;

import android.util.Base64;
import android.util.Log;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Handles HTTP tunnel sockets by forwarding requests over the mux. */
public final class TunnelHandler {
    public final TunnelMux multiplexer;

    public TunnelHandler(TunnelMux mux) {
        this.multiplexer = mux;
    }

    /** Parse one HTTP request, forward over mux, write response; the socket is always closed afterwards. */
    public final void handle(BufferedSocket bufferedSocket) {
        Socket socket = bufferedSocket.socket;
        try {
            try {
                BufferedInputStream input = new BufferedInputStream(bufferedSocket.input);
                OutputStream output = socket.getOutputStream();
                String requestLine = readLine(input);
                if (StringsKt.isBlank(requestLine)) {
                    return;
                }
                List<String> parts = StringsKt.split(requestLine, new String[]{ " " }, false, 3);
                if (parts.size() < 3) {
                    return;
                }
                String method = parts.get(0);
                String path = parts.get(1);
                LinkedHashMap<String, String> headers = new LinkedHashMap<>();
                int contentLength = 0;
                boolean chunked = false;
                boolean close = false;
                while (true) {
                    String line = readLine(input);
                    if (line.length() == 0) break;
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        String key = StringsKt.trim(line.substring(0, colon)).toString();
                        String value = StringsKt.trim(line.substring(colon + 1)).toString();
                        headers.put(key, value);
                        if (StringsKt.equals(key, "Content-Length", true)) {
                            Integer length = StringsKt.toIntOrNull(value);
                            contentLength = length != null ? length : 0;
                        } else if (StringsKt.equals(key, "Transfer-Encoding", true)) {
                            chunked = StringsKt.contains(value, "chunked", true);
                        } else if (StringsKt.equals(key, "Connection", true)) {
                            close = StringsKt.equals(value, "close", true);
                        }
                    }
                }
                byte[] body;
                if (chunked) {
                    body = readChunkedBody(input);
                } else if (contentLength > 0) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    copyBytes(input, bytes, contentLength);
                    body = bytes.toByteArray();
                } else {
                    // A request without Content-Length or chunked encoding has no body (RFC 9112
                    // 6.3), so Connection: close does not mean reading until the client hangs up.
                    body = new byte[0];
                }
                JSONObject requestJson = new JSONObject();
                requestJson.put("method", method);
                requestJson.put("path", path);
                JSONObject headersJson = new JSONObject();
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (!StringsKt.equals(key, "Connection", true)
                            && !StringsKt.equals(key, "Proxy-Connection", true)) {
                        headersJson.put(key, value);
                    }
                }
                requestJson.put("headers", headersJson);
                if (((body.length == 0 ? 1 : 0) ^ 1) != 0) {
                    requestJson.put("body", Base64.encodeToString(body, 2));
                }
                int streamId = this.multiplexer.nextStreamId.getAndAdd(2);
                JsonSendJob sendJob = new JsonSendJob(this, streamId, requestJson, null);
                byte[] responseBytes = (byte[]) b7.a_2.n1(sendJob);
                JSONObject responseJson = new JSONObject(new String(responseBytes, Charsets.UTF_8));
                int statusCode = responseJson.optInt("status", 502);
                JSONObject responseHeaders = responseJson.optJSONObject("headers");
                String bodyEncoded = responseJson.optString("body", "");
                byte[] respBody;
                if (bodyEncoded.length() > 0) {
                    respBody = Base64.decode(bodyEncoded, 2);
                } else {
                    respBody = new byte[0];
                }
                writeResponse(output, statusCode, responseHeaders, respBody);
            } catch (Exception exception) {
                Log.e("HttpTunnelHandler", "Handler error", exception);
                try {
                    OutputStream output = socket.getOutputStream();
                    writeBadGatewayResponse(output);
                } catch (Exception ignored) { }
            }
        } finally {
            try {
                bufferedSocket.close();
            } catch (Exception ignored) { }
        }
    }

    /** Map common HTTP status codes to reason phrases. */
    public static String statusText(int code) {
        switch (code) {
            case 200: return "OK";
            case 201: return "Created";
            case 204: return "No Content";
            case 301: return "Moved Permanently";
            case 302: return "Found";
            case 304: return "Not Modified";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 409: return "Conflict";
            case 422: return "Unprocessable Entity";
            case 429: return "Too Many Requests";
            case 500: return "Internal Server Error";
            case 502: return "Bad Gateway";
            case 503: return "Service Unavailable";
            default: return "Unknown";
        }
    }

    /** Read CRLF or LF line from stream. */
    public static String readLine(BufferedInputStream input) throws IOException {
        StringBuilder line = new StringBuilder();
        while (true) {
            int b = input.read();
            if (b < 0 || b == 10) break;
            if (b == 13) {
                b = input.read();
                if (b == 10) break;
                line.append('\r');
                if (b < 0) break;
            }
            line.append((char) b);
        }
        String result = line.toString();
        return result;
    }

    /** Drain stream until EOF. */
    public static byte[] readAll(BufferedInputStream input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (true) {
            int read = input.read(buffer);
            if (read < 0) break;
            out.write(buffer, 0, read);
        }
        byte[] result = out.toByteArray();
        return result;
    }

    /** Decode chunked transfer-encoding body. */
    public static byte[] readChunkedBody(BufferedInputStream input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (true) {
            String trimmed = StringsKt.trim(readLine(input)).toString();
            if (trimmed.length() == 0) {
                // readLine gives "" at the end of the stream too; a body cut off there fails the request.
                input.mark(1);
                if (input.read() < 0) throw new EOFException("Chunked body ended early");
                input.reset();
                continue;
            }
            String sizeHex = StringsKt.trim(StringsKt.substringBefore(trimmed, ';', trimmed)).toString();
            Integer chunkSize = StringsKt.toIntOrNull(sizeHex, 16);
            if (chunkSize == null) break;
            int size = chunkSize;
            if (size < 0) break;
            if (size == 0) {
                while (readLine(input).length() > 0) { }
                break;
            }
            copyBytes(input, out, size);
            readLine(input);
        }
        byte[] result = out.toByteArray();
        return result;
    }

    /** Copy up to length bytes from the stream into out as they arrive; returns the number copied. */
    private static int copyBytes(BufferedInputStream input, ByteArrayOutputStream out, int length) throws IOException {
        byte[] buffer = new byte[Math.min(Math.max(length, 0), 8192)];
        int copied = 0;
        while (copied < length) {
            int read = input.read(buffer, 0, Math.min(buffer.length, length - copied));
            if (read < 0) break;
            out.write(buffer, 0, read);
            copied += read;
        }
        return copied;
    }

    /** Write a synthetic 502 response for tunnel failures. */
    public static void writeBadGatewayResponse(OutputStream output) throws IOException {
        String body = "{\"code\":502,\"message\":\"Tunnel Error\"}";
        byte[] bodyBytes = body.getBytes(Charsets.UTF_8);
        StringBuilder headers = new StringBuilder();
        headers.append("HTTP/1.1 502 " + statusText(502) + "\r\n");
        headers.append("Content-Type: application/json\r\n");
        headers.append("Content-Length: " + bodyBytes.length + "\r\n");
        headers.append("Connection: close\r\n");
        headers.append("\r\n");
        String headerBlock = headers.toString();
        byte[] headerBytes = headerBlock.getBytes(Charsets.ISO_8859_1);
        output.write(headerBytes);
        output.write(bodyBytes);
        output.flush();
    }

    /** Serialize status, headers, and body to HTTP response bytes. */
    public static void writeResponse(OutputStream output, int statusCode, JSONObject jsonObject, byte[] body) throws IOException, JSONException {
        String status = statusText(statusCode);
        StringBuilder headers = new StringBuilder();
        headers.append("HTTP/1.1 " + statusCode + " " + status + "\r\n");
        boolean hasContentLength = false;
        if (jsonObject != null) {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonObject.getString(key);
                if (key.indexOf('\r') >= 0 || key.indexOf('\n') >= 0
                        || value.indexOf('\r') >= 0 || value.indexOf('\n') >= 0) {
                    continue;
                }
                headers.append(key + ": " + value + "\r\n");
                if (StringsKt.equals(key, "Content-Length", true)) {
                    hasContentLength = true;
                }
            }
        }
        if (!hasContentLength) {
            headers.append("Content-Length: " + body.length + "\r\n");
        }
        headers.append("Connection: close\r\n");
        headers.append("\r\n");
        String headerBlock = headers.toString();
        byte[] headerBytes = headerBlock.getBytes(Charsets.ISO_8859_1);
        output.write(headerBytes);
        if (((body.length == 0 ? 1 : 0) ^ 1) != 0) {
            output.write(body);
        }
        output.flush();
    }
}
