package org.ksoap2.transport;

/**
 * Stand-in for ksoap2's AndroidHttpTransport: an HttpTransportSE with the given timeout.
 */
public class AndroidHttpTransport extends HttpTransportSE {
	public AndroidHttpTransport(String url, int timeout) {
		super(url);
		this.timeout = timeout;
	}
}
