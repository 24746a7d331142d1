package org.ksoap2.serialization;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stand-in for ksoap2's SoapSerializationEnvelope: writes the request as a SOAP 1.1 envelope and
 * reads the value out of the reply. Only SOAP 1.1 is written, whatever the version given.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
	/** Writes the parameters in the method's namespace, as .NET services expect. */
	public boolean dotNet;
	private SoapObject bodyOut;
	private Object response;

	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	/**
	 * The text of the first element in the reply's response element, or null when it carries
	 * none.
	 */
	public Object getResponse() {
		return response;
	}

	public byte[] toXml() {
		StringBuilder x = new StringBuilder(
				"<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"")
				.append(ENV).append("\" xmlns:i=\"").append(XSI)
				.append("\"><v:Body>");
		String tag = dotNet ? bodyOut.name : "n0:" + bodyOut.name;
		x.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
				.append(escape(bodyOut.namespace)).append("\">");
		for (Map.Entry<String, Object> p : bodyOut.properties) {
			x.append('<').append(p.getKey());
			if (p.getValue() == null)
				x.append(" i:nil=\"true\"/>");
			else
				x.append('>').append(escape(p.getValue().toString()))
						.append("</").append(p.getKey()).append('>');
		}
		x.append("</").append(tag).append("></v:Body></v:Envelope>");
		return x.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Reads the whole reply, so that XmlPullParserException tells it is not well-formed.
	 */
	public void parse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParser p = Xml.newPullParser();
		p.setInput(in, null);
		response = null;
		boolean inBody = false, found = false;
		StringBuilder text = null;
		for (int e = p.next(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
			int depth = p.getDepth();
			if (e == XmlPullParser.START_TAG && depth == 2) {
				inBody = "Body".equals(p.getName());
			} else if (e == XmlPullParser.START_TAG && depth == 4 && inBody
					&& !found) {
				found = true;
				if (!"true".equals(p.getAttributeValue(XSI, "nil")))
					text = new StringBuilder();
			} else if (e == XmlPullParser.TEXT && text != null) {
				text.append(p.getText());
			} else if (e == XmlPullParser.END_TAG && depth == 4 && text != null) {
				response = text.toString();
				text = null;
			}
		}
	}
}
