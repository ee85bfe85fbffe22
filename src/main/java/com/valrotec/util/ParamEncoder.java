/*
 * Builds signed request urls and form parameter lists and normalizes what the server returns.
 * signUrl splits a url into raw pairs and passes them to encodeParams, which adds time and key.
 * signUrl then URL-encodes the values and swaps the host. Everything sent goes through
 * encodeParams, so any new request must route its parameters there. resolveUrl and decodeContent
 * only clean up server output.
 */
package com.valrotec.util;

import android.content.Context;
import android.text.TextUtils;

import com.valrotec.data.ApiUrls;
import com.valrotec.data.dao.ContextHolder;
import com.valrotec.data.dao.UserDAO;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 请求参数编码
 * The request form the server expects: every value URL-encoded, a "time" parameter (epoch
 * seconds) and a "key" parameter, the MD5 of the sorted name=value pairs. Callers turn "key" into
 * "sign" where the server wants it so; the server accepts either. Nothing else is hidden.
 */
public class ParamEncoder {

	private static final String CHARSET = "UTF-8";

	/**
	 * A TreeMap keeps the parsed names sorted. A repeated name keeps its last value.
	 */
	private Map<String, String> params = new TreeMap<String, String>();

	/**
	 * Parses the query string of url; the values are URL-decoded.
	 */
	public ParamEncoder(String url) {
		if (url == null) {
			return;
		}
		int start = url.indexOf('?');
		// Without '?', the whole string is read as a query.
		String query = start < 0 ? url : url.substring(start + 1);
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			// A pair with no '=', or with an empty name (eq == 0), is dropped.
			if (eq > 0) {
				params.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
			}
		}
	}

	public String getParam(String name) {
		return params.get(name);
	}

	/**
	 * A formatted API url (raw values) becomes the request url: values encoded, time and key
	 * appended, the host replaced by the "Domain" preference.
	 */
	public static String signUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		int start = url.indexOf('?');
		String path = start < 0 ? url : url.substring(0, start);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// Unlike the constructor, a bare name with no '=' is kept here with an empty value. A url
		// without '?' still gets time and key.
		if (start >= 0) {
			for (String pair : url.substring(start + 1).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					pairs.add(new BasicNameValuePair(pair.substring(0, eq), pair.substring(eq + 1)));
				} else if (pair.length() > 0) {
					pairs.add(new BasicNameValuePair(pair, ""));
				}
			}
		}
		StringBuilder sb = new StringBuilder(path);
		char sep = '?';
		// The key is computed over the raw values, and they are encoded only here. For example,
		// "h/a?b=x y&a=1" signs "a=1&b=x y&time=T" but sends "h/a?b=x+y&a=1&time=T&key=…". Pairs
		// keep their original order, followed by time and key.
		for (NameValuePair pair : encodeParams(pairs)) {
			sb.append(sep).append(pair.getName()).append('=').append(encode(pair.getValue()));
			sep = '&';
		}
		return DomainConfig.getInstance(null).replaceDomain(sb.toString());
	}

	/**
	 * The form parameters of a POST or upload, with time and key added. The values stay raw:
	 * the form entity encodes them.
	 */
	public static List<NameValuePair> encodeParams(List<NameValuePair> list) {
		List<NameValuePair> result = new ArrayList<NameValuePair>();
		TreeMap<String, String> sorted = new TreeMap<String, String>();
		for (NameValuePair pair : list) {
			// Any time, key or sign the caller passed is dropped so that a fresh one is computed.
			// This makes re-signing an already signed url possible.
			if ("time".equals(pair.getName()) || "key".equals(pair.getName()) || "sign".equals(pair.getName())) {
				continue;
			}
			// A null value is sent and signed as an empty string.
			String value = pair.getValue() == null ? "" : pair.getValue();
			result.add(new BasicNameValuePair(pair.getName(), value));
			// If a name repeats, both copies are sent but only the last value is signed, because
			// the map keeps one entry per name.
			sorted.put(pair.getName(), value);
		}
		// Seconds, not milliseconds.
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		result.add(new BasicNameValuePair("time", time));
		sorted.put("time", time);
		StringBuilder sb = new StringBuilder();
		// The TreeMap iterates in ascending name order. The signed string is therefore the same
		// whatever order the caller added the pairs in.
		for (Map.Entry<String, String> e : sorted.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		result.add(new BasicNameValuePair("key", PasswordEncoder.md5(sb.toString())));
		return result;
	}

	/**
	 * 书籍id转为书籍信息地址
	 */
	public static String encodeBookId(String bid) {
		// The book id is formatted in raw and encoded by signUrl.
		return signUrl(String.format(ApiUrls.BOOK_INFO_API_URL, bid));
	}

	/**
	 * 章节内容地址; btype 1 asks for the whole book, subscribe 1 orders a VIP chapter.
	 */
	public static String buildChapterUrl(String bid, String cid, boolean wholeBook, boolean autoSubscribe) {
		Context context = ContextHolder.getInstance(null).getContext();
		String channel = context == null ? null : DeviceUtil.getChannel(context);
		String token = UserDAO.getUserToken();
		// The format arguments must match the placeholders of CHAPTER_CONTENT_URL in this order. A
		// missing token or channel becomes an empty string. The two flags become 1 or 0.
		return signUrl(String.format(ApiUrls.CHAPTER_CONTENT_URL, bid, cid, token == null ? "" : token,
				channel == null ? "" : channel, wholeBook ? 1 : 0, autoSubscribe ? 1 : 0));
	}

	/**
	 * A url from the server (cover, avatar, font file): a relative path is resolved against the
	 * host, an absolute url is kept; then the host becomes the "Domain" preference.
	 */
	public static String resolveUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		url = url.trim();
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			// Adds one slash only when needed. Both "img/a.png" and "/img/a.png" become HOST +
			// "/img/a.png".
			url = ApiUrls.HOST + (url.startsWith("/") ? "" : "/") + url;
		}
		return DomainConfig.getInstance(null).replaceDomain(url);
	}

	/**
	 * Chapter text from the server (paragraphs in &lt;p&gt;, &lt;br&gt; breaks, entities) as
	 * plain lines for the editor.
	 */
	public static String decodeContent(String content) {
		if (content == null) {
			return null;
		}
		// Breaks and paragraph ends become newlines before the tags are stripped. Stripping first
		// would lose the line structure.
		content = content.replaceAll("(?i)<br\\s*/?>", "\n");
		content = content.replaceAll("(?i)</p>\\s*", "\n");
		content = content.replaceAll("<[^>]*>", "");
		content = content.replace("&nbsp;", " ").replace("&quot;", "\"").replace("&lt;", "<")
				.replace("&gt;", ">").replace("&amp;", "&");
		// Trims only trailing newlines. "<p>a</p><p>b</p>" gives "a\nb".
		while (content.endsWith("\n")) {
			content = content.substring(0, content.length() - 1);
		}
		return content;
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, CHARSET);
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	private static String decode(String value) {
		try {
			return URLDecoder.decode(value, CHARSET);
		} catch (Exception e) {
			return value;
		}
	}
}
