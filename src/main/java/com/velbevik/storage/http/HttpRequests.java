/*
 * Static HTTP helpers over HttpURLConnection that each return an HttpResponse: a text GET with an
 * optional dictionary header, a JSON request with any method and headers, a form-encoded PUT, and
 * a multipart POST. getTextWithDict throws its failures. The other three log them and return the
 * response with whatever status was reached, -1 if none. executeRequest, and postMultipart when
 * asked, return a live input stream with the connection still open, so the caller must read and
 * close it. putJson and postMultipart leave timeouts and headers to a ConnectionConfigurer.
 */
package com.velbevik.storage.http;

import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.DebugLog;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONObject;

public final class HttpRequests {
	/**
	 * The whole body is read into a String before returning, so the stream and connection can be
	 * closed in the finally block. getInputStream throws for error statuses such as 404, so those
	 * reach the caller as exceptions rather than as a status code.
	 */
	public static HttpResponse<String> getTextWithDict(String urlStr, String dict) throws Exception {
        HttpURLConnection conn = null;
        InputStream responseStream = null;
        new DebugLog("Star getting url " + urlStr);
        try {
            conn = (HttpURLConnection)new URL(urlStr).openConnection();
            if (!AppUtils.isBlankString(dict)) {
                conn.addRequestProperty("X-mTrip-Dict", dict);
            }
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("GET");
            conn.connect();
            responseStream = conn.getInputStream();
            HttpResponse<String> response = new HttpResponse<>();
            response.statusCode = conn.getResponseCode();
            // Only 200 and 206 get a body; other success codes such as 204 return with body null.
            if (response.statusCode == HttpURLConnection.HTTP_OK
                    || response.statusCode == HttpURLConnection.HTTP_PARTIAL) {
                // Decoded as ISO_8859_1 whatever charset the server declares.
                response.body = AppUtils2.readStream(responseStream, "ISO_8859_1", false);
            }
            return response;
        }
        finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (responseStream != null) {
                try {
                	responseStream.close();
                }
                catch (Exception e) {
                	AppUtils.logException(e, false);
                }
            }
        }
    }
	
	/**
	 * Headers must be non-null: a null object fails inside the try, is logged, and the caller gets
	 * status -1.
	 */
	public static HttpResponse executeRequest(String url, JSONObject jsonParams, JSONObject headers, String method) throws IOException {
        new DebugLog("MtripConnexionHandler.executeRequest.Star getting url " + url);
        HttpResponse httpResponse = new HttpResponse();
        try {
            HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
            // Only methods other than GET and DELETE enable output, since only those may send the
            // JSON body.
            if (!("GET".equalsIgnoreCase(method) || "DELETE".equalsIgnoreCase(method))) {
                conn.setDoOutput(true);
                conn.setDoInput(true);
            }
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod(method);
            setRequestHeaders(conn, headers);
            // GET connects explicitly; for other methods without a body, getResponseCode below
            // opens the connection.
            if ("GET".equalsIgnoreCase(method)) {
                conn.connect();
            } else if (jsonParams != null) {
                OutputStream stream = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream, "UTF-8"));
                writer.write(jsonParams.toString());
                writer.flush();
                writer.close();
                stream.close();
            }
            httpResponse.statusCode = conn.getResponseCode();
            // On success the open input stream is handed back without disconnecting; otherwise the
            // error stream is stored, which may be null.
            if (httpResponse.isSuccess()) {
                httpResponse.inputStream = conn.getInputStream();
            } else {
                httpResponse.errorStream = conn.getErrorStream();
            }
        }
        catch (Exception e) {
            AppUtils.logException(e, false);
        }
        return httpResponse;
    }
	
	/**
	 * Despite the name, values are sent as a form-encoded body, not JSON. The configurer runs
	 * after the method is set and before the output stream opens, the last point where headers can
	 * still change. Only the status code is returned, and the connection is disconnected in the
	 * finally block.
	 */
	public static HttpResponse putJson(String url, JSONObject values, ConnectionConfigurer configurer) throws IOException {
        HttpResponse httpResponse = new HttpResponse();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection)new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("PUT");
            configurer.configure(conn);
            OutputStream outStream = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outStream, "UTF-8"));
            writer.write(toFormEncoded(values));
            writer.flush();
            writer.close();
            outStream.close();
            httpResponse.statusCode = conn.getResponseCode();
        } catch (Exception exception) {
            AppUtils.logException(exception, false);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return httpResponse;
    }
	
	/**
	 * Keys are joined as they are and values are form-encoded in UTF-8: {"a":"1","b":"x y"} gives
	 * a=1&b=x+y. Pair order follows keys(), and an empty object gives "".
	 */
	private static String toFormEncoded(JSONObject json) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }
            String key = it.next();
            sb.append(key);
            sb.append("=");
            sb.append(URLEncoder.encode(json.optString(key), "UTF-8"));
        }
        return sb.toString();
    }
	
	/**
	 * addRequestProperty appends, so a key already set keeps both values; non-string JSON values
	 * are sent in their string form.
	 */
	private static void setRequestHeaders(HttpURLConnection conn, JSONObject values) throws UnsupportedEncodingException {
        Iterator<String> it = values.keys();
        while (it.hasNext()) {
            String key = it.next();
            conn.addRequestProperty(key, values.optString(key));
        }
    }
	
	/**
	 * With a null writer no body is written, and the POST goes out empty when getResponseCode
	 * connects.
	 */
	public static HttpResponse postMultipart(String url, boolean needInputStream, MultipartBodyWriter multipartBodyWriter, ConnectionConfigurer connectionConfigurer) throws IOException {
        new DebugLog("MtripConnexionHandler.postData.Star getting url " + url);
        HttpResponse httpResponse = new HttpResponse();
        try {
            HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            connectionConfigurer.configure(conn);
            if (multipartBodyWriter != null) {
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                builder.setCharset(Charset.forName("UTF-8"));
                multipartBodyWriter.write(builder);
                HttpEntity entity = builder.build();
                // The entity's content type carries the multipart boundary and must be set before
                // getOutputStream connects.
                conn.setRequestProperty(entity.getContentType().getName(), entity.getContentType().getValue());
                OutputStream stream = conn.getOutputStream();
                entity.writeTo(stream);
                stream.close();
            }
            httpResponse.statusCode = conn.getResponseCode();
            // The connection stays open only when the stream is requested and the status is 2xx;
            // otherwise it is disconnected here.
            if (needInputStream && httpResponse.isSuccess()) {
                httpResponse.inputStream = conn.getInputStream();
            } else {
                conn.disconnect();
            }
        }
        catch (Exception exception) {
            AppUtils.logException(exception, false);
        }
        return httpResponse;
    }
}
