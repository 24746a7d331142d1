package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the SOAP web service that the app talks to, on a free port of the loopback
 * address. Each SOAP request gets a <method>Response element holding one value made from the
 * request: the method name received, then its parameters as key=value joined by & after a ?.
 * A body that is not a SOAP envelope gets HTTP status 400.
 */
public class SoapService implements HttpHandler {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private final HttpServer server;
	/** The SOAPAction header of the last request. */
	public volatile String lastSoapAction;

	public SoapService() throws IOException {
		server = HttpServer.create(new InetSocketAddress(
				InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String url() {
		InetSocketAddress address = server.getAddress();
		return "http://" + address.getHostString() + ":" + address.getPort()
				+ "/service";
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		lastSoapAction = exchange.getRequestHeaders().getFirst("SOAPAction");
		int status = 200;
		String reply;
		try {
			reply = answer(exchange.getRequestBody());
		} catch (Exception e) {
			status = 400;
			reply = "not a SOAP envelope: " + e;
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type",
				status == 200 ? "text/xml; charset=utf-8" : "text/plain");
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private static String answer(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element envelope = factory.newDocumentBuilder().parse(in)
				.getDocumentElement();
		Element body = child(envelope);
		if (!ENV.equals(envelope.getNamespaceURI())
				|| !"Envelope".equals(envelope.getLocalName()) || body == null
				|| !"Body".equals(body.getLocalName()) || child(body) == null)
			throw new IllegalArgumentException("no Envelope, Body and method");
		Element method = child(body);
		StringBuilder value = new StringBuilder(method.getLocalName());
		char separator = '?';
		for (Node n = method.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				value.append(separator).append(n.getLocalName()).append('=')
						.append(n.getTextContent());
				separator = '&';
			}
		}
		String ns = method.getNamespaceURI() == null ? "" : method.getNamespaceURI();
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
				+ ENV + "\"><soap:Body><m:" + method.getLocalName()
				+ "Response xmlns:m=\"" + ns.replace("&", "&amp;").replace("\"", "&quot;")
				+ "\"><return>"
				+ value.toString().replace("&", "&amp;").replace("<", "&lt;")
				+ "</return></m:" + method.getLocalName()
				+ "Response></soap:Body></soap:Envelope>";
	}

	/** The first child element, or null. */
	private static Element child(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		return null;
	}
}
