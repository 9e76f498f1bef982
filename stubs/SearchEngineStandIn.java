/*
 * A plain stand-in for the two search engines' upload endpoints (Google's and Baidu's search by image),
 * which can't be reached here; it is not a search engine. It answers the upload the way
 * SearchEngine.search reads it: a redirect whose Location is a result link made from the engine and a
 * SHA-256 digest of the uploaded picture. An upload without the engine's file part gets 400.
 * Run alone: java stubs/SearchEngineStandIn.java PORT, then start the app with
 * -Dsearchimg.google=http://127.0.0.1:PORT/searchbyimage/upload -Dsearchimg.baidu=http://127.0.0.1:PORT/i
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

public class SearchEngineStandIn {

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/searchbyimage/upload", exchange -> answer(exchange, "google", "encoded_image"));
		server.createContext("/i", exchange -> answer(exchange, "baidu", "image"));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	static void answer(HttpExchange exchange, String engine, String field) throws IOException {
		byte[] picture = filePart(exchange.getRequestBody().readAllBytes(),
				exchange.getRequestHeaders().getFirst("Content-Type"), field);
		if (picture == null) {
			exchange.sendResponseHeaders(400, -1);
		} else {
			exchange.getResponseHeaders().set("Location", "http://" + exchange.getRequestHeaders().getFirst("Host")
					+ "/result/" + engine + "/" + sha256(picture));
			exchange.sendResponseHeaders(302, -1);
		}
		exchange.close();
	}

	/** The content of the multipart body's file part named field, or null. */
	static byte[] filePart(byte[] body, String contentType, String field) {
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (at < 0) {
			return null;
		}
		String boundary = "\r\n--" + contentType.substring(at + 9).split(";")[0].replace("\"", "").trim();
		String text = "\r\n" + new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(Pattern.quote(boundary))) {
			int end = part.indexOf("\r\n\r\n");
			String headers = end < 0 ? "" : part.substring(0, end);
			if (headers.contains("name=\"" + field + "\"") && headers.contains("filename=")) {
				return part.substring(end + 4).getBytes(StandardCharsets.ISO_8859_1);
			}
		}
		return null;
	}

	static String sha256(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
