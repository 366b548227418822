/*
 * Binds a JDK HttpServer to a free loopback port and answers each request with one fixed body. For
 * the latest request it records the method, raw query, Content-Type, x-li-format header and body
 * in public fields, which tests read after their call returns. Each request overwrites all of
 * them, so a test must read them before making its next request.
 */
package com.cyvaren.klapp.app.network;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/** An HttpServer on 127.0.0.1 that answers every request with one body and keeps the last request. */
public class RecordingServer {

	public String method, query, contentType, liFormat;
	public byte[] body;
	private final HttpServer server;

	public RecordingServer(final String answer) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			method = exchange.getRequestMethod();
			// The raw query keeps percent-escapes and plus signs, so tests compare exactly what
			// the client sent.
			query = exchange.getRequestURI().getRawQuery();
			contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			// getFirst gives null when the header is absent, which is what the plain GET check
			// expects.
			liFormat = exchange.getRequestHeaders().getFirst("x-li-format");
			// An empty request body is stored as a zero-length array, not null.
			body = readAll(exchange.getRequestBody());
			byte[] out = answer.getBytes("UTF-8");
			// The length comes from the UTF-8 bytes, not the string, since a non-ASCII answer
			// takes more bytes than chars.
			exchange.sendResponseHeaders(200, out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		});
		server.start();
	}

	public String url(String pathAndQuery) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + pathAndQuery;
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Copies the stream in 4096-byte chunks until read returns -1; an empty stream gives an empty
	 * array.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		return out.toByteArray();
	}
}
