/*
 * Checks each SoapConnector call path against a local SOAP service that answers with the method
 * name and its parameters, such as GetInfo?yhm=alice&page=2. A Recorder collects what taskexecute
 * receives, and its await runs the main looper until enough results arrive. Further tests cover
 * the SOAPAction header, a refused port, an unparsable reply, cancellation, the TimeoutTransport
 * inner class and the shutdown of the static thread pool.
 */
package com.belsario.core.connection;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belsario.core.data.SoapParam;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.SoapService;

@RunWith(RobolectricTestRunner.class)
public class CallPathsTest {
	static final String NS = "http://belsario.com/core/";
	static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();
	/**
	 * The echo for GetInfo with the two params below, kept in their order.
	 */
	static final String ANSWER = "GetInfo?yhm=alice&page=2";
	/**
	 * JUnit builds a new instance for each test, so each test gets its own service, which stop()
	 * closes afterwards.
	 */
	final SoapService service = new SoapService();
	final Recorder connector = new Recorder();
	final List<SoapParam> params = Arrays.asList(new SoapParam("yhm", "alice"),
			new SoapParam("page", "2"));

	/**
	 * Declared because the SoapService field initializer can throw IOException, and Java requires
	 * every constructor to declare it.
	 */
	public CallPathsTest() throws IOException {
	}

	@After
	public void stop() {
		service.stop();
	}

	/** A loopback URL on which nothing listens. */
	static String closedUrl() throws IOException {
		// The port is bound and then closed before the URL is used, so connecting to it is refused
		// instead of hanging.
		try (ServerSocket socket = new ServerSocket(0, 1,
				InetAddress.getLoopbackAddress())) {
			return "http://" + HOST + ":" + socket.getLocalPort() + "/";
		}
	}

	@Test
	public void asyncConnectDeliversTheAnswer() throws Exception {
		connector.asyncConnect(NS, "GetInfo", service.url(), params);
		connector.await(1);
		assertEquals(Arrays.asList(ANSWER), connector.results);
		// By default the SOAPAction is the namespace followed by the method name, wrapped in
		// quotes.
		assertEquals("\"" + NS + "GetInfo\"", service.lastSoapAction);
	}

	@Test
	public void poolVariantDeliversThroughTheHandler() throws Exception {
		connector.asyncConnect(NS, "GetInfo", service.url(), params,
				RuntimeEnvironment.getApplication());
		connector.await(1);
		assertEquals(Arrays.asList(ANSWER), connector.results);
		assertEquals(Arrays.asList(false), connector.timeOuts);
	}

	@Test
	public void singleSignOnCallsOnlyTheNameBeforeTheComma() throws Exception {
		// The method string Login,abc goes out as Login alone; the text after the comma is not
		// sent as part of the method.
		connector.asyncConnect(NS, "Login,abc", service.url(), params, true);
		connector.await(1);
		assertEquals("Login?yhm=alice&page=2", connector.results.get(0));
	}

	@Test
	public void dotNetVariantSendsTheCallersSoapAction() throws Exception {
		// This fourth argument replaces namespace plus method as the SOAPAction and is sent as
		// given, in quotes.
		connector.asyncConnect(NS, "GetInfo", service.url(), "urn:GetInfoAction",
				params);
		connector.await(1);
		assertEquals("\"urn:GetInfoAction\"", service.lastSoapAction);
		// Once a later AsyncTask request has delivered, this one has ended too.
		Recorder next = new Recorder();
		next.asyncConnect(NS, "GetNext", service.url(), params);
		next.await(1);
		assertEquals(Arrays.asList(ANSWER), connector.results);
		assertEquals(Arrays.asList(false), connector.timeOuts);
	}

	@Test
	public void syncConnectDeliversOnTheCallingThread() {
		// No looper run is needed, because the result is already recorded when syncConnect
		// returns.
		connector.syncConnect(NS, "GetInfo", service.url(), params);
		assertEquals(Arrays.asList(ANSWER), connector.results);
	}

	@Test
	public void staticSyncConnectReturnsTheTextOrNull() throws Exception {
		assertEquals(ANSWER, SoapConnector.syncConnect(NS, "GetInfo",
				service.url(), params, true));
		// On a refused port the static form returns null instead of throwing.
		assertEquals(null, SoapConnector.syncConnect(NS, "GetInfo", closedUrl(),
				params, false));
	}

	@Test
	public void unreachableServiceGivesNullAndTimeOut() throws Exception {
		// Both failed paths deliver a null result with the time-out flag set. The final good call
		// shows the same connector still works and reports false again.
		connector.syncConnect(NS, "GetInfo", closedUrl(), params);
		connector.asyncConnect(NS, "GetInfo", closedUrl(), params,
				RuntimeEnvironment.getApplication());
		connector.await(2);
		connector.syncConnect(NS, "GetInfo", service.url(), params);
		assertEquals(Arrays.asList(null, null, ANSWER), connector.results);
		assertEquals(Arrays.asList(true, true, false), connector.timeOuts);
	}

	@Test
	public void malformedReplyGivesTheParseErrorAndTimeOut() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(
				InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// The b element is never closed, so parsing fails. The connector then delivers the
			// exception's text as the result, flagged as a time-out.
			byte[] body = "<a><b></a>".getBytes(UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			connector.syncConnect(NS, "GetInfo", "http://" + HOST + ":"
					+ server.getAddress().getPort() + "/", params);
		} finally {
			server.stop(0);
		}
		assertTrue(connector.results.get(0).contains("XmlPullParserException"));
		assertEquals(Arrays.asList(true), connector.timeOuts);
	}

	@Test
	public void cancelRequestStopsTheDelivery() throws Exception {
		connector.asyncConnect(NS, "GetInfo", service.url(), params);
		// Cancelling straight after the call means nothing at all is delivered, not even a null or
		// a time-out.
		connector.cancelRequest();
		// AsyncTask runs its requests one after another, so once the next has delivered, the
		// cancelled one has ended too.
		Recorder next = new Recorder();
		next.asyncConnect(NS, "GetNext", service.url(), params);
		next.await(1);
		assertEquals(Collections.emptyList(), connector.results);
	}

	@Test
	public void timeoutTransportCallsAndTimesOut() throws Exception {
		// 110 is the value of SoapEnvelope.VER11.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
		envelope.setOutputSoapObject(new SoapObject(NS, "GetInfo").addProperty(
				"yhm", "alice"));
		// TimeoutTransport is an inner class, so it is built on a connector instance. The
		// one-argument form receives the real answer.
		connector.new TimeoutTransport(service.url()).call(NS + "GetInfo",
				envelope);
		assertEquals("GetInfo?yhm=alice", envelope.getResponse().toString());
		// The kernel accepts the connection through the backlog, but nothing ever replies. The
		// timeout of 300 given to the second form must therefore end the call with an IOException.
		try (ServerSocket silent = new ServerSocket(0, 1,
				InetAddress.getLoopbackAddress())) {
			connector.new TimeoutTransport("http://" + HOST + ":"
					+ silent.getLocalPort() + "/", 300).call(NS + "GetInfo", envelope);
			fail("no answer within the timeout, yet no IOException");
		} catch (IOException expected) {
		}
	}

	@Test
	public void clearServiceThreadPoolStopsTheRunningPool() throws Exception {
		ExecutorService pool = Executors.newFixedThreadPool(1);
		pool.submit(() -> {
			Thread.sleep(10000);
			return null;
		});
		// servicePool is private and static, so reflection installs a busy one-thread pool in it.
		// The pool can end within two seconds only if clearServiceThreadPool interrupts the
		// ten-second sleep.
		Field field = SoapConnector.class.getDeclaredField("servicePool");
		field.setAccessible(true);
		field.set(null, pool);
		SoapConnector.clearServiceThreadPool();
		assertTrue(pool.awaitTermination(2, TimeUnit.SECONDS));
	}
}
