/*
 * STAND-IN for the firm's web service, which can't be had. A small working HTTP server that answers
 * the calls of com.norlelix.ws.v1.WebService and VolleyService from stubs/data.json, computing
 * each answer from the request: logins check mail and password, other calls check the user key
 * (and provider id), uploads are stored under <uploads>/<storageId>/<type>/ and added to the
 * uploader's activity. Files of stubs/files and the uploads are served back.
 * Alone: java -cp target/test-classes:<gson jar> com.norlelix.stub.WebServiceStub [port]
 */
package com.norlelix.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class WebServiceStub {

	private final File dir = new File(System.getProperty("stub.dir", "stubs"));
	private final File uploads;
	private final JsonObject data;
	private final HttpServer server;

	private WebServiceStub(int port) throws IOException {
		data = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), UTF_8))
				.getAsJsonObject();
		uploads = Files.createTempDirectory("ws-uploads").toFile();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (Exception e) {
				send(ex, 500, error(e.toString()));
			} finally {
				ex.close();
			}
		});
		server.start();
	}

	/** Starts on a free port with fresh data and a new uploads folder. */
	public static WebServiceStub start() {
		return start(0);
	}

	static WebServiceStub start(int port) {
		try {
			return new WebServiceStub(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public File uploads() {
		return uploads;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) {
		WebServiceStub s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8787);
		System.out.println("Stand-in web service at " + s.url() + ", uploads in " + s.uploads());
	}

	private synchronized void handle(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath().substring(1);
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String kv : raw == null ? new String[0] : raw.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		byte[] body = ex.getRequestBody().readAllBytes();
		if (path.startsWith("files/") || path.startsWith("uploads/")) {
			File f = path.startsWith("files/") ? new File(dir, path) : new File(uploads, path.substring(8));
			if (path.contains("..") || !f.isFile()) {
				send(ex, 404, error("Fichier introuvable"));
				return;
			}
			String mime = URLConnection.guessContentTypeFromName(f.getName());
			ex.getResponseHeaders().set("Content-Type", mime == null ? "application/octet-stream" : mime);
			ex.sendResponseHeaders(200, f.length());
			try (OutputStream o = ex.getResponseBody()) {
				Files.copy(f.toPath(), o);
			}
			return;
		}
		if (path.startsWith("login/")) {
			JsonObject in = JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject();
			JsonObject a = find("accounts", "mail", str(in, "email"));
			boolean ok = a != null && str(a, "password").equals(str(in, "password"));
			JsonObject out = new JsonObject();
			out.addProperty("userKey", ok ? str(a, "userKey") : "");
			out.addProperty("message", ok ? "" : "Adresse mail ou mot de passe incorrect");
			send(ex, 200, out);
			return;
		}
		if (path.equals("presentation") || path.equals("smartphone")) {
			JsonObject p = find("providers", "id", q.get("providerId"));
			send(ex, p == null ? 404 : 200, p == null ? error("Cabinet inconnu") : p.get(path));
			return;
		}
		byte[] file = null;
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data")) {
			String b = "--" + type.substring(type.indexOf("boundary=") + 9);
			for (String part : new String(body, ISO_8859_1).split(b)) {
				int h = part.indexOf("\r\n\r\n");
				int n = part.indexOf("name=\"");
				if (h < 0 || n < 0) continue;
				String head = new String(part.substring(0, h).getBytes(ISO_8859_1), UTF_8);
				String value = part.substring(h + 4, part.length() - 2);
				int f = head.indexOf("filename=\"");
				if (f >= 0) {
					q.put("fileName", new File(head.substring(f + 10, head.indexOf('"', f + 10))).getName());
					file = value.getBytes(ISO_8859_1);
				} else {
					q.put(head.substring(head.indexOf("name=\"") + 6, head.indexOf('"', head.indexOf("name=\"") + 6)),
							new String(value.getBytes(ISO_8859_1), UTF_8));
				}
			}
		}
		JsonObject a = find("accounts", "userKey", q.get("key"));
		if (a == null || (q.containsKey("providerId") && !q.get("providerId").equals(str(a, "providerId")))) {
			send(ex, 403, error("Clé utilisateur ou cabinet inconnu"));
			return;
		}
		String[] kind = path.split("/");
		if (kind.length == 2 && !kind[0].equalsIgnoreCase(str(a, "type"))) {
			send(ex, 403, error("Appel réservé aux comptes " + kind[0]));
			return;
		}
		switch (path) {
			case "customer/activity":
			case "provider/activity":
			case "customer/contacts":
			case "provider/contacts":
				JsonArray list = new JsonArray();
				int max = q.containsKey("max") ? Integer.parseInt(q.get("max")) : Integer.MAX_VALUE;
				for (JsonElement e : a.getAsJsonArray(kind[1])) {
					if (list.size() >= max) break;
					JsonObject o = e.getAsJsonObject().deepCopy();
					for (String k : new String[] { "image", "elementURL" }) {
						if (o.has(k) && !str(o, k).isEmpty()) o.addProperty(k, url() + str(o, k));
					}
					list.add(o);
				}
				send(ex, 200, list);
				return;
			case "sso":
				send(ex, 200, a.get("portal"));
				return;
			case "storages":
				send(ex, 200, a.get("storages"));
				return;
			case "upload":
				JsonObject s = null;
				for (JsonElement e : a.getAsJsonArray("storages")) {
					if (str(e.getAsJsonObject(), "id").equals(q.get("storageId"))) s = e.getAsJsonObject();
				}
				String t = String.valueOf(q.get("type")).replace('/', '_');
				if (s == null || file == null || t.contains("..")) {
					send(ex, 403, error("Dossier ou fichier refusé"));
					return;
				}
				String name = q.get("fileName");
				File to = new File(uploads, q.get("storageId") + "/" + t + "/" + name);
				to.getParentFile().mkdirs();
				Files.write(to.toPath(), file);
				JsonObject act = new JsonObject();
				act.addProperty("action", "FileUploaded");
				act.addProperty("authorType", "CUSTOMER".equals(str(a, "type")) ? 1 : 2);
				act.addProperty("date", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date()));
				act.addProperty("elementTitle", name);
				act.addProperty("elementURL", "uploads/" + enc(q.get("storageId")) + "/" + enc(t) + "/" + enc(name));
				act.addProperty("customerFolder", str(s, "name"));
				act.addProperty("author", str(a, "name"));
				JsonArray feed = new JsonArray();
				feed.add(act);
				feed.addAll(a.getAsJsonArray("activity"));
				a.add("activity", feed);
				JsonObject ok = new JsonObject();
				ok.addProperty("success", true);
				send(ex, 200, ok);
				return;
			default:
				send(ex, 404, error("Appel inconnu : " + path));
		}
	}

	private JsonObject find(String list, String field, String value) {
		for (JsonElement e : data.getAsJsonArray(list)) {
			if (str(e.getAsJsonObject(), field).equals(value)) return e.getAsJsonObject();
		}
		return null;
	}

	private static String str(JsonObject o, String field) {
		return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
	}

	private static String enc(String s) throws IOException {
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
	}

	private static JsonObject error(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("message", message);
		return o;
	}

	private static void send(HttpExchange ex, int code, JsonElement json) {
		try {
			byte[] b = json.toString().getBytes(UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(code, b.length);
			ex.getResponseBody().write(b);
		} catch (IOException ignored) {
			// the client went away
		}
	}
}
