/*
 * Decides for the shared HttpClient which responses are followed as redirects, and to which URI.
 */
package com.valrotec.util;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.RedirectHandler;
import org.apache.http.protocol.HttpContext;

final class RedirectHandlerImpl implements RedirectHandler {

	@Override
	public URI getLocationURI(HttpResponse response, HttpContext context) {
		// With several Location headers the last one wins; none gives null, and a malformed value
		// makes URI.create throw.
		Header[] locationHeaders = response.getHeaders("location");
		return (locationHeaders == null || locationHeaders.length == 0) ? null
				: URI.create(locationHeaders[locationHeaders.length - 1]
						.getValue());
	}

	@Override
	public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
		StatusLine statusLine = response.getStatusLine();
		if (null == statusLine) {
			return false;
		}
		// Status 301, 302, 303, 305 and 307 are followed whatever the request method; every other
		// status is handed back to the caller.
		switch (statusLine.getStatusCode()) {
		case HttpStatus.SC_MOVED_TEMPORARILY:
		case HttpStatus.SC_MOVED_PERMANENTLY:
		case HttpStatus.SC_SEE_OTHER:
		case HttpStatus.SC_TEMPORARY_REDIRECT:
		case HttpStatus.SC_USE_PROXY:
			return true;
		default:
			return false;
		}
	}
}
