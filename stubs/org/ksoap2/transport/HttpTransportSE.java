package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stand-in for ksoap2's HttpTransportSE: POSTs the envelope to the URL with the SOAPAction header
 * and reads the reply into it.
 */
public class HttpTransportSE {
	protected String url;
	/** Set by callers; this stand-in keeps no dumps. */
	public boolean debug;
	protected int timeout = 20000;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	/**
	 * @throws IOException when the connection or the HTTP status fails
	 * @throws XmlPullParserException when the reply is not well-formed XML
	 */
	public void call(String soapAction, SoapSerializationEnvelope envelope)
			throws IOException, XmlPullParserException {
		byte[] request = envelope.toXml();
		ServiceConnection connection = getServiceConnection();
		try {
			connection.setRequestProperty("Content-Type",
					"text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			OutputStream out = connection.openOutputStream();
			out.write(request);
			out.close();
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP status " + status);
			InputStream in = connection.openInputStream();
			try {
				envelope.parse(in);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	protected ServiceConnection getServiceConnection() throws IOException {
		return new ServiceConnectionSE(url, timeout);
	}
}
