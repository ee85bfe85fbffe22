/*
 * Performs blocking HTTP calls for the app: a GET returning text, a url-encoded form POST, a
 * multipart file upload over HttpURLConnection, and a bitmap download. Every URL first goes
 * through DomainConfig's replaceDomain. The GET, POST and bitmap calls share one lazily built
 * HttpClient with a thread-safe connection pool, and each request gets its own context backed by
 * one shared parent. The async variants start a StringRequestThread or BitmapRequestThread, which
 * call the blocking methods and deliver results through callbackHandler. Failures are logged and
 * turned into a null return rather than thrown.
 */
package com.valrotec.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import com.valrotec.callback.BitmapCallback;
import com.valrotec.callback.StringCallback;

public class HttpUtils {
	
	private static final String TAG = "Http";

	/**
	 * Built once by getClient and reused by every request; only getClient, under the class lock,
	 * assigns it.
	 */
	private static HttpClient httpClient = null;

	/**
	 * Created once by getHttpContext and only ever used as the parent of per-request contexts.
	 */
	private static HttpContext httpContext = null;

	public static void reset() {
	}

	/**
	 * Handler() binds to the Looper of the thread that first loads HttpUtils and throws if that
	 * thread has none; every async callback runs on that thread.
	 */
	static Handler callbackHandler = new CallbackHandler();

	/**
	 * Returns at once; the callback later runs on callbackHandler's thread with the bitmap, or
	 * null on failure.
	 */
	public static void downloadBitmapAsync(String url, BitmapCallback callback) {
		new BitmapRequestThread(url, callback).start();
	}

	/**
	 * Returns at once; the callback later receives the body text, or null when httpRequest fails.
	 */
	public static void httpRequestAsync(String url, StringCallback callback) {
		new StringRequestThread(url, callback).start();
	}

	/**
	 * Returns the body for status 200 or 302 and null for any other status or any caught failure;
	 * the body is always decoded as UTF-8, whatever charset the response declares.
	 */
	public static String httpRequest(String uri) {

		String newUrl = DomainConfig.getInstance(null).replaceDomain(uri);
		Logger.info(TAG, "httpRequest(): " + newUrl);

		try {
			HttpGet get = new HttpGet(newUrl);
			// Gzip is asked for explicitly, so when the server honours it the body has to be
			// un-gzipped by hand below.
			get.setHeader("Accept-Encoding", "gzip");
			get.setHeader("Accept-Language", "zh-CN");
			get.setHeader(
					"Accept",
					"application/xml,application/vnd.wap.xhtml+xml;"
							+ "q=0.9,text/plain;q=0.8,image/png,*/*");
			get.setHeader("User-Agent", "readerapp1.0");

			HttpResponse response = getClient().execute(get, getHttpContext());
			int statusCode = response.getStatusLine().getStatusCode();
			Logger.info(TAG, "httpRequest(): status code: " + statusCode);
			HttpEntity entity = response.getEntity();
			if (statusCode == HttpStatus.SC_OK
					|| statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {
				String isGzipEncoding = (null == response
						.getFirstHeader("Content-Encoding") ? null : response
						.getFirstHeader("Content-Encoding").getValue());
				// contains rather than equals, so a value such as "x-gzip" is also decoded.
				if (isGzipEncoding != null && isGzipEncoding.contains("gzip")) {// 判断是否压缩信息
					InputStream is = entity.getContent();
					GZIPInputStream gzip = new GZIPInputStream(
							new BufferedInputStream(is));
					InputStreamReader reader = new InputStreamReader(gzip,
							"utf-8");
					char[] data = new char[8192];
					int len = 0;
					StringBuffer buffer = new StringBuffer();
					// read returns -1 at end of stream, which ends the loop; each chunk holds at
					// most 8192 chars.
					while ((len = reader.read(data)) > 0) {
						buffer.append(data, 0, len);
					}
					// Closing the reader already closes the gzip and entity streams chained
					// beneath it.
					reader.close();
					gzip.close();
					is.close();
					Logger.info(TAG,
							"httpRequest(): " + buffer.toString());
					return buffer.toString();
				} else {// 直接取字符串（utf-8）
					String result = EntityUtils.toString(entity, "UTF-8");
					Logger.info(TAG, "httpRequest(): " + result);
					// EntityUtils has read the stream to its end; this releases the entity so the
					// pooled connection can be reused.
					entity.consumeContent();
					return result;
				}
			} else {
				// Discards the unread body so the pooled connection is released before null is
				// returned.
				entity.consumeContent();
			}

		} catch (UnknownHostException e) {
			e.printStackTrace();
			Logger.info(TAG, "UnknownHostException");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Logger.info(TAG, "IllegalArgumentException");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Logger.info(TAG, "UnsupportedEncodingException");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Logger.info(TAG, "ClientProtocolException");
		} catch (IOException e) {
			// Catches the remaining I/O failures, socket timeouts among them; getMessage can be
			// null, hence the placeholder.
			e.printStackTrace();
			String msg = e.getMessage();
			if (msg == null) {
				msg = "null";
			}
			Logger.info(TAG, "IOException: " + msg);
		}
		return null;
	}

	/**
	 * Same flow and return rules as httpRequest, but sends params as a UTF-8 url-encoded form
	 * body, and every exception ends in a printed stack trace and null.
	 */
	public static String httpPost(String uri, List<NameValuePair> params) {
		Logger.info(TAG, "httpPost(): " + uri + "\n params: " + params);

		try {
			String newUrl = DomainConfig.getInstance(null)
					.replaceDomain(uri);
			Logger.info(TAG, "httpRequest(): " + newUrl);

			HttpPost post = new HttpPost(newUrl);
			post.setHeader("Accept-Encoding", "gzip");
			post.setHeader("Accept-Language", "zh-CN, en-US");
			post.setHeader(
					"Accept",
					"application/xml,application/vnd.wap.xhtml+xml,"
							+ "application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,"
							+ "image/png,*/*;q=0.5,"
							+ "uc/145,plugin/1,alipay/un");

			post.setHeader("User-Agent", "readerapp1.0");
			HttpEntity httpEntity = new UrlEncodedFormEntity(params, "UTF-8");
			post.setEntity(httpEntity);

			HttpResponse response = getClient().execute(post, getHttpContext());
			final int statusCode = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			if (statusCode == HttpStatus.SC_OK
					|| statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {
				String gzipEncoding = (null == response
						.getFirstHeader("Content-Encoding") ? null : response
						.getFirstHeader("Content-Encoding").getValue());
				if (gzipEncoding != null && gzipEncoding.contains("gzip")) {// 判断是否压缩信息
					InputStream is = entity.getContent();
					GZIPInputStream gzip = new GZIPInputStream(
							new BufferedInputStream(is));
					InputStreamReader reader = new InputStreamReader(gzip,
							"utf-8");
					char[] data = new char[8192];
					int len;
					StringBuffer buffer = new StringBuffer();
					while ((len = reader.read(data)) > 0) {
						buffer.append(data, 0, len);
					}
					reader.close();
					gzip.close();
					is.close();
					Logger.info(TAG,
							"httpPost(): " + buffer.toString());
					return buffer.toString();

				} else {// 直接取字符串（utf-8）
					String result = EntityUtils.toString(entity, "UTF-8");
					Logger.info(TAG, "httpPost(): " + result);
					entity.consumeContent();
					return result;
				}
			} else {
				entity.consumeContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Sends a hand-built multipart/form-data POST: one text part per entry of params, then the
	 * file's bytes under the field imageData when filePath is non-empty, then the closing
	 * boundary. params must not be null, since its size is read unconditionally. Returns the
	 * response text, or null on any exception, including an error status that makes getInputStream
	 * throw.
	 */
	public static String uploadFile(String urlString,
			String filePath, List<NameValuePair> params) {
		final String PREFIX = "--", LINE_END = "\r\n";
		// The boundary must not occur inside any part's content, or the receiver will split the
		// body in the wrong place.
		final String BOUNDARY = "PIASDFOLSKDF";
		final String CHARSET = "UTF-8";
		final String FILE_FIELD = "imageData";
		urlString = DomainConfig.getInstance(null).replaceDomain(urlString);

		Logger.info(TAG, "postUrl: " + urlString
				+ "\nparam: " + params);

		BufferedReader reader = null;
		try {
			URL url = new URL(urlString);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);// 允许输入流
			conn.setDoOutput(true);// 允许输出流
			conn.setUseCaches(false);// 不允许使用缓存
			conn.setReadTimeout(60000);
			conn.setConnectTimeout(60000);
			conn.setRequestMethod("POST");// 请求方式
			conn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
			conn.setRequestProperty("Charset", CHARSET);
			conn.setRequestProperty("contentType", CHARSET);
			conn.setRequestProperty("Accept-Charset", CHARSET);
			conn.setRequestProperty("Content-Type", "multipart/form-data"
					+ ";" + "boundary" + "=" + BOUNDARY);

			// writeBytes keeps only the low byte of each char, so it is used only for ASCII
			// framing; values and file data go through write as real bytes.
			DataOutputStream os = new DataOutputStream(conn.getOutputStream());
			for (int i = 0; i < params.size(); i++) {
				StringBuilder sb = new StringBuilder();
				// Each part is "--" plus the boundary and CRLF, its header, a blank line, the
				// content, then a trailing CRLF.
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE_END);
				sb.append("Content-Disposition: form-data; name=\""
						+ params.get(i).getName() + "\"");
				sb.append(LINE_END);
				sb.append(LINE_END);
				os.writeBytes(sb.toString());
				os.write(params.get(i).getValue().getBytes("UTF-8"));
				os.writeBytes(LINE_END);
			}

			if (!TextUtils.isEmpty(filePath)) {
				StringBuilder sb = new StringBuilder();
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE_END);
				// The filename is the text after the last slash: "/x/y/a.jpg" gives "a.jpg"; with
				// no slash lastIndexOf returns -1, so start 0 keeps the whole path.
				sb.append("Content-Disposition: form-data; name=\""
						+ FILE_FIELD + "\";filename=\""
						+ filePath.substring(filePath.lastIndexOf("/") + 1)
						+ "\"" + LINE_END);
				sb.append(LINE_END);
				os.writeBytes(sb.toString());
				// A missing file throws FileNotFoundException here, which aborts the upload and
				// returns null.
				InputStream fis = new FileInputStream(filePath);
				byte[] buffer = new byte[20 * 1024];
				int count = 0;
				while ((count = fis.read(buffer)) != -1) {
					os.write(buffer, 0, count);
				}
				os.writeBytes(LINE_END);
				fis.close();
			}

			// The closing delimiter carries the extra trailing "--" that ends the multipart body.
			os.writeBytes(PREFIX + BOUNDARY + PREFIX + LINE_END);
			os.flush();

			// This is where the call waits for the server's reply; an error status throws here and
			// ends in the catch.
			InputStream is = conn.getInputStream();

			reader = new BufferedReader(new InputStreamReader(is, CHARSET));
			String str = null;
			String result = "";
			// readLine strips line breaks, so a multi-line reply comes back joined into one line.
			while ((str = reader.readLine()) != null) {
				result += str;
			}
			os.close();
			is.close();
			conn.disconnect();

			if (null != result) {
				Logger.info(TAG, "uploadFile: " + result);
			}

			return result;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Fetches and decodes an image without checking the status code, so an error page is fed to
	 * decodeStream too, which returns null when the bytes are not an image; exceptions also give
	 * null.
	 */
	public static Bitmap downloadBitmap(String url) {
		url = DomainConfig.getInstance(null).replaceDomain(url);
		Logger.info(TAG, "httpRequestImage(): " + url);

		try {
			HttpGet get = new HttpGet(url);
			get.setHeader("Accept-Language", "zh-CN");
			get.setHeader(
					"Accept",
					"application/xml,application/vnd.wap.xhtml+xml;"
							+ "q=0.9,text/plain;q=0.8,image/png,*/*");
			get.setHeader("User-Agent", "readerapp1.0");

			HttpResponse response = getClient().execute(get, getHttpContext());
			Logger.info(TAG, "statusCode: "
					+ response.getStatusLine().getStatusCode());
			HttpEntity entity = response.getEntity();

			// BufferedHttpEntity reads the whole body into memory first, so the stream is fully
			// consumed before decoding starts.
			InputStream inputStream = new BufferedHttpEntity(entity)
					.getContent();
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();

			return bitmap;

		} catch (Exception e) {
			Logger.info(TAG, e.getMessage());
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * synchronized so concurrent first calls build only one client; later calls just return it.
	 */
	public static synchronized HttpClient getClient() {
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			// Waits at most 10 s for a free pooled connection and allows at most 10 connections
			// per route.
			ConnManagerParams.setTimeout(params, 10000);
			ConnPerRouteBean bean = new ConnPerRouteBean(10);
			ConnManagerParams.setMaxConnectionsPerRoute(params, bean);

			// Allows 60 s to connect and 60 s of silence between received bytes.
			HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
			HttpConnectionParams.setSoTimeout(params, 60 * 1000);

			params.setParameter(ClientPNames.COOKIE_POLICY,
					CookiePolicy.BROWSER_COMPATIBILITY);
			// Circular redirects are allowed, so a chain that revisits a URL is followed rather
			// than rejected.
			params.setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));

			ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(
					params, schReg);
			conMgr.closeIdleConnections(30, TimeUnit.SECONDS);

			// The redirect handler is set on this same client, so every request follows
			// RedirectHandlerImpl's rules.
			httpClient = new DefaultHttpClient(conMgr, params);
			((DefaultHttpClient) httpClient)
					.setRedirectHandler(new RedirectHandlerImpl());
		}

		return httpClient;
	}

	/**
	 * Each call returns a fresh child context; lookups that miss in the child fall back to the
	 * shared parent.
	 */
	private static synchronized HttpContext getHttpContext() {
		if (httpContext == null) {
			httpContext = new BasicHttpContext();
		}

		// 每个请求一个自己的上下文（共享的只作父级），并发请求互不改写对方的状态
		return new BasicHttpContext(httpContext);
	}

	/**
	 * Removes every "<!--" to "-->" span, searching again from the front after each cut; an
	 * unclosed opener stops the loop and leaves the rest as is. Example: "a<!--x-->b<!--y" loses
	 * "<!--x-->" to give "ab<!--y", then no "-->" follows, so that is returned. Null and empty
	 * input come back unchanged.
	 */
	public static String stripComments(String html) {
		if (!TextUtils.isEmpty(html)) {
			String startSymbol = "<!--";
			String endSymbol = "-->";
			int index = 0;
			while (-1 != (index = html.indexOf(startSymbol))) {
				int start = index + startSymbol.length();
				// The closer is searched for after the opener, so "<!-->" is not taken as a
				// complete comment.
				int end = html.indexOf(endSymbol, start);
				if (-1 != end) {
					String temp = html.substring(0, index)
							+ html.substring(end + endSymbol.length());
					html = temp;
				} else {
					return html;
				}
			}
		}
		return html;
	}

}
