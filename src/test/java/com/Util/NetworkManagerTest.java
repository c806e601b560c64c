/*
 * Tests NetworkManager and its worker end to end against a local JDK HttpServer. The server
 * answers hello to every path, with 404 for /missing and 200 otherwise, and records the method and
 * body it saw. Each job's outcome comes back through a CompletableFuture that its callback
 * completes.
 */
package com.Util;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class NetworkManagerTest {

	private HttpServer server;
	private String requestSeen;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which url() reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// requestSeen is written on the server's thread and read after the callback; a GET has an
		// empty body, so it reads "GET ".
		server.createContext("/", exchange -> {
			requestSeen = exchange.getRequestMethod() + " "
					+ new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			byte[] body = "hello".getBytes("UTF-8");
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Runs the job through the pool and returns "complete" or "fail" with the job. */
	private static String run(NetworkJob job) throws Exception {
		CompletableFuture<String> outcome = new CompletableFuture<String>();
		job.networkInterface = new NetworkInterface() {
			public void didCompleteNetworkJob(NetworkJob done) {
				outcome.complete("complete");
			}

			public void didFailNetworkJob(NetworkJob failed) {
				outcome.complete("fail");
			}
		};
		NetworkManager.getInstance().addJob(job);
		// Waits at most ten seconds, so a job whose callback never runs fails with a
		// TimeoutException instead of hanging.
		return outcome.get(10, TimeUnit.SECONDS);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Test
	public void getReceivesTheBodyAndCode() throws Exception {
		NetworkJob job = new NetworkJob();
		job.url = url("/data");
		assertEquals("complete", run(job));
		assertEquals(200, job.responseCode);
		assertEquals("hello", new String(job.receiveData, "UTF-8"));
		assertEquals("GET ", requestSeen);
	}

	@Test
	public void postSendsItsParamsAsAForm() throws Exception {
		NetworkJob job = new NetworkJob();
		job.url = url("/form");
		job.requestMethod = NetworkJob.REQUEST_POST;
		job.postParams.add(new BasicNameValuePair("name", "Chan Tai Man"));
		job.postParams.add(new BasicNameValuePair("score", "3&4"));
		assertEquals("complete", run(job));
		// Spaces become + and the & inside a value becomes %26, so only the separator stays a
		// literal &.
		assertEquals("POST name=Chan+Tai+Man&score=3%264", requestSeen);
	}

	@Test
	public void errorAnswerAndClosedPortFail() throws Exception {
		NetworkJob missing = new NetworkJob();
		missing.url = url("/missing");
		assertEquals("fail", run(missing));
		assertEquals(404, missing.failType);

		// Binding and then closing yields a port that is free at that moment, so the connection is
		// refused.
		ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int closedPort = socket.getLocalPort();
		socket.close();
		NetworkJob refused = new NetworkJob();
		refused.url = "http://127.0.0.1:" + closedPort + "/";
		// Starts at -1 so the assertion proves the worker wrote 0 rather than left a default.
		refused.failType = -1;
		assertEquals("fail", run(refused));
		assertEquals(0, refused.failType);
	}
}
